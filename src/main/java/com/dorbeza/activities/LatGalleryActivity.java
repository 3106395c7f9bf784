/*
 * Shows either a whole gallery or a single photo full screen, chosen by the EXTRA_MODE value that
 * the static intent builders set, and offers a button that shares the URL. The builders write
 * EXTRA_URL, EXTRA_MODE, and either EXTRA_SELECTED_URL or EXTRA_CAPTION; init turns the mode into
 * a fragment. The fragment callbacks then report gallery loads and photo changes to the main
 * tracker and bring back the share button, which starts out hidden.
 */
package com.dorbeza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.fragments.GalleryFragment;
import com.dorbeza.fragments.PhotoFragment;
import com.selrator.GalleryBaseActivity;
import com.selrator.articles.ArticleUtils;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;
import com.evrerel.view.share.ShareService;

public class LatGalleryActivity extends GalleryBaseActivity implements GalleryBaseFragment.GalleryFragmentCallbacks {
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";

    private FloatingActionButton shareFab;
    private View fabContainer;

    private String url;
    private String caption;
    private ShareService shareService;

    private String selectedImageUrl;

    public static Intent createGalleryIntent(Context context, String url) {
        // Leaves EXTRA_SELECTED_URL null.
        return createGalleryIntent(context, url, null);
    }

    public static Intent createGalleryIntent(Context context, String url, String selectedImage) {
        Intent galleryIntent = new Intent(context, LatGalleryActivity.class);
        galleryIntent.putExtra("EXTRA_URL", url);
        galleryIntent.putExtra("EXTRA_MODE", 1);
        galleryIntent.putExtra("EXTRA_SELECTED_URL", selectedImage);
        return galleryIntent;
    }

    public static Intent createSinglePhotoIntent(Context context, String url, String caption) {
        Intent photoIntent = new Intent(context, LatGalleryActivity.class);
        photoIntent.putExtra("EXTRA_URL", url);
        photoIntent.putExtra("EXTRA_CAPTION", caption);
        photoIntent.putExtra("EXTRA_MODE", 2);
        return photoIntent;
    }

    @Override
    public void onClick(View v) {
        // Any click shows the share button again, passing the gallery hide timeout taken from
        // resources.
        ArticleUtils.showFabAnimated(fabContainer, null,
                getResources().getInteger(com.lorvalor.android.articles.R.integer.gallery_fab_hide_timeout));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareService = new ShareService(this);
        caption = getIntent().getStringExtra("EXTRA_CAPTION");
        url = getIntent().getStringExtra("EXTRA_URL");

        shareFab = (FloatingActionButton)findViewById(com.selrator.maincontroller.R.id.fab_share);
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                shareGallery();
            }
        });

        fabContainer = findViewById(com.selrator.maincontroller.R.id.fab_container);
        // The button starts out gone; onGalleryLoaded, a click or a photo change brings it back.
        fabContainer.setVisibility(View.GONE);

        ArticleUtils.hideFabAnimated(fabContainer, null,
                getResources().getInteger(com.lorvalor.android.articles.R.integer.gallery_fab_hide_timeout));

        Utils.disablePhoneLandscape(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A fragment is built only on a fresh start. On recreation the fragment manager restores
        // the tagged fragment itself, so only the layout is set.
        if (savedInstanceState == null) {
            Fragment fragment = null;

            // mode 1: gallery, mode 2: single photo
            switch (getIntent().getIntExtra("EXTRA_MODE", -1)) {
                case 1:
                    fragment = createGalleryFragment();
                    break;
                case 2:
                    fragment = PhotoFragment.create(getIntent().getStringExtra("EXTRA_URL"), getIntent().getStringExtra("EXTRA_CAPTION"));
                    break;
            }

            // An EXTRA_MODE other than 1 or 2, including the -1 default when the extra is missing,
            // leaves fragment null and closes the activity.
            if (fragment == null) {
                finish();
            } else {
                setContentView(R.layout.activity_gallery);

                // commitNow attaches the fragment synchronously, so it is in R.id.root by the time
                // init returns.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.root, fragment, FRAGMENT_TAG).commitNow();
            }
        } else {
            setContentView(R.layout.activity_gallery);
        }
    }

    @Override public void onGalleryLoaded(ArticleModel articleModel) {
        ArticleUtils.showFab(fabContainer, null);

        ((LatApp)getApplication()).getMainAppController().getMainTracker().galleryLoad(articleModel);
    }

    @Override public void onPhotoChanged(int position, ArticleModel articleModel) {
        ArticleUtils.showFabAnimated(fabContainer, null,
                getResources().getInteger(com.lorvalor.android.articles.R.integer.gallery_fab_hide_timeout));

        ((LatApp)getApplication()).getMainAppController().getMainTracker().photoChange(position, articleModel);
    }

    @Override public void onToggleUi(boolean show) {
    }

    private GalleryFragment createGalleryFragment() {
        // Kept in a field as well as passed to the fragment; it is null when the one-argument
        // builder was used.
        selectedImageUrl = getIntent().getStringExtra("EXTRA_SELECTED_URL");
        return GalleryFragment.create(getIntent().getStringExtra("EXTRA_URL"), selectedImageUrl);
    }

    private void shareGallery() {
        // Shares the URL read from EXTRA_URL in onCreate, not the selected image.
        shareService.shareText("", url);
    }
}
