/*
 * Drives a scrollable strip of page thumbnails with optional section tabs, jump-to-first/last
 * controls and a title that can turn into a page label, for reader pages or, in popup mode,
 * articles. Subclasses supply how pages are fetched, how a page maps to a tab, and what happens on
 * taps, tab picks and page changes. setupArguments reads reader settings and the page browser
 * config, setupViews looks up the views, and setupComponents styles them and wires listeners.
 * doPostOnCreateView sets visibility and calls fetchContents, and the pages come back through
 * obtainedPagesFromDB. The fragment also observes the action manager and reacts to page-changed
 * and section-selected actions.
 */
package com.sollario.reader_sdk.fragment.pagebrowser;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.listener.OnClickedIndexListener;
import com.sollario.reader_sdk.component.listener.OnMainImageChangedListener;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.reader_sdk.widget.ImageCarouselView;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses fill in five hooks: fetchContents, findTabForPage, handlePageChanged,
 * onIndexClickedListener and onSectionTabSelected. Almost every method catches its own exceptions
 * and reports them through ReaderManager.reportError, so a failure part way through a method skips
 * the rest of that method and does not propagate. mVisibility is the value used to hide views,
 * whether GONE or INVISIBLE, so showing a view means setting VISIBLE and hiding it means setting
 * mVisibility.
 */
public abstract class PageBrowserFragment<T extends IBrowsable> extends BaseContentFragment implements IPageBrowserFragment, IActionListener {
    private static final String TAG = "PS_PageBrowserFragment";
    protected static final Pattern VALID_PATTERN = Pattern.compile("[A-Z]+|[0-9]+");//Used to create our named sections (A1, A2, B1, B2 etc.)

    /**
     * Static and mutable, so changing it affects every instance. With the value 2, the start jump
     * control is hidden on positions 0 and 1, and the end control is hidden on the last two
     * positions.
     */
    public static int JUMP_TO_EDGE_PAGE_LIMIT = 2;

    /**
     * Read from ReaderManagerInstance in setupArguments. When true, getPageLabel takes the total
     * from the page's lettered section instead of the whole edition.
     */
    protected boolean mUseSectionPageNumbering;
    protected boolean mIsPopup = false;        //Check if the pageBrowser is in articles
    protected boolean mIsZipped = false;

    //Views
    public ImageCarouselView mImageCarouselView;

    public ViewGroup mHeaderView;
    public TextView mTitleTV, mJumpToStartBtn, mJumpToEndBtn;
    protected ImageView mJumpToStartIv, mJumpToEndIv;
    protected View mDivider1, mDivider2;
    public View mCloseBtn;
    protected TabLayout mSectionTabs;
    protected TabLayout.Tab mCurrentTab;
    protected boolean allowOnTabSelected = true;
    public ViewGroup mJumpControlsView;

    //Data Objects
    protected List<T> mPages;
    protected List<ReaderSection> mSections;
    /**
     * Keyed by the first letter run in a page display name, as matched by VALID_PATTERN.
     * getPageLabel only reads it, and uses the list size as the section total.
     */
    protected HashMap<String, ArrayList<BaseReaderPage>> mNamedSections;    //Pages now have distinct letters - A1, A2, A3 etc.
    /**
     * setupArguments copies this group's page number into mStartPage. The SECTION_SELECTED action
     * uses the same page to build the title label.
     */
    protected PageGroup mCurrentPageGroup;      //Used to set the start position
    /**
     * Assigned in setupArguments from the config's pageBrowser entry. The styling in
     * setupComponents and setTabColours is skipped while it is null.
     */
    protected PSConfigGenericView mConfig;      //Used to style the page browser

    /**
     * Passed to the carousel as the position to scroll to after an orientation update, and -1
     * until setupArguments finds a current page. It holds the page's page number, not a list
     * index.
     */
    public int mStartPage = -1;
    protected ReaderEdition mPageCollection;
    protected boolean mUsePageDisplayName;
    protected boolean mEnableSkipBtns = true;
    /**
     * Reset to false in setupArguments, so that the label is rebuilt only on the first
     * SECTION_SELECTED action after arguments are set up.
     */
    protected boolean skipUpdateLabel = false;               //Only update the label on the first section selected event

    protected boolean mShowPageNumbers = true;
    protected boolean mShowDividers = true;
    protected boolean mShowTopStrip = true, mShowTopTitle = true;
    protected boolean mShowClose = true;
    protected boolean mShowTabStrip = true;
    protected boolean mApplyTopMargin = true;
    protected boolean mApplyItemDecoration = true;


    /**
     * The value used for every hidden state. onCreate replaces this GONE default with the integer
     * resource page_browser_itemVisibility.
     */
    protected int mVisibility = View.GONE;

    /**
     * Replaced by a new empty array each time setupComponents wires the tab strip.
     */
    protected SparseIntArray mTabs;

    /**
     * Builds image loading options for the carousel, called once from setupComponents. mIsZipped
     * must be set before then, because it decides whether the loader looks for downloaded images.
     * Local drawable resources, drawables from the image manager and URLs from the config manager
     * are all given as placeholder, fallback and error images. Loaded images use MATRIX scaling,
     * so the carousel controls how each image is positioned.
     */
    protected ImageOptions buildImageOptions() {
        final ImageOptions imageOptions = new ImageOptions();
        imageOptions.checkForDownloaded = mIsZipped;
        imageOptions.placeholderResource = R.drawable.pagebrowser_placeholder;
        imageOptions.fallbackResource = R.drawable.pagebrowser_fallback;
        imageOptions.errorResource = R.drawable.pagebrowser_fallback;

        imageOptions.placeholder = ReaderManagerInstance.getInstance().getImageManager().getPlaceholderDrawable();
        imageOptions.fallback = ReaderManagerInstance.getInstance().getImageManager().getFallbackDrawable();
        imageOptions.error = ReaderManagerInstance.getInstance().getImageManager().getErrorDrawable();

        imageOptions.errorScaleType = ReaderManagerInstance.getInstance().getImageManager().getErrorScaleType();
        imageOptions.placeholderScaleType = ReaderManagerInstance.getInstance().getImageManager().getPlaceholderScaleType();
        imageOptions.mFallbackScaleType = ReaderManagerInstance.getInstance().getImageManager().getFallbackScaleType();

        imageOptions.placeholderUrl = ReaderManagerInstance.getInstance().getConfigManager().getPageBrowserPlaceholderImage();
        imageOptions.errorUrl = ReaderManagerInstance.getInstance().getConfigManager().getPageBrowserErrorImage();
        imageOptions.fallbackUrl = ReaderManagerInstance.getInstance().getConfigManager().getPageBrowserFallbackImage();

        imageOptions.loadedScaleType = ImageView.ScaleType.MATRIX;

        return imageOptions;
    }

