/*
 * Shows a prompt for choosing the left page, the right page or both pages of a PageGroup, and
 * forwards each tap to a PageSelectedListener. Each choice carries an icon that reflects whether
 * its pages are bookmarked. init registers a listener with the shared ActionManager, and
 * BOOKMARK_ADDED or BOOKMARK_REMOVED actions for a page in the current group flip that side's flag
 * and redraw the icons. setPageGroup seeds the flags from the pages themselves. onPause and
 * onResume disable and re-enable the listener, and onDestroy removes it. Every icon is loaded from
 * a URL when one is set, otherwise from a pair of drawables, and otherwise from resource ids.
 */
package com.sollario.reader_sdk.component.pageprompt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.PageSelectedListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.widget.BasicComponentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PSPageSelectPrompt extends BasicComponentView
{
    //<editor-fold desc="Fields">
    private static final String TAG = "PSPageSelectPrompt";

    /**
     * Bookmark flags for the two sides. setPageGroup only overwrites the flag of a side that
     * exists, so a missing side keeps its earlier value.
     */
    protected boolean isLeftAdded = false;
    protected boolean isRightAdded = false;
    /**
     * Stored so that the same instance is passed to add, remove, disable and enable on the
     * ActionManager.
     */
    protected IActionListener mActionListener;
    /**
     * Used only when both the default and the selected drawables are set and no URL applies.
     */
    protected Drawable mDefaultIconDrawable;
    /**
     * Fallback resource ids; they stay 0 unless a setter is called.
     */
    protected int mDefaultIconResource;
    /**
     * Image URLs; when non-empty they take precedence over the drawables and resource ids in
     * updateIconState.
     */
    protected String mIconDefault;
    protected String mIconSelected;
    protected PageGroup mPageGroup;
    /**
     * Must be set before any container is tapped; hideView and onDestroy clear it.
     */
    protected PageSelectedListener mPageSelectedListener;
    protected Drawable mSelectedIconDrawable;
    protected int mSelectedIconResource;
    protected TextView titleView;
    protected TextView descriptionView;
    protected View    bothContainer;
    protected ImageView bothIcon;
    protected TextView  bothText;
    protected View    leftContainer;
    protected ImageView leftIcon;
    protected TextView  leftText;
    protected View    rightContainer;
    protected ImageView rightIcon;
    protected TextView  rightText;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public PSPageSelectPrompt(Context context) {

        super(context);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    public PSPageSelectPrompt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }
    //</editor-fold>

    //<editor-fold desc="Methods">

    @Override
    protected int getLayout() {

        return R.layout.ps_layout_pageselectprompt_view;
    }

    @Override
    public void hideView()
    {
        super.hideView();
        // With no group, updateIconStates ignores bookmark actions until setPageGroup is called
        // again.
        mPageGroup = null;
        mPageSelectedListener = null;
    }

    @Override
    protected void init(Context context) {

        super.init(context);

        try
        {
            //Set up action listener
            mActionListener = this::shouldHandleAction;

            // Register this component with the ActionManager
            ReaderManagerInstance.getInstance().getActionManager().addObserver(mActionListener);
        }
        catch (Throwable e)
        {
            // Failures are reported through ReaderManager instead of propagating out of view
            // setup.
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }


    @Override
    protected void initView() {

        super.initView();

        try {

            IStylingManager stylingManager = ReaderManagerInstance.getInstance().getStylingManager();

            titleView = rootView.findViewById(R.id.ps_pageSelectPrompt_title);
            // The text views are null-checked, but the containers are not: if a container id is
            // missing, the exception lands in the catch below, and every view after it stays null.
            if (titleView != null) stylingManager.applyTextColor(titleView, "reader_text_primary_dark");

            descriptionView = rootView.findViewById(R.id.ps_pageSelectPrompt_description);
            if (descriptionView != null) stylingManager.applyTextColor(descriptionView, "reader_text_primary_dark");

            leftContainer = rootView.findViewById(R.id.ps_pageSelectPrompt_leftContainer);
            leftContainer.setOnClickListener(v -> selectLeftPage());

            leftIcon = rootView.findViewById(R.id.ps_pageSelectPrompt_leftPageIcon);
            leftText = rootView.findViewById(R.id.ps_pageSelectPrompt_leftPageText);
            if (leftText != null) stylingManager.applyTextColor(leftText, "reader_text_primary_dark");

            bothContainer = rootView.findViewById(R.id.ps_pageSelectPrompt_bothContainer);
            bothContainer.setOnClickListener(v -> selectBothPages());

            bothIcon = rootView.findViewById(R.id.ps_pageSelectPrompt_bothPageIcon);
            bothText = rootView.findViewById(R.id.ps_pageSelectPrompt_bothPageText);
            if (bothText != null) stylingManager.applyTextColor(bothText, "reader_text_primary_dark");

            rightContainer = rootView.findViewById(R.id.ps_pageSelectPrompt_rightContainer);
            rightContainer.setOnClickListener(v -> selectRightPage());

            rightIcon = rootView.findViewById(R.id.ps_pageSelectPrompt_rightPageIcon);
            rightText = rootView.findViewById(R.id.ps_pageSelectPrompt_rightPageText);
            if (rightText != null) stylingManager.applyTextColor(rightText, "reader_text_primary_dark");
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //Cleanup ActionManager
        ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener);
        mPageGroup = null;
        mPageSelectedListener = null;

        if(mContext!=null){
            mContext=null;
        }

        try
        {
            List<IActionListener> gc = new ArrayList<>();
            gc.add(mActionListener);
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        // Once this is null, onPause and onResume do nothing.
        mActionListener = null;
    }

    public void onPause(){
        //Stop receiving actions while paused
        if(mActionListener!=null) {
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(mActionListener);
        }
    }

    public void onResume(){
        //Receive actions again
        if(mActionListener!=null) {
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(mActionListener);
        }
    }

    protected boolean shouldHandleAction(Action action) {

        // Stays false for every action; actions other than the two bookmark names are ignored.
        boolean finishChain = false;

        try
        {
            // A null action name makes the enum switch throw, and that is reported below.
            switch (action.getName())
            {
                case BOOKMARK_ADDED:
                case BOOKMARK_REMOVED:
                    updateIconStates(action);
                    break;
            }
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
        return finishChain;
    }


    protected void selectBothPages() {

        // Requires setPageSelectedListener to have been called; there is no null check here or in
        // the two methods below.
        mPageSelectedListener.bothPagesSelected();
    }

    protected void selectLeftPage() {

        mPageSelectedListener.leftPageSelected();
    }

    protected void selectRightPage() {

        mPageSelectedListener.rightPageSelected();
    }

    public void setBothPagesText(final String bothPagesTitle) {

        // Posting runs the update on the view's thread, so text setters can be called from any
        // thread, but only after initView has assigned the view.
        bothText.post(() -> bothText.setText(bothPagesTitle));
    }

    public void setDefaultIconDrawable(Drawable defaultIconDrawable) {

        mDefaultIconDrawable = defaultIconDrawable;
    }

    public void setDescription(final String description) {

        descriptionView.post(() -> descriptionView.setText(description));
    }

    /**
     * The int and String overloads fill separate fields, so a URL and a resource id can both be
     * set; the URL wins when it is non-empty.
     */
    public void setIconDefault(int resourceId) {

        mDefaultIconResource = resourceId;
    }

    public void setIconDefault(String url) {

        mIconDefault = url;
    }

    public void setIconSelected(int resourceId) {

        mSelectedIconResource = resourceId;
    }

    public void setIconSelected(String url) {

        mIconSelected = url;
    }

    public void setLeftPageText(final String leftTitle) {

        leftText.post(() -> leftText.setText(leftTitle));
    }

    public void setPageGroup(PageGroup pageGroup) {

        // The group is stored before it is read, so a null group is kept as null and the resulting
        // exception is reported below.
        mPageGroup = pageGroup;

        try
        {
            if (mPageGroup.getLeft() != null)
            {
                isLeftAdded = mPageGroup.getLeft().isBookmarked();
                updateIconState(leftIcon, isLeftAdded);
            }
            if (mPageGroup.getRight() != null)
            {
                isRightAdded = mPageGroup.getRight().isBookmarked();
                updateIconState(rightIcon, isRightAdded);
            }
            // The both icon is selected only when the two flags agree and are true: true/true
            // selects it, while true/false and false/false show the default.
            if (isLeftAdded == isRightAdded)
            {
                updateIconState(bothIcon, isLeftAdded);
            }
            else
            {
                updateIconState(bothIcon, false);
            }
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    public void setPageSelectedListener(PageSelectedListener pageSelectedListener) {

        mPageSelectedListener = pageSelectedListener;
    }

    public void setRightPageText(final String rightTitle) {

        rightText.post(() -> rightText.setText(rightTitle));
    }

    public void setSelectedIconDrawable(Drawable selectedIconDrawable) {

        mSelectedIconDrawable = selectedIconDrawable;
    }

    public void setTitle(final String title) {

        titleView.post(() -> titleView.setText(title));
    }

    protected void updateIconState(ImageView view, boolean isSelected)
    {
        // Posted so the work happens after any pending layout, on the view's thread; the
        // isSelected value is captured when the call is made.
        view.post(() -> {
            try {
                String url = null;

                if (isSelected) {

                    url = mIconSelected;
                }
                else {

                    url = mIconDefault;
                }

                if (!TextUtils.isEmpty(url)) {

                    // The tag is compared by reference, so a reload is skipped only when the very
                    // same String instance was set before; an equal but different string still
                    // reloads.
                    if (view.getTag(R.id.tag_imageUrl) != url) {

                        view.setTag(R.id.tag_imageUrl, url);

                        ReaderManagerInstance.getInstance().getImageManager().loadImage(view, url);
                    }
                }
                else if (mDefaultIconDrawable != null && mSelectedIconDrawable != null)
                {

                    // Both drawables must be set for this branch; if either is missing, the
                    // resource ids are used.
                    view.setImageDrawable((isSelected) ? mSelectedIconDrawable : mDefaultIconDrawable);
                }
                else {

                    view.setImageResource((isSelected) ? mSelectedIconResource : mDefaultIconResource);
                }
            }
            catch (
                    Throwable e) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        });
    }

    protected void updateIconStates(Action action)
    {
        try
        {
            // Bookmark actions arriving while no group is shown change nothing, not even the
            // stored flags.
            if (mPageGroup != null)
            {
                HashMap<Action.ActionParam, Object> params = action.getParams();

                // Actions without parameters are ignored, because the page GUID is read from them.
                if (params != null && params.size() > 0)
                {
                    // BOOKMARK_ADDED sets the flag to true, and BOOKMARK_REMOVED, the only other
                    // name routed here, sets it to false.
                    boolean isAdded = action.getName().equals(Action.ActionName.BOOKMARK_ADDED);
                    Object objGUID = action.getParam(Action.ActionParam.PAGE_GUID);

                    if (objGUID instanceof String)
                    {
                        String pageGUID = (String) objGUID;

                        if (!TextUtils.isEmpty(pageGUID))
                        {
                            BaseReaderPage leftPage = mPageGroup.getLeft();
                            // GUIDs are compared without regard to case, and the left and right
                            // checks are independent, so a GUID matching both pages updates both.
                            if (leftPage != null && pageGUID.equalsIgnoreCase(leftPage.getPageId()))
                            {
                                isLeftAdded = isAdded;
                                updateIconState(leftIcon, isAdded);
                            }
                            BaseReaderPage rightPage = mPageGroup.getRight();
                            if (rightPage != null && pageGUID.equalsIgnoreCase(rightPage.getPageId()))
                            {
                                isRightAdded = isAdded;
                                updateIconState(rightIcon, isAdded);
                            }
                            // Recomputed after either side changes, using the same rule as
                            // setPageGroup.
                            if (isLeftAdded == isRightAdded)
                            {
                                updateIconState(bothIcon, isLeftAdded);
                            }
                            else
                            {
                                updateIconState(bothIcon, false);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }
    //</editor-fold>
}
