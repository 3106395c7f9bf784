/*
 * Shows one gallery photo in a zoomable view on black, fetched through the shared image loader
 * from the content item in the arguments. The view field is cleared in onDestroyView, so a late
 * image response and callers of getImageView find null instead of a detached view.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.ixrovex.universalnews.customviews.TouchImageView;
import com.ixrovex.universalnews.util.VolleySingleton;

/**
 * A photo of the media gallery, zoomable (argument k_content_item).
 */
public class ImageFragment extends Fragment {
    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new TouchImageView(inflater.getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ContentItem item = getArguments() == null ? null : (ContentItem) getArguments().getParcelable("k_content_item");
        String url = item == null ? null : item.get_url();
        // The thumbnail URL is used only when an item exists but has no main URL. With neither
        // URL, no request is made and the view stays black.
        if (item != null && TextUtils.isEmpty(url)) {
            url = item.getAlternate_thumbnail_url();
        }
        if (!TextUtils.isEmpty(url)) {
            VolleySingleton.getInstance(inflater.getContext()).getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The response can arrive after the view is destroyed, or first without a
                    // bitmap, so both are checked before setting the image.
                    if (response.getBitmap() != null && imageView != null) {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                    return true;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
        return imageView;
    }

    @Override
    public void onDestroyView() {
        imageView = null;
        super.onDestroyView();
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    public TouchImageView getImageView() {
        return imageView;
    }
}
