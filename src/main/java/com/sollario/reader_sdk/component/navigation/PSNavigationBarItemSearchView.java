/*
 * A navigation bar item that hosts an AppCompat SearchView and recolours its inner views from a
 * config. The base class inflates the search layout, and init then finds the SearchView inside it.
 * updateTintColour stores the config and walks the SearchView's view tree, colouring text fields
 * and icons. A colour equal to Color.TRANSPARENT counts as unset and leaves that view's own colour
 * in place.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;

public class PSNavigationBarItemSearchView extends PSNavigationBarItemView {
    private static final String TAG = PSNavigationBarItemSearchView.class.getSimpleName();
    private PSConfigItemState mConfig;
    private EditText mSearchQueryText;
    private SearchView mSearchView;

    //region Constructor

    public PSNavigationBarItemSearchView(Context context) {
        super(context);
    }

    public PSNavigationBarItemSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSNavigationBarItemSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion Constructor

    //region Protected

    protected void changeSearchViewTextColor(View view){
        // Needs mConfig set first, as updateTintColour does. Each recursive call has its own
        // catch, so an error on one child (such as an ImageView with no drawable) is reported and
        // the parent's loop continues with the remaining children.
        if (view != null) {
            try {
                if (view instanceof EditText) {
                    // Remembers the EditText it reaches; if the tree holds several, the last one
                    // visited is kept.
                    mSearchQueryText = (EditText) view;

                    // TRANSPARENT (0) means no colour was configured; the text and the hint get
                    // the same colour.
                    if (mConfig.textColor != Color.TRANSPARENT) {
                        mSearchQueryText.setTextColor(mConfig.textColor);
                        mSearchQueryText.setHintTextColor(mConfig.textColor);
                    }

                } else if (view instanceof ImageView) {
                    // SRC_ATOP paints tintColor over the drawable's non-transparent pixels, so the
                    // icon keeps its shape.
                    if (mConfig.tintColor != Color.TRANSPARENT) {
                        ((ImageView)view).getDrawable().setColorFilter(mConfig.tintColor, PorterDuff.Mode.SRC_ATOP);
                    }

                } else if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        changeSearchViewTextColor(viewGroup.getChildAt(i));
                    }
                }

            } catch (Throwable e){
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
    }

    //endregion Protected

    //region Overrides

    @Override public View getContentView() {
        return mSearchView;
    }

    @Override public int getLayout(){
        return R.layout.navigation_bar_search_item;
    }

    @Override protected void init(Context context) {
        super.init(context);

        try{
            // super.init has already inflated the layout into mRootView. In edit mode mRootView is
            // null, so mSearchView stays null and updateTintColour changes nothing.
            if (mRootView != null){
                mSearchView = mRootView.findViewById(R.id.search_item);
            }
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

    }

    //endregion Overrides

    //region Publics

    public void updateTintColour(PSConfigItemState config){
        if (config != null){
            try {

                mConfig = config;

                if (mSearchView != null){
                    changeSearchViewTextColor(mSearchView);
                }

            } catch (Throwable e){
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }

        }
    }

    //endregion Publics
}
