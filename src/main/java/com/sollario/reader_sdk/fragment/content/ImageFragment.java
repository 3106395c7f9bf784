/*
 * Shows one gallery Image. setupViews finds the image view, and loadContent hands the image's file
 * to the reader's image manager; the base class runs loadContent once content is set and the
 * fragment is usable.
 */
package com.sollario.reader_sdk.fragment.content;

import android.view.View;
import android.widget.ImageView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.gallery.Image;

/**
 * One image of an image gallery (argument "arg_content").
 */
public class ImageFragment extends com.sollario.reader_sdk.fragment.BaseContentFragment<Image> {

    private ImageView mImageView;

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_image;
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        mImageView = root.findViewById(R.id.ps_image);
    }

    @Override
    protected void loadContent() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Nothing loads while the reader is not started, before setupViews has run, or when there
        // is no content.
        if (readerManager != null && mImageView != null && mContent != null) {
            readerManager.getImageManager().loadImage(mImageView, mContent.getFile());
        }
    }
}
