/*
 * An icon item of the navigation bar that wraps one ImageView from its root view.
 * PSNavigationBarView creates it, sets the image by resource or through the image manager on
 * getContentView, then passes the item's state to updateTintColour. If the image view was not
 * found, setImageResource and updateTintColour do nothing. A Throwable in init or updateTintColour
 * is not thrown: it is wrapped in a ContentException with reason EXCEPTION and this class's name,
 * then handed to ReaderManager.reportError.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Navigation bar item showing an icon or logo (layout navigation_bar_image_item); its colours come from the item's config
 * state.
 */
public class PSNavigationBarItemImageView extends PSNavigationBarItemView {
    private static final String TAG = PSNavigationBarItemImageView.class.getSimpleName();

    /** Found in init, which runs from the superclass constructor: no initializer, or it would be reset. */
    private ImageView mContentView;

    public PSNavigationBarItemImageView(Context context) {
        super(context);
    }

    public PSNavigationBarItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSNavigationBarItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public View getContentView() {
        return mContentView;
    }

    @Override public int getLayout() {
        return R.layout.navigation_bar_image_item;
    }

    @Override protected void init(Context context) {
        // super.init must run first, since it is what leaves mRootView ready to search.
        super.init(context);
        try {
            // With no root view, mContentView stays null and the other methods turn into no-ops.
            if (mRootView != null) {
                mContentView = mRootView.findViewById(R.id.image_item);
            }
        } catch (Throwable e) {
            report(e);
        }
    }

    /**
     * Applies the state's colours; a colour of 1 (not set) or Color.TRANSPARENT leaves the default.
     */
    public void updateTintColour(PSConfigItemState config) {
        if (config == null || mContentView == null) return;
        try {
            if (isSet(config.tintColor)) {
                // setColorFilter(int) tints the drawable in SRC_ATOP mode, so its shape stays and
                // its colours are replaced.
                mContentView.setColorFilter(config.tintColor);
            }
            if (isSet(config.backgroundColor)) {
                // The background goes on the whole item view, not only on the image.
                setBackgroundColor(config.backgroundColor);
            }
        } catch (Throwable e) {
            report(e);
        }
    }

    public void setImageResource(int resId) {
        if (mContentView != null) mContentView.setImageResource(resId);
    }

    private static boolean isSet(int colour) {
        // Black with full alpha (0xFF000000) counts as set, but 0 does not, so a fully transparent
        // colour can't be applied through the config.
        return colour != 1 && colour != Color.TRANSPARENT;
    }

    private static void report(Throwable e) {
        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        exception.setInternalException(e);
        ReaderManager.reportError(exception);
    }
}
