/*
 * Shows either a multi-image gallery or a single photo, chosen by the EXTRA_MODE intent extra, and
 * manages a floating share button that shares the EXTRA_URL value. init picks and installs the
 * fragment. onCreate wires the share button and starts the button container hidden. The gallery
 * fragment callbacks show the button again when the gallery loads, when the photo changes and on a
 * tap, passing the gallery_fab_hide_timeout value on the last two.
 */
package com.evrerel.sdk.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;

import com.selrator.GalleryBaseActivity;
import com.selrator.articles.ArticleUtils;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;
import com.evrerel.flagship.features.photos.GalleryFragment;
import com.evrerel.flagship.features.photos.PhotoFragment;
import com.evrerel.sdk.R;
import com.evrerel.view.share.ShareService;

public class WapoGalleryActivity extends GalleryBaseActivity implements GalleryBaseFragment.GalleryFragmentCallbacks {

    private View fabContainer;
    private FloatingActionButton shareFab;
    private ShareService shareService;

    private String caption;
    private String selectedImageUrl;
    private String url;

    @Override
    public void init(Bundle savedInstanceState) {
        // On recreation only the layout is set, because the fragment manager restores the fragment
        // added before; adding it again would stack a second copy.
        if (savedInstanceState != null) {
            setContentView(R.layout.activity_gallery);
            return;
        }
        Fragment fragment = null;
        // Mode 1 opens a gallery at EXTRA_SELECTED_URL and mode 2 opens a single photo with its
        // caption. A missing or other value leaves fragment null.
        switch (getIntent().getIntExtra("EXTRA_MODE", -1)) {
            case 1:
                selectedImageUrl = getIntent().getStringExtra("EXTRA_SELECTED_URL");
                String imageGallery = getIntent().getStringExtra("EXTRA_URL");
                fragment = GalleryFragment.create(imageGallery, selectedImageUrl);
                break;
            case 2:
                String photo = getIntent().getStringExtra("EXTRA_URL");
                String photoCaption = getIntent().getStringExtra("EXTRA_CAPTION");
                fragment = PhotoFragment.create(photo, photoCaption);
                break;
        }
        // With no recognised mode there is nothing to show, so the activity closes instead of
        // showing an empty layout.
        if (fragment == null) {
            finish();
        } else {
            // The layout must be set before the transaction so that the R.id.root container
            // exists; commitNow then attaches the fragment synchronously.
            setContentView(R.layout.activity_gallery);
            //noinspection ConstantConditions
            getSupportFragmentManager().beginTransaction().replace(R.id.root, fragment, "FRAGMENT_TAG").commitNow();
        }
    }

    @Override
    public void onGalleryLoaded(ArticleModel article) {
        ArticleUtils.showFab(fabContainer, null);
    }

    @Override
    public void onToggleUi(boolean visible) {
    }

    @Override
    public void onPhotoChanged(int index, ArticleModel article) {
        ArticleUtils.showFabAnimated(fabContainer, null, getResources().getInteger(R.integer.gallery_fab_hide_timeout));
    }

    @Override
    public void onClick(View view) {
        ArticleUtils.showFabAnimated(fabContainer, null, getResources().getInteger(R.integer.gallery_fab_hide_timeout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareService = new ShareService(this);

        caption = getIntent().getStringExtra("EXTRA_CAPTION");
        url = getIntent().getStringExtra("EXTRA_URL");

        shareFab = (FloatingActionButton) findViewById(com.selrator.maincontroller.R.id.fab_share);
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only the EXTRA_URL value read in onCreate, with an empty first argument.
                shareService.shareText("", url);
            }
        });

        fabContainer = findViewById(com.selrator.maincontroller.R.id.fab_container);

        // The container starts hidden; the gallery callbacks above show it again.
        fabContainer.setVisibility(View.GONE);
        ArticleUtils.hideFabAnimated(fabContainer, null, getResources().getInteger(R.integer.gallery_fab_hide_timeout));
    }
}
