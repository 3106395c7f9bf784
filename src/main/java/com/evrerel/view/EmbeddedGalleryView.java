package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The button of an embedded gallery: how many more photos it has; a tap opens them. */
public class EmbeddedGalleryView extends AppCompatTextView {

    public EmbeddedGalleryView(Context context) {
        super(context);
    }

    public EmbeddedGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmbeddedGalleryChildrenCount(int count) {
        setText(getResources().getQuantityString(R.plurals.embedded_gallery_more_photos, count, count));
    }

    public void setOpenClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
