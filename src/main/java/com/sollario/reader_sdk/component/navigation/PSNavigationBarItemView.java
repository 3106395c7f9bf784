/*
 * A base FrameLayout for navigation bar items. Each subclass names its layout through getLayout
 * and exposes its main view through getContentView, and every constructor inflates that layout
 * into this view through init. It also holds item settings supplied by callers (action, priority,
 * height percentage, URL, parent view, click listener). A recursive pass makes a view tree inherit
 * layout and text direction.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.content.ContentException;

public abstract class PSNavigationBarItemView extends FrameLayout {
    private static final String TAG = PSNavigationBarItemView.class.getSimpleName();

    private Action mAction;
    private int mHeightPercentage;
    /**
     * A copy of the listener given to setOnClickListener, kept so that getOnClickListener can
     * return it.
     */
    private OnClickListener mOnClickListener;
    private ViewGroup mParentView;
    private int mPriority;
    private String mUrl;

    protected View mRootView;

    //region Constructor

    public PSNavigationBarItemView(Context context) {
        super(context);
        // init runs inside the constructor, so a subclass override runs before that subclass's own
        // constructor body and field initializers; getLayout and init overrides must not depend on
        // them.
        init(context);
    }

    public PSNavigationBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PSNavigationBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //endregion Constructor

    //region Privates

    private View inflateRootView(Context context){
        try {
            // Because this view is passed as root, the layout is attached to it and the call
            // returns this view itself rather than the layout's top element; null is returned only
            // when inflation throws.
            return inflate(context, getLayout(), this);

        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return null;
    }

    //endregion

    //region Publics

    public Action getAction(){
        return mAction;
    }

    public abstract View getContentView();

    public int getHeightPercentage() {
        return mHeightPercentage;
    }

    public abstract int getLayout();

    public OnClickListener getOnClickListener(){
        return mOnClickListener;
    }

    public ViewGroup getParentView(){
        return mParentView;
    }

    public int getPriority(){
        return mPriority;
    }

    public String getUrl(){
        return mUrl;
    }

    protected void init(Context context){
        try{
            // Skipped in the layout editor, where mRootView stays null and subclasses must handle
            // that.
            if(!isInEditMode()){
                mRootView = inflateRootView(context);
            }
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public void setAction(Action action) {
        mAction = action;
    }

    public void setAction(PSConfigAction action) {
        // Wraps the config in a new Action on each call, replacing any earlier action.
        mAction = new Action(action);
    }

    public void setHeightPercentage(final int heightPercentage) {
        mHeightPercentage = heightPercentage;
    }

    @Override public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        mOnClickListener = onClickListener;
    }

    public void setParentView(ViewGroup parentView){
        mParentView = parentView;
    }

    public void setPriority(int priority){
        mPriority = priority;
    }

    public void setUrl(String url){
        mUrl = url;
    }

    // Applies inherited layout direction to the whole view tree and inherited text direction to text views
    public void updateLayoutDirection(View view){
        if (view != null){
            try {

                // Every node, group views included, is set to INHERIT, so direction flows down
                // from whichever ancestor sets it.
                view.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);

                if(view instanceof ViewGroup){
                    final ViewGroup viewGroup = (ViewGroup)view;

                    for(int c =0; c< viewGroup.getChildCount(); c++){
                        updateLayoutDirection(viewGroup.getChildAt(c));
                    }

                } else if(view instanceof TextView){
                    TextView textView = (TextView)view;
                    textView.setTextDirection(View.TEXT_DIRECTION_INHERIT);
                }
            } catch (Throwable e) {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
    }

    //endregion Publics
}