    /**
     * Always returns true and does no work.
     */
    @Override
    public boolean decrypt() {
        return true;
    }

    /**
     * Called at the end of onCreateView and can be used to update after the views and arguments have been set
     *
     * @param isInitialized
     */
    @Override
    protected void doPostOnCreateView(final boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        try {
            // Tabs start at the hidden value, and become VISIBLE only when at least one section
            // was provided through setSections.
            int tabVisibility = mVisibility;
            int skipBtnVisibility = View.VISIBLE;

            if (mSections != null && mSections.size() > 0) {
                tabVisibility = View.VISIBLE;
            }

            if (mSectionTabs != null && mShowTabStrip) {
                mSectionTabs.setVisibility(tabVisibility);
            }

            // Both jump text buttons must exist for this block to run. Here skipBtnVisibility is
            // only used to decide the second divider's visibility; the buttons' own visibility is
            // set by the carousel's main-image listener.
            if (mJumpToStartBtn != null && mJumpToEndBtn != null) {
                skipBtnVisibility = mVisibility;

                //Give priority to hiding if the number of sections were set
                if (mEnableSkipBtns && mSections != null && mSections.size() == 0) {
                    // The skip controls show only when skipping is enabled and the section list
                    // exists but is empty. A null section list keeps them hidden. For example,
                    // with skip enabled and sections = [], they become VISIBLE; with sections
                    // null, they stay at mVisibility.
                    skipBtnVisibility = View.VISIBLE;
                }

                // Replaces the plain click listeners set in setupViews on the text buttons with
                // ones that report errors. The arrow image views keep their setupViews listeners.
                mJumpToStartBtn.setOnClickListener((v) -> {
                    try {
                        jumpToEdge(true);
                    } catch (Exception ex) {
                        ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        parseException.setInternalException(ex);
                        ReaderManager.reportError(parseException);
                    }
                });

                mJumpToEndBtn.setOnClickListener((v) -> {
                    try {
                        jumpToEdge(false);
                    } catch (Exception ex) {
                        ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        parseException.setInternalException(ex);
                        ReaderManager.reportError(parseException);
                    }
                });

                // When both jump text buttons exist, the second divider follows the skip control
                // visibility. Otherwise it follows the tab strip.
                tabVisibility = skipBtnVisibility;
            }

            if (mDivider2 != null && mShowDividers) {
                mDivider2.setVisibility(tabVisibility);
            }

            // Runs last so that the subclass loads content after views and visibility are in
            // place. An exception earlier in this block skips it.
            fetchContents();

        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }

    /**
     * Subclass hook that loads the pages. The result is expected to arrive through
     * obtainedPagesFromDB or setPages.
     */
    protected abstract void fetchContents();

    /**
     * Subclass hook used by updateTabs to find the section tab containing a page. A null result
     * leaves the tab selection unchanged.
     */
    protected abstract TabLayout.Tab findTabForPage(T page);

    /**
     * Returns the first direct child of the tab view that is a TextView. Grandchildren are not
     * searched. It returns null when the view is not a ViewGroup or has no TextView child.
     */
    protected TextView findTextViewForTab(View view) {
        TextView result = null;
        try {
            if (view instanceof ViewGroup){
                ViewGroup viewGroup = (ViewGroup) view;
                for (int j = 0, count = viewGroup.getChildCount(); j < count; j++) {
                    final View subView = viewGroup.getChildAt(j);
                    if (subView instanceof TextView) {
                        result = ((TextView) subView);
                        break;
                    }
                }

            }
        }catch(Exception ex){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }

        return result;
    }


    //Get the PS config settings
    public PSConfig getConfig() {
        // Returns null instead of throwing when the manager chain fails, and the error is still
        // reported.
        PSConfig config = null;
        try {
            config = ReaderManagerInstance.getInstance().getConfigManager().getConfig();

        } catch (Throwable t) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(t);
            ReaderManager.reportError(parseException);
        }

        return config;
    }

    //Get the PS config settings
    protected PSConfigGenericReaderSettings getConfigSettings() {
        // Walks config, reader and settings, and returns null if any link is missing. Unlike most
        // methods here, a failure goes to onContentException rather than
        // ReaderManager.reportError.
        PSConfigGenericReaderSettings settings = null;
        try {
            if (getConfig() != null && getConfig().getReader() != null && getConfig().getReader().getSettings() != null) {
                settings = getConfig().getReader().getSettings();
            }

        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }

        return settings;
    }

    /**
     * Unselected and default tabs use the secondary font when one is set, and fall back to the
     * primary font otherwise.
     */
    public Typeface getDefaultTabTypeface() {
        return mSecondaryFont == null ? mPrimaryFont : mSecondaryFont;
    }

    /**
     * Layout resource whose views setupViews looks up by id.
     */
    @Override
    public int getLayout() {
        return R.layout.ps_pagebrowser_fragment;
    }

