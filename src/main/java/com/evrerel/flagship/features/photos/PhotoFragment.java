/*
 * Shows one photo, zoomable, with its caption. create stores the URL and caption in the arguments,
 * and onViewCreated reads them back and shows the caption when it is not empty. It then asks the
 * host activity's AnimatedImageLoader for the image, keeping the request so onDestroyView can
 * cancel it. A failed load replaces the caption with an unavailable message. Only a host
 * implementing ImageLoaderProvider loads the image; any other host shows the caption alone.
 */
package com.evrerel.flagship.features.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evrerel.view.TouchImageView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import android.graphics.Bitmap;

/** One photo full screen, zoomable, with its caption. */
public class PhotoFragment extends Fragment {

    /**
     * Argument keys written by create and read back in onViewCreated.
     */
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_IMAGE_CAPTION = "EXTRA_IMAGE_CAPTION";

    protected TextView caption;
    protected View imageContainer;
    private TouchImageView image;
    /**
     * The pending image request, held only between onViewCreated and onDestroyView.
     */
    private AnimatedImageLoader.AnimatedImageContainer request;

    public static PhotoFragment create(String imageUrl, String caption) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        args.putString(EXTRA_IMAGE_CAPTION, caption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        caption = view.findViewById(R.id.photo_caption);
        imageContainer = view.findViewById(R.id.photo_image_container);
        image = view.findViewById(R.id.photo_image);
        // A fragment built without create has no arguments; the empty Bundle makes both values
        // null, so nothing is shown or loaded.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String text = args.getString(EXTRA_IMAGE_CAPTION);
        caption.setText(text);
        // Null and empty captions both hide the view: "" hides it just as a missing key does.
        caption.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        String url = args.getString(EXTRA_IMAGE_URL);
        if (url != null && getActivity() instanceof ImageLoaderProvider) {
            request = ((ImageLoaderProvider) getActivity()).getImageLoader().get(url,
                    new AnimatedImageLoader.AnimatedImageListener() {
                        @Override
                        public void onResponse(AnimatedImageLoader.AnimatedImageContainer response, boolean isImmediate) {
                            // Only Bitmap data is shown, and any other data leaves the image
                            // empty. image is nulled in onDestroyView, so a response arriving
                            // after that is dropped.
                            if (response.getData() instanceof Bitmap && image != null) {
                                image.setImageBitmap((Bitmap) response.getData());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The caption is made visible even when it was hidden for having no
                            // text, since it now carries the error message.
                            if (caption != null) {
                                caption.setVisibility(View.VISIBLE);
                                caption.setText(R.string.gallery_feature_is_unavailable_msg);
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps the listener from acting on a destroyed layout; nulling lets a
        // recreated view start a fresh request.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        // Nulled so a late response finds no image to set.
        image = null;
        super.onDestroyView();
    }
}
