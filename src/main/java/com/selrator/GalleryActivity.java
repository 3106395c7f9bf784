package com.selrator;

import android.content.Context;
import android.content.Intent;

/**
 * The intents of the photo gallery screen (the app's gallery activity class): a whole gallery, or
 * a single photo with its caption.
 */
public final class GalleryActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_SELECTED_URL = "EXTRA_SELECTED_URL";
    public static final String EXTRA_CAPTION = "EXTRA_CAPTION";
    public static final int MODE_GALLERY = 1;
    public static final int MODE_PHOTO = 2;

    private GalleryActivity() {
    }

    /** The gallery at galleryUrl, opened on the photo selectedUrl (or its first one when null). */
    public static Intent createGalleryIntent(Context context, String galleryUrl, String selectedUrl, Class<?> galleryClass) {
        return new Intent(context, galleryClass)
                .putExtra(EXTRA_URL, galleryUrl)
                .putExtra(EXTRA_MODE, MODE_GALLERY)
                .putExtra(EXTRA_SELECTED_URL, selectedUrl);
    }

    public static Intent createSinglePhotoIntent(Context context, String url, String caption, Class<?> galleryClass) {
        return new Intent(context, galleryClass)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_CAPTION, caption)
                .putExtra(EXTRA_MODE, MODE_PHOTO);
    }
}
