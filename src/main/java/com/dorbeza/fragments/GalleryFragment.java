/*
 * Gallery screen that, once the base fragment has loaded an article, replaces the pager's photo
 * adapter with an AdGalleryPagerAdapterWrapper so ad pages sit between photos. It then turns the
 * requested image URL into a pager position in the wrapped list, selects that page and refreshes
 * the indicator. Photo-change, click and UI-toggle events go to the host's mCallbacks when set;
 * photo changes and loads also go to a LatMainNavigation instance. The indicator counts photos
 * only and is blank on ad pages.
 */
package com.dorbeza.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AppConfig;
import com.dorbeza.mainapp.LatMainNavigation;
import com.selrator.IMainApp;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;

import java.util.List;

public class GalleryFragment extends GalleryBaseFragment implements GalleryBaseFragment.GalleryFragmentCallbacks {
    private AdGalleryPagerAdapterWrapper adsAdapter;
    private LatMainNavigation mMainNavigation = new LatMainNavigation();

    public static GalleryFragment create(String galleryUrl) {
        // With no selected image, the gallery opens on its first page.
        return create(galleryUrl, null);
    }

    public static GalleryFragment create(String galleryUrl, String selectedImageUrl) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();

        args.putString(galleryUrlParam, galleryUrl);
        args.putString(selectedImageUrlParam, selectedImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private AdGalleryPagerAdapterWrapper getAdapter() {
        return adsAdapter;
    }

    private AdsA9Config getAdsA9(){
        // Needs the fragment to be attached, because getActivity returns null otherwise.
        Application application = getActivity().getApplication();
        IMainApp iMainApp = (IMainApp) application;
        AppConfig appConfig = (AppConfig) iMainApp.getConfigManager().getAppConfig();
        return appConfig.getAdsA9();
    }

    private String getSlideIndicatorText(int position) {
        String positionText = "";
        if (!getAdapter().isAnAd(position)) {
            // With p0 p1 p2 ad p3 p4, page 4 maps to photo 3 and shows 4/5.
            int originalPosition = getAdapter().getCurrentPositionCount(position);
            positionText = (originalPosition + 1) + "/" + getAdapter().getItemCount();
        }
        return positionText;
    }

    @Override
    protected void galleryLoaded(ArticleModel articleModel) {
        super.galleryLoaded(articleModel);
        List<AttachedImageItem> images = articleModel.getImages();
        PagerAdapter photoAdapter = photoPager.getAdapter();

        // The photo adapter set up by the base class is kept inside the wrapper, which hands photo
        // pages to it.
        adsAdapter = new AdGalleryPagerAdapterWrapper(getActivity(), photoAdapter, articleModel, images, getAdsA9());
        photoPager.setAdapter(adsAdapter);
        //This is needed to set the correct item in the pager adapter since we are adding ads
        int position = 0;
        // If the URL is null or matches no image, position stays 0 and the first page is shown.
        for (int i = 0; i < images.size() && mSelectedImageUrl != null; i++) {
            if (mSelectedImageUrl.equals(images.get(i).getSurfaceUrl())) {
                // Converts a photo index to a pager position: each ad page before it moves it one
                // further. With 3 photos per ad, photo 7 maps to 9.
                position = i;
                // The bound grows with position, so ads passed while shifting are counted too.
                for (int page = 0; page <= position; page++) {
                    if (adsAdapter.isAnAd(page)) {
                        position++;
                    }
                }
                // Valid only because setAdapter above has already installed the wrapper, whose
                // positions include ad pages.
                photoPager.setCurrentItem(position);
                break;
            }
        }
        mMainNavigation.onGalleryLoaded(articleModel);
        if (mCallbacks != null) {
            mCallbacks.onGalleryLoaded(articleModel);
        }
        updateIndicator(position);
    }

    @Override
    public void onClick(View view) {
        if (mCallbacks != null) {
            mCallbacks.onClick(view);
        }
    }

    @Override
    public void onGalleryLoaded(ArticleModel articleModel) {
    }

    @Override
    public void onPhotoChanged(int position, ArticleModel articleModel) {
        mMainNavigation.onPhotoChanged(position, articleModel);
        if (mCallbacks != null) {
            mCallbacks.onPhotoChanged(position, articleModel);
        }
    }

    @Override
    public void onToggleUi(boolean visible) {
        if (mCallbacks != null) {
            mCallbacks.onToggleUi(visible);
        }
    }

    @Override
    protected void updateIndicator(int position) {
        // adsAdapter is null until galleryLoaded runs, so earlier calls leave the indicator as it
        // is.
        if (getAdapter() != null)
            dots.setText(getSlideIndicatorText(position));
    }
}
