/*
 * The base for readers that show a PageCollection as page groups in a ViewPager. setupComponents
 * registers the fragment as an action observer, calls loadSettings and then loadCollection, which
 * uses a collection passed through the courier when isContentReady accepts it and otherwise asks
 * the content manager for the edition by guid. onContentsObtained creates the adapter through
 * createPagesAdapter or reuses it, hands it the groups, sends EDITION_OPENED once and applies a
 * pending page jump. Every page change, from a swipe, goToPage, goToIndex or an action, ends in
 * onPageChanged, which keeps the current index, group and page in step.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.reader.PagesAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.object.db.Converters;
import com.sollario.reader_sdk.fragment.BaseContentFragment;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.util.List;

/**
 * The reader of a collection of pages (arguments "edition_guid", "content_options", "page_num",
 * and the collection itself when it was passed through the courier): the collection is taken
 * as passed when it is ready, else loaded by its guid; its page groups are shown in the pager
 * (createPagesAdapter), the page in view is tracked, and the reader's actions (bookmarks, share,
 * going to a page) are handled.
 */
public abstract class PSReader<T extends PageCollection> extends BaseFragment implements IReader<T>, IActionListener {

    private static final String TAG = "PS_PSReader";

    protected String mEditionGuid;
    protected ContentOptions mContentOptions;
    protected T mPageCollection;
    protected PageGroups mPageGroups;
    protected ViewPager mViewPager;
    protected PagesAdapter mPagesAdapter;
    protected PageGroup mCurrentPageGroup;
    protected BaseReaderPage mCurrentPage;
    /** The page an article was opened from, to go back to. */
    public BaseReaderPage mPreviousPage;
    /**
     * -1 means no page has been shown yet; getCurrentPageIndex reports that as 0.
     */
    protected int mCurrentPageIndex = -1;
    /**
     * Set by trackEditionOpened, so a later reload does not send EDITION_OPENED again.
     */
    protected boolean alreadyTrackedOpening;
    /**
     * A page number waiting to be applied once contents exist; -1 means none, and it is cleared
     * after use.
     */
    protected int mPostLoadPageJumpNum = -1;
    protected String mPostLoadPageType;
    /**
     * True while onPageChanged moves the pager itself, so the page listener does not run
     * onPageChanged a second time.
     */
    private boolean mSettingPage;

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mEditionGuid = args.getString("edition_guid");
        mContentOptions = Converters.fromStringToContentOptions(args.getString("content_options"));
        // Only an argument that is present sets a jump; otherwise the field stays -1.
        if (args.containsKey("page_num")) mPostLoadPageJumpNum = args.getInt("page_num", -1);
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        mViewPager = root.findViewById(R.id.readerPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and other pager-driven selections arrive here and send PAGE_CHANGED.
                if (!mSettingPage) onPageChanged(position, true);
            }
        });
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Without a manager there is no observer, no settings read and no load.
        if (readerManager == null) return;
        readerManager.getActionManager().addObserver(this);
        readerManager.getActionManager().enableObserver(this);
        // Settings are read before the collection, so a subclass can use them once contents
        // arrive.
        loadSettings();
        loadCollection();
    }

    /**
     * The collection passed through the courier when it is ready, else the one of the database
     * (or the server) for the edition guid.
     */
    @SuppressWarnings("unchecked")
    protected void loadCollection() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // A passed collection is looked for only when the arguments carry a courier id.
        Object passed = getArguments() != null && getArguments().containsKey("arg_courier_id")
                ? readerManager.getCourierManager().obtainObjectFromBundle(getArguments()) : null;
        boolean ready = false;
        try {
            // The cast to T is unchecked; a collection of another PageCollection type can throw
            // ClassCastException once a subclass's isContentReady takes it as its own type, and it
            // is then loaded by guid instead.
            ready = passed instanceof PageCollection && isContentReady((T) passed);
        } catch (ClassCastException notTheReadersType) {
            // a collection of another type (an edition known only by its guid) is loaded below
        }
        if (ready) {
            onCollectionObtained((T) passed);
            return;
        }
        // When the arguments had no guid, the passed collection's guid is used for the fetch.
        if (mEditionGuid == null && passed instanceof PageCollection) mEditionGuid = ((PageCollection) passed).getEditionGuid();
        readerManager.getContentManager().getEdition(mEditionGuid, mContentOptions, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                // Deliveries that arrive while the fragment is not usable are dropped.
                if (!usable()) return;
                try {
                    onCollectionObtained((T) content);
                } catch (ClassCastException e) {
                    // A delivered collection of the wrong type is reported as INVALID_EDITION.
                    readerLoadFailure(new ContentException(ContentException.Reason.INVALID_EDITION, TAG, e));
                }
            }

            @Override
            public void failed(ContentException ex) {
                readerLoadFailure(ex);
            }
        });
    }

    /** Reads the reader's settings before the collection loads. */
    protected void loadSettings() {
    }

    /** Whether the collection has what the reader needs to show it. */
    protected boolean isContentReady(T collection) {
        // A null collection, null pages or an empty page list all count as not ready.
        return collection != null && collection.getPages() != null && !collection.getPages().isEmpty();
    }

    protected void onCollectionObtained(T collection) {
        // The base only stores the collection.
        mPageCollection = collection;
    }

    /** Hands the collection's sections to the listener (the base collection has none). */
    protected void obtainSections(T collection, IContentManager.IContentListListener<List<IContent>> listener) {
        // The listener gets null, since the base has no sections.
        if (listener != null) listener.deliverContent(null);
    }

    /** Shows the collection's page groups in the pager and goes to the page asked for. */
    protected void onContentsObtained(T collection) {
        // The collection is stored even when the view is not usable or the collection is null.
        mPageCollection = collection;
        if (!usable() || collection == null) return;
        mPageGroups = collection.getPageGroups();
        // When the collection has no groups, they are built from its flat page list.
        if (mPageGroups == null) mPageGroups = new PageGroups(collection.getPages());
        // The adapter is created once and reused on later loads.
        if (mPagesAdapter == null) mPagesAdapter = createPagesAdapter();
        mPagesAdapter.updateContents(false, mPageGroups, false);
        // The adapter is set only when it changes, so a reload keeps the pager's position.
        if (mViewPager.getAdapter() != mPagesAdapter) mViewPager.setAdapter(mPagesAdapter);
        if (!alreadyTrackedOpening) trackEditionOpened();
        // With page_num 7, the jump goes to that page and returns 7, so nothing else happens; with
        // no jump and no page shown yet, the pager's current item is reported with an action.
        if (doPostLoadPageJump() < 0 && mCurrentPageIndex < 0) onPageChanged(mViewPager.getCurrentItem(), true);
        mIsFirstLoad = false;
    }

    protected abstract PagesAdapter createPagesAdapter();

    /** Tells the others that the collection was opened (once). */
    protected void trackEditionOpened() {
        alreadyTrackedOpening = true;
        Action action = new Action(Action.ActionName.EDITION_OPENED, TAG);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    protected boolean hasContent() {
        return mPageGroups != null && !mPageGroups.isEmpty();
    }

    /**
     * Goes to the page asked for before the load (a page number); returns it, or -1 when none was
     * asked for.
     */
    protected int doPostLoadPageJump() {
        int jumpNum = getPostLoadPageJumpNum();
        // Without content the pending number is kept, so a later load can still apply it.
        if (!hasContent() || jumpNum < 0) return -1;
        // An index that getIndexForPnum gives outside the groups is ignored by goToIndex, but the
        // pending jump is still cleared below.
        goToIndex(mPageGroups.getIndexForPnum(jumpNum));
        clearPostLoadPageJumpNum();
        return jumpNum;
    }

    protected int getPostLoadPageJumpNum() {
        return mPostLoadPageJumpNum;
    }

    public void setPostLoadPageJumpNum(int postLoadPageJumpNum) {
        mPostLoadPageJumpNum = postLoadPageJumpNum;
    }

    public void setPostLoadPageJumpNum(int postLoadPageJumpNum, String pageType) {
        setPostLoadPageJumpNum(postLoadPageJumpNum);
        // The page type is stored alongside the number, and clearPostLoadPageJumpNum resets both.
        mPostLoadPageType = pageType;
    }

    protected void clearPostLoadPageJumpNum() {
        mPostLoadPageJumpNum = -1;
        mPostLoadPageType = null;
    }

    protected void readerLoadFailure(ContentException ex) {
        // The base only reports the error.
        ReaderManager.reportError(ex);
    }

    public void onContentException(ContentException ex) {
        // Errors handed in from outside are handled the same way as load failures.
        readerLoadFailure(ex);
    }

    /** The page group at the index came into view. */
    protected void onPageChanged(int pageIndex, boolean sendAction) {
        // An index outside the groups changes nothing, and no action is sent.
        if (!hasContent() || pageIndex < 0 || pageIndex >= mPageGroups.size()) return;
        mCurrentPageIndex = pageIndex;
        mCurrentPageGroup = mPageGroups.get(pageIndex);
        mCurrentPage = mCurrentPageGroup.getPage();
        if (mViewPager.getCurrentItem() != pageIndex) {
            // The flag is cleared in finally, so a failure in setCurrentItem cannot leave swipes
            // ignored.
            mSettingPage = true;
            try {
                mViewPager.setCurrentItem(pageIndex, false);
            } finally {
                mSettingPage = false;
            }
        }
        // Only a fragment the adapter has already created is told it was viewed.
        Fragment fragment = mPagesAdapter != null ? mPagesAdapter.getExistingFragment(pageIndex) : null;
        if (fragment instanceof BaseContentFragment) ((BaseContentFragment<?>) fragment).onPageViewed();
        if (sendAction) {
            Action action = new Action(Action.ActionName.PAGE_CHANGED, TAG);
            addPageParams(action, mCurrentPage);
            addDefaultParams(action);
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    public int getCurrentPageIndex() {
        // Before any page has been shown, 0 is reported.
        return mCurrentPageIndex < 0 ? 0 : mCurrentPageIndex;
    }

    public int getPageCount() {
        // Counts pages, not groups; with two-page spreads, 10 pages in 6 groups gives 10.
        return mPageCollection != null && mPageCollection.getPages() != null ? mPageCollection.getPages().size() : 0;
    }

    public T getPageCollection() {
        return mPageCollection;
    }

    public BaseReaderPage getCurrentPage() {
        return mCurrentPage;
    }

    public PageGroups getPageGroups() {
        return mPageGroups;
    }

    public void resetFirstLoad() {
        // mIsFirstLoad is cleared again at the end of onContentsObtained.
        mIsFirstLoad = true;
    }

    public void resetContents() {
        mPageGroups = null;
        mCurrentPageIndex = -1;
        // The adapter gets empty groups, so the pager shows nothing while the adapter itself is
        // kept.
        if (mPagesAdapter != null) mPagesAdapter.updateContents(false, new PageGroups(0), false);
    }

    public void goToIndex(int index) {
        // An index outside the groups is ignored.
        if (hasContent() && index >= 0 && index < mPageGroups.size()) onPageChanged(index, true);
    }

    @Override
    public void goToPage(int pageNum) {
        if (hasContent()) goToIndex(mPageGroups.getIndexForPnum(pageNum));
    }

    public void goToStartPage() {
        if (hasContent()) goToIndex(mPageGroups.getFirstPageIndex());
    }

    @Override
    public boolean isFitToWidth() {
        return mPagesAdapter != null && mPagesAdapter.getFitToWidth();
    }

    @Override
    public boolean isDualPageSpread() {
        return mPagesAdapter != null && mPagesAdapter.isDualPageSpread();
    }

    /** The collection's popups (articles), when the reader shows them. */
    public PageGroups getPopups() {
        // The base reader shows no popups.
        return null;
    }

    public void openPopupsList(BaseReaderPage article) {
    }

    /** Shows the page browser in the view of the id. */
    public void showPageBrowser(int targetId) {
    }

    /** Whether the reader keeps the config it was given. */
    public boolean savePSConfig() {
        return true;
    }

    /** A page of the collection changed (downloaded, bookmarked): the reader shows it. */
    public void updatePageContent(ReaderPage observedPage) {
        if (observedPage == null || !hasContent()) return;
        // setPage gives the index of the group that holds the page, or -1; only the group in view
        // is refreshed, and no action is sent.
        int index = mPageGroups.setPage(observedPage);
        if (index > -1 && index == mCurrentPageIndex) onPageChanged(index, false);
    }

    /** Adds the collection's guid to an action the reader sends. */
    protected void addDefaultParams(Action action) {
        // Without a collection, no guid is added.
        if (action == null || mPageCollection == null) return;
        action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
    }

    /** Adds the page's guid, number and type to an action. */
    protected void addPageParams(Action action, BaseReaderPage page) {
        if (action == null || page == null) return;
        action.addParam(Action.ActionParam.PAGE_GUID, page.getPageId());
        action.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        action.addParam(Action.ActionParam.PAGE_TYPE, page.getPageType());
    }

    @Override
    public boolean handleAction(Action action) {
        // Returning false for unusable states lets other observers handle the action.
        if (action == null || action.getName() == null || !usable()) return false;
        switch (action.getName()) {
            case ADD_BOOKMARK:
            case REMOVE_BOOKMARK:
                // Both names go to the same method; the action's name decides whether the page is
                // added or removed.
                bookmarkSavePageAction(action);
                return true;
            case SHARE_PAGE:
                doSharePage(mCurrentPage);
                return true;
            case GOTOPAGE:
                // A page number that is not an Integer leaves the action unconsumed.
                if (action.getParam(Action.ActionParam.PAGE_NUM) instanceof Integer) {
                    goToPage((Integer) action.getParam(Action.ActionParam.PAGE_NUM));
                    return true;
                }
                return false;
            case OPEN_FIRST_PAGE:
                goToStartPage();
                return true;
            default:
                return false;
        }
    }

    /** Adds or removes the page in view to or from the bookmarks. */
    protected void bookmarkSavePageAction(Action action) {
        if (mCurrentPage == null) return;
        // Adds when the action is ADD_BOOKMARK and removes otherwise, with no listener for the
        // result.
        ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(mCurrentPage, mPageCollection,
                action.getName() == Action.ActionName.ADD_BOOKMARK, null);
    }

    /**
     * Asks which page of the spread in view the action is for; a single page is acted on at once.
     */
    protected void promptForDoublePage(final T collection, final boolean hasBookmark, String message, final Action action) {
        if (mCurrentPageGroup == null || !usable()) return;
        final BaseReaderPage left = mCurrentPageGroup.getLeft();
        final BaseReaderPage right = mCurrentPageGroup.getRight();
        // A group with only one side acts on that page without a dialog; a group with neither side
        // does nothing.
        if (left == null || right == null) {
            BaseReaderPage page = left != null ? left : right;
            if (page != null) ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(page, collection, hasBookmark, null);
            return;
        }
        // The negative button means the left page and the positive button the right page.
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setNegativeButton(R.string.reader_dialog_selectPage_left, (d, w) ->
                        ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(left, collection, hasBookmark, null))
                .setPositiveButton(R.string.reader_dialog_selectPage_right, (d, w) ->
                        ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(right, collection, hasBookmark, null))
                .show();
    }

    /** Shares the page: its link, with the collection's name. */
    protected void doSharePage(BaseReaderPage page) {
        if (page == null || mPageCollection == null || !usable()) return;
        // The link is built from the page's edition guid and page number; the collection's name is
        // the title and its display name the description.
        Uri link = ReaderManagerInstance.getInstance().getEndpointManager().getShareLink(page.getEditionGuid(), page.getPageNum());
        ReaderManagerInstance.getInstance().getSharingManager().share(getActivity(), mPageCollection.getName(),
                mPageCollection.getDisplayName(), String.valueOf(link), mRootView);
    }

    protected String getShareDescription(SimpleContent<?> content) {
        // An empty string when there is no content or no display name.
        return content != null && !TextUtils.isEmpty(content.getDisplayName()) ? content.getDisplayName() : "";
    }

    protected String getShareLink(SimpleContent<?> content) {
        // Only http or https urls are returned; anything else gives null.
        return content != null && URLUtil.isNetworkUrl(content.getUrl()) ? content.getUrl() : null;
    }

    /** Shares a page with its image. */
    protected void share(Uri imageUri, String title, String description, String link, String imageName) {
        ReaderManagerInstance.getInstance().getSharingManager().share(getActivity(), title, description, link, imageName,
                imageUri, mRootView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (hasContent() && mPagesAdapter != null) {
            // The index is saved before the adapter update, then set back without animation.
            int index = mCurrentPageIndex;
            mPagesAdapter.updateContents(true, mPageGroups, false);
            if (index > -1) mViewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onDestroy() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Stops the destroyed fragment from receiving actions.
        if (readerManager != null && readerManager.getActionManager() != null) readerManager.getActionManager().removeObserver(this);
        super.onDestroy();
    }
}
