/*
 * Supplies a pager with one ImageFragment per Image in the adapter's contents list, passing each
 * image to its fragment as a parcelable argument under "arg_content". The ImageGallery kept here
 * is only stored and handed back; fragment creation reads the base class's content list, not the
 * gallery.
 */
package com.sollario.reader_sdk.adapter.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.adapter.BasePagerAdapter;
import com.sollario.reader_sdk.component.object.content.gallery.Image;
import com.sollario.reader_sdk.component.object.content.gallery.ImageGallery;
import com.sollario.reader_sdk.fragment.content.ImageFragment;

import java.util.List;

public class ImageGalleryAdapter extends BasePagerAdapter<Image, List<Image>> {

    private ImageGallery mImageGallery;

    public ImageGalleryAdapter(final FragmentManager fm) {
        super(fm);
    }

    public ImageGallery getImageGallery() {
        return mImageGallery;
    }

    @Override
    public Fragment makeFragment(final int pos) {
        final Fragment f = new ImageFragment();
        try {
            // A null contents list or an out-of-range pos throws here, and the catch then returns
            // the fragment with no arguments at all.
            final Image image = mContents.get(pos);
            Bundle args = new Bundle();
            args.putParcelable("arg_content", image);
            f.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public void setImageGallery(final ImageGallery imageGallery) {
        mImageGallery = imageGallery;
    }
}
