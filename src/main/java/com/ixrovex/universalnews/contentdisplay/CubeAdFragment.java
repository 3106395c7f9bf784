/*
 * Builds a bare frame with a centred slot and asks the ad helper to fill the slot with a
 * medium-rectangle ad. The ad's zone comes from the front-page item passed in the fragment
 * arguments.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.universalnews.customviews.AdMobDFP;

/**
 * A cube ad page of the media gallery, in the ad zone of the section (argument k_front_page_item).
 */
public class CubeAdFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout adContainer = new FrameLayout(inflater.getContext());
        // A generated id lets the ad helper find this container again with findViewById on the
        // root passed below.
        adContainer.setId(View.generateViewId());
        root.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // With no arguments or no item, the zone is null. The ad helper then falls back to its
        // default unit, or places nothing if that is unset.
        FrontPageItem item = getArguments() == null ? null : (FrontPageItem) getArguments().getParcelable("k_front_page_item");
        AdMobDFP.Ad.INSTANCE.initCubeAd(this, adContainer.getId(), item == null ? null : item.getAdZone(), root,
                new AdResponseCallbacks() {
                    @Override
                    public void onReceiveAd(View adView) {
                    }

                    @Override
                    public void onReceiveAd(Bitmap adBitmap) {
                    }

                    @Override
                    public void onFailedReceivingAd(String error) {
                    }
                });
        return root;
    }
}