    /**
     * Returns null for a null or empty page list. An out-of-range or negative position throws
     * inside the try, so it is reported and also yields null.
     */
    protected T getPageForPosition(final int position) {
        T page = null;

        try {
            if (mPages != null && mPages.size() > 0) {
                page = mPages.get(position);
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

        return page;
    }

    /**
     * Fills a resource template through its {PAGENUM} and {TOTALNUM} placeholders. Page 5 of a
     * 24-page edition, with display names off, fills in "5" and "24". The article template
     * replaces the page one in popup mode. If anything throws, the placeholders still get
     * replaced, with an empty string for any value not yet computed, so the method never returns a
     * raw placeholder.
     */
    protected String getPageLabel(final T page, final int totalPageNo) {

        String pageLabel = getResources().getString(R.string.reader_edition_format_pagenumberlabel);
        String pageNum = null, totalNum = null;

        try {
            if (mIsPopup) {
                pageLabel = getResources().getString(R.string.reader_article_format_pagenumberlabel);
            }

            // The display name is used as is, while the page number is turned into decimal text.
            if (mUsePageDisplayName) {
                pageNum = page.getDisplayName();
            } else {
                pageNum = Integer.toString(page.getPageNum());
            }

            totalNum = Integer.toString(totalPageNo);

            // Scans letter and digit runs in the display name and stops at the first run that is
            // not all digits. For "B3", the run "B" is looked up, and if section B holds 6 pages
            // the total becomes "6". For "12", no letter run exists, so the edition total is kept.
            // If the letter has no entry, the loop still stops and the edition total stays.
            if (mUseSectionPageNumbering && mNamedSections != null) {
                final Matcher matcher = VALID_PATTERN.matcher(page.getDisplayName());
                while (matcher.find()) {
                    if (!TextUtils.isDigitsOnly(matcher.group())) {
                        final ArrayList<BaseReaderPage> pages = mNamedSections.get(matcher.group());
                        if (pages != null) {
                            totalNum = Integer.toString(pages.size());
                        }

                        break;
                    }
                }
            }

            // Translations replace the literal English words in the template, and only when both
            // the noun and "of" translations are non-empty. The replace call changes every
            // occurrence of "of", not just the separate word.
            String of = "of";
            final PSLanguageTranslations languageTranslations = PSLanguageTranslations.getInstance();
            if (languageTranslations != null) {
                if (mIsPopup) {
                    if (PSUtils.isValidString(languageTranslations.article) && PSUtils.isValidString(languageTranslations.of)) {
                        pageLabel = pageLabel.replace("Article", languageTranslations.article);
                        pageLabel = pageLabel.replace(of, languageTranslations.of);
                    }

                } else {
                    if (PSUtils.isValidString(languageTranslations.page) && PSUtils.isValidString(languageTranslations.of)) {
                        pageLabel = pageLabel.replace("Page", languageTranslations.page);
                        pageLabel = pageLabel.replace(of, languageTranslations.of);
                    }
                }
            }

        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

        // Placeholders are filled after translation, so a translated word cannot be mistaken for a
        // placeholder.
        return pageLabel.replace("{PAGENUM}", pageNum != null ? pageNum : "").replace("{TOTALNUM}", totalNum != null ? totalNum : "");
    }

    /**
     * Returns the stored list itself, so callers share it with this fragment.
     */
    @Override
    public List<T> getPages() {
        return mPages;
    }

    /**
     * Selected tabs always use the primary font, shown in bold by setTabAppearance.
     */
    public Typeface getSelectedTabTypeface() {
        return mPrimaryFont;
    }

    /**
     * Default tab text is the section name. Subclasses may override it to change the label.
     */
    protected String getTextForSectionTab(final ReaderSection section) {
        return section.name;
    }

    /**
     * Returns true for PAGE_CHANGED and SECTION_SELECTED even when nothing is done, and false for
     * any other action, a null action or a caught exception. A null action name makes the switch
     * throw, which is caught and gives false.
     */
    @Override
    public boolean handleAction(final Action action) {
        Action.ActionName actionName;
        Object param = null;
        boolean paramExists = false;

        try {
            if (action != null) {
                actionName = action.getName();
                final HashMap<Action.ActionParam, Object> actionArguments = action.getParams();
                paramExists = actionArguments != null;

                switch (actionName) {
                    case PAGE_CHANGED:
                        if (paramExists) {
                            int pageIndex = -1;
                            T page = null;

                            //Position
                            param = actionArguments.get(Action.ActionParam.PAGE_INDEX);
                            // A page change is forwarded only when PAGE_INDEX is an Integer. The
                            // page itself is optional and becomes null when the PAGE param is not
                            // an IBrowsable. The cast to T is unchecked.
                            if (param instanceof Integer) {
                                pageIndex = ((int) param);

                                //Page
                                param = actionArguments.get(Action.ActionParam.PAGE);
                                if (param instanceof IBrowsable) {
                                    page = ((T) param);
                                }

                                handlePageChanged(pageIndex, page);
                            }
                        }
                        return true;

                    case SECTION_SELECTED:
                        // The label is built from the current page group's page and the full page
                        // count, then the flag is set. Later section selections leave the title
                        // alone until setupArguments clears the flag. If the page data is missing,
                        // the flag stays false and the next action tries again.
                        if (!skipUpdateLabel) {
                            //Update our page label
                            if (mPages != null
                                    && mCurrentPageGroup != null
                                    && mCurrentPageGroup.getPage() != null) {
                                final int pageCount = mPages.size();
                                updatePageNumber(getPageLabel((T) mCurrentPageGroup.getPage(), pageCount));

                                skipUpdateLabel = true;
                            }
                        }
                        //Handle section changes
                        return true;
                }

            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

        return false;
    }

    /**
     * Subclass hook for PAGE_CHANGED actions. The page may be null when the action carried no
     * browsable page.
     */
    protected abstract void handlePageChanged(final int position, final IBrowsable page);

    public boolean isEnableSkipBtns() {
        return mEnableSkipBtns;
    }

    //See if we have flat corners
    protected boolean isFlatDesign() {
        // Returns false when the config, reader or settings are missing or the lookup throws. Flat
        // design is never assumed by default.
        try {
            if (ReaderManagerInstance.getInstance() != null) {
                PSConfig config = ReaderManagerInstance.getInstance().getConfigManager().getConfig();
                if (config != null && config.getReader() != null && config.getReader().getSettings() != null) {
                    return config.getReader().getSettings().isFlatDesign;
                }
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

        return false;
    }

    public boolean isShowPageNumbers() {
        return mShowPageNumbers;
    }

    /**
     * Jumps to the first or last page without animation. In right-to-left mode the ends are
     * swapped: with 10 pages, start=true gives index 0 left-to-right but index 9 right-to-left. A
     * null page list throws, and the error is reported. An empty list makes the last index -1.
     */
    protected void jumpToEdge(final boolean start) {
        try {
            final boolean isRightToLeft = ReaderManagerInstance.getInstance().getConfigManager().isRightToLeft();
            final int lastPageIndex = mPages.size() - 1;
            int page = 0;

            if (!start) {
                page = (isRightToLeft ? 0 : lastPageIndex);
            } else {
                page = (isRightToLeft ? lastPageIndex : 0);
            }

            //Scroll without animating
            mImageCarouselView.scrollToSelectedChild(page, false);
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }

    /**
     * Stores the given list directly after an unchecked cast, with no copy, and then triggers
     * loadContent. The list is therefore shared with the caller.
     */
    protected void obtainedPagesFromDB(List<? extends T> pages) {
        try {
            mPages = (List<T>) pages;
            loadContent();

        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }

    /**
     * Relayouts only while usable() holds, so a configuration change on a detached fragment does
     * nothing here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (usable()) {
            onOrientationChanged(newConfig.orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before delegating to super.onCreate, so every later lifecycle step in this class
        // uses the resource value rather than the GONE default.
        mVisibility = getResources().getInteger(R.integer.page_browser_itemVisibility);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so this fragment does not receive its own notice. It then announces
        // the final hidden-state value with the edition GUID. If mPageCollection is null, the
        // throw is caught and no notice is sent, but super.onDestroy still runs.
        try {
            //Remove our action listener
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);

            final Action action = new Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, TAG);
            ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
            action.addParam(Action.ActionParam.VISIBILITY, mVisibility);
            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());

            ReaderManagerInstance.getInstance().getActionManager().notify(action);

        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

        super.onDestroy();
    }

    /**
     * Subclass hook for taps on a carousel thumbnail, called with the tapped position from the
     * listener set in setupComponents.
     */
    protected abstract void onIndexClickedListener(final View view, final int position);

    /**
     * Update the header layout for the new orientation and scroll the image carousel back to the start page
     *
     * @param orientation
     */
    public void onOrientationChanged(final int orientation) {
        // Margin and visibility changes need the container's parent to be a ConstraintLayout. The
        // adapter reset and the scroll back to mStartPage run whenever mParentContainer exists and
        // the fragment is usable, whatever the parent type.
        try {
            if (mParentContainer != null && usable()) {
                if (mParentContainer.getParent() instanceof ConstraintLayout) {

                    int tabVisibility = mVisibility;

                    //Hide the section/tab strip on phones in landscape, unless configured to show it
                    final boolean hideInLandscape = mSections != null && mSections.size() > 0
                            && DeviceUtils.isPhone(ReaderManagerInstance.getInstance().getApplicationContext())
                            && orientation == Configuration.ORIENTATION_LANDSCAPE;
                    // When showPageBrowserSectionInLandscape is set, tabs always show. Otherwise
                    // they hide only on a phone in landscape with at least one section. For
                    // example, a phone in landscape with 3 sections and the flag off gives
                    // showTabs false. With no sections, showTabs stays true, so the strip is made
                    // VISIBLE even though it is empty.
                    boolean showTabs = true;
                    // A null settings object throws here, which skips the whole relayout,
                    // including the carousel reset.
                    if (!getConfigSettings().showPageBrowserSectionInLandscape) {
                        showTabs = !hideInLandscape;
                    }

                    if (showTabs) {
                        tabVisibility = View.VISIBLE;
                    }

                    //Divider 2 stays visible while the tabs or the skip buttons are shown
                    int skipBtnVisibility = mVisibility;
                    // The second divider shows when either the tabs are shown or skipping is
                    // enabled, and is hidden only when both are off.
                    if (showTabs || mEnableSkipBtns) {
                        skipBtnVisibility = View.VISIBLE;
                    }

                    //Set top title margins
                    int topMargin = getResources().getDimensionPixelOffset(R.dimen.page_browser_title_margin_top);
                    // Top margins are written directly into the existing layout params, each from
                    // its own dimension resource, so each one follows the current orientation's
                    // resource qualifiers.
                    if (mTitleTV != null && mTitleTV.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {

                        ((ConstraintLayout.LayoutParams) mTitleTV.getLayoutParams()).topMargin = topMargin;
                    }

                    if(mCloseBtn != null && mCloseBtn.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                        topMargin = getResources().getDimensionPixelOffset(R.dimen.page_browser_close_margin_top);
                        ((ConstraintLayout.LayoutParams) mCloseBtn.getLayoutParams()).topMargin = topMargin;

                    }

                    //Set 1st divider top margin
                    if (mDivider1 != null && mDivider1.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                        topMargin = getResources().getDimensionPixelOffset(R.dimen.page_browser_divider1_margin_top);
                        ((ConstraintLayout.LayoutParams) mDivider1.getLayoutParams()).topMargin = topMargin;
                    }

                    //Tab strip visibility
                    if (mSectionTabs != null && mShowTabStrip) {
                        if (mSectionTabs.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                            topMargin = getResources().getDimensionPixelOffset(R.dimen.page_browser_sectiontab_margin_top);
                            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mSectionTabs.getLayoutParams();
                            params.topMargin = topMargin;
                        }

                        // Visibility is set only when it differs, so repeat calls such as the one
                        // from onResume avoid redundant updates.
                        if (mSectionTabs.getVisibility() != tabVisibility) {
                            mSectionTabs.setVisibility(tabVisibility);
                        }
                    }

                    //Set 2nd divider top margin
                    if (mDivider2 != null && mShowDividers) {
                        if (mDivider2.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                            topMargin = getResources().getDimensionPixelOffset(R.dimen.quad_offset);
                            ((ConstraintLayout.LayoutParams) mDivider2.getLayoutParams()).topMargin = topMargin;
                        }

                        if (mDivider2.getVisibility() != skipBtnVisibility) {
                            mDivider2.setVisibility(skipBtnVisibility);
                        }
                    }


                    //Update the top margin of our carousel
                    if (mImageCarouselView != null && mApplyTopMargin && mImageCarouselView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                        // Skipped when setApplyTopMargin(false) was called, so hosts that position
                        // the carousel themselves keep their own margin.
                        topMargin = getResources().getDimensionPixelOffset(R.dimen.page_browser_imagecarousel_margin_top);
                        ((ConstraintLayout.LayoutParams) mImageCarouselView.getLayoutParams()).topMargin = topMargin;
                    }
                }

                // Re-set the adapter to redraw the items
                mImageCarouselView.setAdapter(mImageCarouselView.getAdapter());
                // Posted to run after the current UI work, so the scroll happens once the adapter
                // reset has been processed. mStartPage is passed as given, including -1 when no
                // current page was known.
                mImageCarouselView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mImageCarouselView.scrollToSelectedChild(mStartPage, false);

                        } catch (Throwable t) {
                            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            parseException.setInternalException(t);
                            ReaderManager.reportError(parseException);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }

    /**
     * Paired with onResume: the observer stays registered but stops receiving actions while
     * paused. Full removal happens only in onDestroy.
     */
    @Override
    public void onPause() {
        try {
            //Stop recieving actionListener events
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            //Start recieving actionListener events
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);

            // Reapplies the orientation layout on every resume, which covers rotations that
            // happened while the fragment was not in the foreground.
            if(usable()){
                onOrientationChanged(getResources().getConfiguration().orientation);
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }

    /**
     * Subclass hook called for both a fresh selection and a reselection of a section tab. When
     * allowOnTabSelected is false, the selection came from updateTabs.
     */
    protected abstract void onSectionTabSelected(final TabLayout.Tab tab);

    public void setApplyItemDecoration(boolean applyItemDecoration) {
        mApplyItemDecoration = applyItemDecoration;
    }

    public void setApplyTopMargin(boolean applyMargin) {
        mApplyTopMargin = applyMargin;
    }

    /**
     * Must be set before setupArguments, which reads it to choose mStartPage.
     */
    public void setCurrentPageGroup(final PageGroup pageGroup) {
        mCurrentPageGroup = pageGroup;
    }

    public void setEnableSkipBtns(final boolean enable) {
        mEnableSkipBtns = enable;
    }

    public void setIsPopup(boolean isPopup) {
        mIsPopup = isPopup;
    }

    public void setIsZipped(final boolean isZipped) {
        mIsZipped = isZipped;
    }

    /**
     * Sets the same field as setReaderEdition. onDestroy and the close button read its edition
     * GUID and fail without it.
     */
    public void setPageCollection(final ReaderEdition pageCollection) {
        mPageCollection = pageCollection;
    }

    public void setPages(List<T> pages) {
        mPages = pages;
    }

    public void setReaderEdition(ReaderEdition readerEdition) {
        mPageCollection = readerEdition;
    }

    /**
     * Stores the caller's list itself. updateSectionTabs later clears and refills that same list,
     * so the caller sees the deduplicated order.
     */
    public void setSections(ArrayList<ReaderSection> sectionsExtra) {
        this.mSections = sectionsExtra;
    }

    //Show / Hide the close button
    public void setShowClose(final boolean show) {
        // Applies at once if the close view already exists. Otherwise setupViews applies the
        // stored flag when it finds the view.
        mShowClose = show;

        int closeVisibility = mVisibility;
        if (mShowClose) {
            closeVisibility = View.VISIBLE;
        }

        try {
            if (mCloseBtn != null) {
                mCloseBtn.setVisibility(closeVisibility);
            }
        } catch (Exception ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * Only stored. It takes effect in setupViews, doPostOnCreateView and onOrientationChanged, so
     * it must be set before those run.
     */
    public void setShowDividers(final boolean showDividers) {
        mShowDividers = showDividers;
    }

    /**
     * Read once in setupComponents and passed to the carousel. Setting it later has no effect on
     * an existing carousel.
     */
    public void setShowPageNumbers(final boolean showPageNumbers) {
        mShowPageNumbers = showPageNumbers;
    }

    // Show / Hide the tabs strip
    public void setShowTabStrip(final boolean showTabStrip) {
        // Only stored. It gates the tab wiring in setupComponents and the tab visibility updates,
        // so it must be set before setup.
        mShowTabStrip = showTabStrip;
    }

    //Show / Hide the top strip
    public void setShowTopStrip(final boolean show) {
        // Applies the header visibility at once when the header view is set. setupViews also reads
        // the flag for the close text, the title text and the jump controls.
        mShowTopStrip = show;

        int topStripVisibility = mVisibility;
        if (mShowTopStrip) {
            topStripVisibility = View.VISIBLE;
        }

        try {
            if (mHeaderView != null) {
                mHeaderView.setVisibility(topStripVisibility);
            }
        } catch (Exception ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    //Show / Hide the title
    public void setShowTopTitle(final boolean show) {
        // Like setShowClose, this applies to the title view at once when it exists, and setupViews
        // uses the stored value otherwise.
        mShowTopTitle = show;

        int titleVisibility = mVisibility;
        if (mShowTopTitle) {
            titleVisibility = View.VISIBLE;
        }

        try {
            if (mTitleTV != null) {
                mTitleTV.setVisibility(titleVisibility);
            }
        } catch (Exception ex) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    // Actual tab appearance
    protected void setTabAppearance(final TabLayout.Tab tab, final boolean selected) {
        // Assumes the tab view's second child is its TextView. A different layout throws a cast or
        // null error, and the error is only printed rather than reported.
        try {
            TextView textView = ((TextView) ((ViewGroup) tab.view).getChildAt(1));
            if (selected){
                textView.setTypeface(getSelectedTabTypeface(), Typeface.BOLD);
            }else{
                textView.setTypeface(getDefaultTabTypeface(), Typeface.NORMAL);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //Update the tab strip colouring
    protected void setTabColours() {
        // Returns without changing anything when there is no page browser config or styling
        // manager. mSectionTabs must be non-null; setupComponents ensures this before calling.
        final IStylingManager stylingManager = ReaderManagerInstance.getInstance().getStylingManager();
        if (mConfig != null && stylingManager != null) {
            final int color = stylingManager.getColor("reader_text_primary", mConfig.settings.textColor);

            // Selected tabs use the styling manager's primary text colour, falling back to the
            // configured text colour. Unselected tabs are gray, or light gray in dark mode.
            int unselectedColor = Color.GRAY;
            // Unselected tabs use gray, or light gray in dark mode. Selected tabs use the styling
            // manager's primary text colour, defaulting to the configured text colour.
            if (ReaderManagerInstance.getInstance().isDarkMode()) {
                unselectedColor = Color.LTGRAY;
            }

            mSectionTabs.setTabTextColors(unselectedColor, color);
        }
    }

    @Override
    public void setupArguments(Bundle arguments) {
        try {
            // Everything here is read once per argument setup, and later methods use these copies.
            mUsePageDisplayName = ReaderManagerInstance.getInstance().getUsePageDisplayName();
            mUseSectionPageNumbering = ReaderManagerInstance.getInstance().getUseSectionPageNumbering();

            //Load our current page
            if(mCurrentPageGroup != null && mCurrentPageGroup.getPage() != null) {
                // Stores the page number, not a list position, as the scroll target used by
                // onOrientationChanged.
                mStartPage = mCurrentPageGroup.getPage().getPageNum();
            }

            // Load our metadata
            mConfig = ReaderManagerInstance.getInstance().getConfigManager().getConfig().pageBrowser;

            // Placed after the config lookup, so a missing config throws first and leaves the flag
            // unchanged.
            skipUpdateLabel = false;

        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

    }

    @Override
    public void setupComponents() {
        try {
            // Registers this fragment for actions. onPause and onResume toggle delivery, and
            // onDestroy removes it.
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);

            final IStylingManager stylingManager = ReaderManagerInstance.getInstance().getStylingManager();
            if (mRootView != null) {
                if (mConfig != null) {
                    //Style our root view
                    int backgroundColor = ((PSConfigGenericViewSettings) mConfig.settings).backgroundColor;
                    // The styling manager's dark primary colour overrides the configured
                    // background, and the config value is used only as a fallback.
                    if (stylingManager != null) {
                        backgroundColor = stylingManager.getColor("reader_primary_dark", backgroundColor);
                    }

                    //Curved edges
                    if (mConfig.settings.bkgCornerRadius != 0) {
                        // The radius is set in dp and converted to pixels: 12 at a density of 2
                        // gives 24. A radius of 0 takes the plain-colour branch instead.
                        final int borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                mConfig.settings.bkgCornerRadius, getResources().getDisplayMetrics());

                        GradientDrawable dr = (GradientDrawable) this.getResources().getDrawable(R.drawable.background_curved);
                        dr.setColor(backgroundColor);

                        if (isFlatDesign()) {
                            final float radius = 0;
                            dr.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                        } else {
                            // GradientDrawable radii come in x,y pairs in the order top-left,
                            // top-right, bottom-right, bottom-left. These values round only the
                            // two top corners. Flat design sets all eight to zero.
                            dr.setCornerRadii(new float[]{borderRadius, borderRadius, borderRadius, borderRadius, 0, 0, 0, 0});
                        }

                        mRootView.setBackground(dr);
                    } else {
                        mRootView.setBackgroundColor(backgroundColor);
                    }
                }
            }

            if (mConfig != null && stylingManager != null) {
                final int primaryColor = stylingManager.getColor("reader_text_primary", mConfig.settings.textColor);
                if (mDivider1 != null) {
                    mDivider1.setBackgroundColor(primaryColor);
                }

                if (mDivider2 != null) {
                    mDivider2.setBackgroundColor(primaryColor);
                }
            }

            //Close button
            if (mCloseBtn != null) {
                if (mCloseBtn instanceof TextView) {
                    if (mConfig != null && stylingManager != null) {
                        //Text colour
                        int color = stylingManager.getColor("reader_text_primary", mConfig.settings.textColor);
                        ((TextView) mCloseBtn).setTextColor(color);
                    }
                }

                // Closing is announced as a CLOSE_VIEW action aimed at the page browser, carrying
                // the edition GUID. This fragment does not remove itself, and the action is sent
                // only while usable().
                mCloseBtn.setOnClickListener((v) -> {
                    try {
                        if (usable()) {
                            final Action action = new Action(Action.ActionName.CLOSE_VIEW, Action.ActionTarget.PAGE_BROWSER.name());
                            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
                            ReaderManagerInstance.getInstance().getActionManager().notify(action);
                        }
                    } catch (Exception ex) {
                        ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        parseException.setInternalException(ex);
                        ReaderManager.reportError(parseException);
                    }
                });
            }


            if (mImageCarouselView != null) {
                mImageCarouselView.setUsePageDisplayName(mUsePageDisplayName);
                mImageCarouselView.setShowPageNumbers(mShowPageNumbers);
                mImageCarouselView.enableItemDecoration(mApplyItemDecoration);
                // Each carousel thumbnail tap is sent to the subclass, and any exception it throws
                // is reported.
                mImageCarouselView.setImageClickListener(new OnClickedIndexListener() {
                    @Override
                    public void onClick(View view, int position) {
                        try {
                            onIndexClickedListener(view, position);
                        } catch (Exception ex) {
                            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            parseException.setInternalException(ex);
                            ReaderManager.reportError(parseException);
                        }
                    }
                });

                // Runs on each main-image change. Tabs follow the page only when the carousel asks
                // for an action and the position is valid. The visibility of the jump controls is
                // recomputed every time.
                OnMainImageChangedListener onMainImageChangedListener = (int position, boolean emitAction) -> {
                    try {
                        //If the listener wants an action triggered as well
                        if (position > -1 && emitAction) {

                            final T page = getPageForPosition(position);
                            if (page != null) {
                                updateTabs(page);
                            }
                        }

                        //Give priority to hiding if the number of sections were set
                        int skipBtnVisibility = mVisibility;
                        // Uses the same rule as doPostOnCreateView: the controls show only with
                        // skipping enabled and an empty, non-null section list.
                        if (mEnableSkipBtns && mSections != null && mSections.size() == 0) {
                            skipBtnVisibility = View.VISIBLE;
                        }

                        if (mJumpControlsView != null){
                            int controlsVisibility = skipBtnVisibility;
                            if (!isEnableSkipBtns()){
                                controlsVisibility = mVisibility;
                            }
                            mJumpControlsView.setVisibility(controlsVisibility);
                        }

                        //If needs skip buttons hide / show
                        if (mJumpToStartBtn != null && mJumpToStartIv != null) {
                            // Hides the start control near the start. With a limit of 2, positions
                            // 0 and 1 hide it, and position 2 shows it if the base visibility
                            // allows.
                            int visibility = skipBtnVisibility;
                            if (mEnableSkipBtns && position < JUMP_TO_EDGE_PAGE_LIMIT) {
                                visibility = mVisibility;
                            }

                            mJumpToStartBtn.setVisibility(visibility);
                            mJumpToStartIv.setVisibility(visibility);
                        }

                        if (mJumpToEndBtn != null && mJumpToEndIv != null) {
                            int visibility = skipBtnVisibility;
                            // With 10 pages and a limit of 2, the threshold is 10 - 1 - 2 = 7, so
                            // positions 8 and 9 hide the end control. A null page list throws and
                            // is reported.
                            if (mEnableSkipBtns && position > mPages.size() - 1 - JUMP_TO_EDGE_PAGE_LIMIT) {
                                visibility = mVisibility;
                            }

                            mJumpToEndBtn.setVisibility(visibility);
                            mJumpToEndIv.setVisibility(visibility);
                        }

                    } catch (Exception ex) {
                        ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                        parseException.setInternalException(ex);
                        ReaderManager.reportError(parseException);
                    }
                };

                // Popup mode and the listener are applied before the image options. All three use
                // flags that must already be set by the setters and setupArguments.
                mImageCarouselView.setPopup(mIsPopup);
                mImageCarouselView.setOnMainImageChangedListener(onMainImageChangedListener);
                mImageCarouselView.setImageOptions(buildImageOptions());
            }


            if (mSectionTabs != null && mShowTabStrip) {
                //Clear our current tab array
                mTabs = new SparseIntArray();

                // Colours are set before any tabs exist, so tabs added later by updateSectionTabs
                // take the same colours.
                setTabColours();

                //Add the listener for section change events
                mSectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    // A reselect is treated like a select, so tapping the current section tab runs
                    // the subclass hook again.
                    @Override
                    public void onTabReselected(final TabLayout.Tab tab) {
                        try {
                            onSectionTabSelected(tab);
                        } catch (Exception ex) {
                            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            parseException.setInternalException(ex);
                            ReaderManager.reportError(parseException);
                        }
                    }

                    @Override
                    public void onTabSelected(final TabLayout.Tab tab) {
                        try {
                            onSectionTabSelected(tab);
                        } catch (Exception ex) {
                            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            parseException.setInternalException(ex);
                            ReaderManager.reportError(parseException);
                        }
                    }

                    @Override
                    public void onTabUnselected(final TabLayout.Tab tab) {
                        try {
                            setTabAppearance(tab, false);

                        } catch (Exception ex) {
                            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                            parseException.setInternalException(ex);
                            ReaderManager.reportError(parseException);
                        }
                    }
                });
            }

            if (mTitleTV != null) {
                if (mConfig != null && stylingManager != null) {
                    //Text colour
                    final int textColor = stylingManager.getColor("reader_text_primary", mConfig.settings.textColor);
                    mTitleTV.setTextColor(textColor);

                    // Jump text and arrow icons share the title colour. This styling block runs
                    // only when the title view exists.
                    if (mJumpToStartBtn != null) {
                        mJumpToStartBtn.setTextColor(textColor);
                    }

                    if (mJumpToStartBtn != null) {
                        stylingManager.setViewTint(mJumpToStartIv, textColor);
                    }

                    if (mJumpToEndBtn != null) {
                        mJumpToEndBtn.setTextColor(textColor);
                    }

                    if (mJumpToEndIv != null) {
                        stylingManager.setViewTint(mJumpToEndIv, textColor);
                    }
                }

                //Get the title based on whether its articles / pagebrowser
                PSLanguageTranslations languageTranslations = PSLanguageTranslations.getInstance();
                // Labels default to page wording, and non-empty translations for front and back
                // page replace them.
                String mJumpToStartTxt = getResources().getString(R.string.pageBrowser_jumpToStart_page);
                String mJumpToEndTxt = getResources().getString(R.string.pageBrowser_jumpToEnd_page);

                if (languageTranslations != null) {
                    if (PSUtils.isValidString(languageTranslations.frontPage)) {
                        mJumpToStartTxt = languageTranslations.frontPage;
                    }

                    if (PSUtils.isValidString(languageTranslations.backPage)) {
                        mJumpToEndTxt = languageTranslations.backPage;
                    }
                }

                // Popup mode replaces the page labels, translated or not, with article labels and
                // their translations, so the page wording never appears on the jump buttons in
                // articles.
                if (mIsPopup) {
                    mJumpToStartTxt = getResources().getString(R.string.pageBrowser_jumpToStart_article);
                    mJumpToEndTxt = getResources().getString(R.string.pageBrowser_jumpToEnd_article);

                    if (languageTranslations != null) {
                        if (PSUtils.isValidString(languageTranslations.firstArticle)) {
                            mJumpToStartTxt = languageTranslations.firstArticle;
                        }

                        if (PSUtils.isValidString(languageTranslations.lastArticle)) {
                            mJumpToEndTxt = languageTranslations.lastArticle;
                        }
                    }
                }

                // Labels are applied only inside the title-view branch, so without a title view
                // the jump buttons keep their layout text.
                mJumpToStartBtn.setText(mJumpToStartTxt);
                mJumpToEndBtn.setText(mJumpToEndTxt);
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }

    }

    @Override
    public void setupViews(final View rootView) {
        try {
            // Looks up each view by id and applies the show flags that were set before setup.
            // Views missing from the layout stay null, and the rest of the class checks for null
            // before using them.
            PSLanguageTranslations languageTranslations = PSLanguageTranslations.getInstance();

            //Close button / text view
            mCloseBtn = rootView.findViewById(R.id.pageBrowser_close);
            if(mCloseBtn != null) {
                int visibility = mVisibility;
                if (mShowClose) {
                    visibility = View.VISIBLE;
                }

                //Trans support
                if (mShowTopStrip && mCloseBtn instanceof TextView) {
                    // Translated text and the primary font are applied to the close view only when
                    // the top strip is shown and the view is a TextView.
                    TextView v = (TextView) mCloseBtn;
                    if (languageTranslations != null && PSUtils.isValidString(languageTranslations.close)) {
                        v.setText(languageTranslations.close);
                    }

                    if (mPrimaryFont != null) {
                        v.setTypeface(mPrimaryFont);
                    }
                }

                mCloseBtn.setVisibility(visibility);
            }

            mTitleTV = rootView.findViewById(R.id.pageBrowser_title);
            if (mTitleTV != null) {
                int titleVisibility = mVisibility;
                if (mShowTopTitle) {
                    titleVisibility = View.VISIBLE;
                }

                if (mShowTopStrip) {
                    //Get the title based on whether its articles / pagebrowser
                    if (languageTranslations != null && PSUtils.isValidString(languageTranslations.pageBrowser)) {
                        mTitleTV.setText(languageTranslations.pageBrowser);
                    }

                    if (mPrimaryFont != null) {
                        mTitleTV.setTypeface(mPrimaryFont);
                    }
                }

                mTitleTV.setVisibility(titleVisibility);
            }

            // Looked up without styling. Visibility and listeners come later in setupComponents
            // and doPostOnCreateView.
            mSectionTabs = rootView.findViewById(R.id.pageBrowser_sections);

            //Hide the dividers if needed
            mDivider1 = rootView.findViewById(R.id.pageBrowser_divider1);
            mDivider2 = rootView.findViewById(R.id.pageBrowser_divider2);
            // When dividers are turned off, both are hidden here. The later visibility updates
            // also check mShowDividers, so they do not show them again.
            if (!mShowDividers) {
                if (mDivider1 != null) {
                    mDivider1.setVisibility(mVisibility);
                }

                if (mDivider2 != null) {
                    mDivider2.setVisibility(mVisibility);
                }
            }

            mImageCarouselView = rootView.findViewById(R.id.pageBrowser_imageCarousel);

            //Jump buttons
            if (!mShowTopStrip && mJumpToEndBtn != null) {
                // Runs before mJumpToEndBtn is looked up below, so on the first setup the field is
                // still unset.
                mJumpToEndBtn.setVisibility(mVisibility);
            }

            // Listeners shared by the text and arrow controls for each edge. doPostOnCreateView
            // later replaces the ones on the text buttons.
            View.OnClickListener skipToFirstClickListener = (v) -> jumpToEdge(true);

            View.OnClickListener skipToLastClickListener = (v) -> jumpToEdge(false);

            // With the top strip off, each jump control found is hidden at once, and the listener
            // is still attached.
            mJumpToStartBtn = rootView.findViewById(R.id.pageBrowser_jumpToStartTv);
            if (mJumpToStartBtn != null) {
                mJumpToStartBtn.setOnClickListener(skipToFirstClickListener);
                if (!mShowTopStrip) {
                    mJumpToStartBtn.setVisibility(mVisibility);
                }
            }

            mJumpToEndBtn = rootView.findViewById(R.id.pageBrowser_jumpToEndTv);
            if (mJumpToEndBtn != null) {
                mJumpToEndBtn.setOnClickListener(skipToLastClickListener);
                if (!mShowTopStrip) {
                    mJumpToEndBtn.setVisibility(mVisibility);
                }
            }

            mJumpToStartIv = rootView.findViewById(R.id.pageBrowser_jumpToStartIv);
            if (mJumpToStartIv != null) {
                mJumpToStartIv.setOnClickListener(skipToFirstClickListener);
                if (!mShowTopStrip) {
                    mJumpToStartIv.setVisibility(mVisibility);
                }
            }

            mJumpToEndIv = rootView.findViewById(R.id.pageBrowser_jumpToEndIv);
            if (mJumpToEndIv != null) {
                mJumpToEndIv.setOnClickListener(skipToLastClickListener);
                if (!mShowTopStrip) {
                    mJumpToEndIv.setVisibility(mVisibility);
                }
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }

    /**
     * Overwrites the title text with the page label, replacing any translated title set in
     * setupViews.
     */
    protected void updatePageNumber(final String label) {
        mTitleTV.setText(label);
    }

    /**
     * Rebuilds the tab strip from mSections. Sections are keyed by start page, so a later section
     * with the same start page replaces an earlier one. SparseArray keeps keys in ascending order,
     * which sorts the tabs by start page. It returns the rebuilt sections in reverse order, or
     * null when there are no sections or something throws.
     */
    protected ArrayList<ReaderSection> updateSectionTabs() {
        try {
            final ArrayList<ReaderSection> sections = new ArrayList<>();
            if (mSections != null && mSections.size() > 0) {
                //Go through our sections and add them as a tab
                final SparseArray<ReaderSection> sectionsArray = new SparseArray<>();

                //Remove duplicates, map in order
                for (final ReaderSection section : mSections) {
                    // For example, sections starting at [5 "B", 1 "A", 5 "C"] map to {1: A, 5: C}.
                    // This gives tabs A then C, and the returned list [C, A].
                    sectionsArray.put(section.startPage, section);
                }

                //Rebuild our sections and tabs in start page order
                final int sectionCount = sectionsArray.size();
                // The shared list is emptied before the tabs are cleared, then refilled in key
                // order.
                mSections.clear();
                mSectionTabs.removeAllTabs();

                ReaderSection readerSection;
                for (int i = 0; i < sectionCount; i++) {
                    readerSection = sectionsArray.get(sectionsArray.keyAt(i));
                    mSections.add(readerSection);

                    final TabLayout.Tab tab = mSectionTabs.newTab();
                    tab.setText(getTextForSectionTab(readerSection));

                    updateTab(tab);
                    mSectionTabs.addTab(tab);

                    sections.add(readerSection);
                }

                // Only the returned copy is reversed. mSections and the tabs stay in ascending
                // start-page order.
                Collections.reverse(sections);

                return sections;
            }
        }catch(Exception ex){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }

        return null;
    }

    /**
     * Centres the tab text and applies the default tab font. It does nothing when no font is
     * available or the tab view has no direct TextView child.
     */
    protected void updateTab(final TabLayout.Tab tab) {
        try {
            final Typeface tabFont = getDefaultTabTypeface();
            if (tabFont != null) {
                final TextView textView =  findTextViewForTab(tab.view);
                if(textView instanceof TextView){
                    textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                    textView.setTypeface(tabFont);
                }
            }
        }catch (Exception ex){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }
    }

    /**
     * Moves the tab strip to the section containing the page, but only when that tab is not
     * already selected. This avoids a redundant selection callback.
     */
    protected void updateTabs(final T page){
        //Try to update the tab, but do not cause another jump
        try {
            final TabLayout.Tab tab = findTabForPage(page);
            if (tab != null && !tab.isSelected()) {
                // Cleared before select so that onSectionTabSelected can tell this selection came
                // from code rather than a user tap. Nothing in this class sets it back to true.
                allowOnTabSelected = false;
                tab.select();
            }
        } catch (Exception ex) {
            ContentException parseException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            parseException.setInternalException(ex);
            ReaderManager.reportError(parseException);
        }
    }
}
