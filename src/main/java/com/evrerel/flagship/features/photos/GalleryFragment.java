/*
 * Concrete gallery fragment whose factory stores the gallery URL and an optional preselected image
 * URL as arguments, and whose page indicator is one dot per page with the current page's dot drawn
 * in white.
 */
package com.evrerel.flagship.features.photos;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;

public class GalleryFragment extends GalleryBaseFragment {

    public static GalleryFragment create(String galleryUrl) {
        return GalleryFragment.create(galleryUrl, null);
    }

    /**
     * A null selectedImageUrl means no preselection, so the gallery opens at photoPosition.
     */
    public static GalleryFragment create(String galleryUrl, String selectedImageUrl) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(galleryUrlParam, galleryUrl);
        args.putString(selectedImageUrlParam, selectedImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updateIndicator(int position) {
        String dot = Html.fromHtml("&#9679", Html.FROM_HTML_MODE_LEGACY).toString();
        String dotsIndicator = "";

        for( int index = 0; index < photoPager.getAdapter().getCount(); index++ ){
            dotsIndicator= dotsIndicator.concat(dot);
        }

        SpannableString spannableDots = new SpannableString(dotsIndicator);

        try {
            // The span covers characters position to position+1; with five pages and position 2
            // the third dot turns white, provided each dot is a single character. An out-of-range
            // span is caught and logged under TAG.
            spannableDots.setSpan(new ForegroundColorSpan(Color.WHITE), position, position + 1, 0);
            dots.setText(spannableDots);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e), Payload.extra(TAG));
        }
    }

}
