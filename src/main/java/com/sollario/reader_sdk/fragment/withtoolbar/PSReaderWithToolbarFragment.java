/*
 * Hosts a reader fragment inside a screen with configurable header and footer bars and a menu
 * drawer, and keeps those bars in step with reader actions. Arguments are read into the requested
 * edition, page and options. Views are bound, the screen registers as an action observer and the
 * bars and menu are laid out. After that, onViewCreated loads the reader fragment into a child
 * container. Loading records the reader in mReaderFragment and reports back through mLoadListener,
 * which refreshes the bars. handleAction and onBackPressed then drive bar state, overlays and
 * closing, reading mReaderFragment for the current page.
 */
package com.sollario.reader_sdk.fragment.withtoolbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.config.EditionState;
import com.sollario.reader_sdk.component.menu.PSMenuDrawer;
import com.sollario.reader_sdk.component.menu.PSMenuView;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericReaderSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.db.Converters;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.fragment.reader.PSReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A reader screen with the config's header and footer bars and its settings drawer: the reader
 * fragment of the content options (their fragment class) is loaded into the reader target for
 * the edition asked for (arguments "edition_guid", "content_options", "page_num"). The bars
 * follow the reader's pages (PAGE_CHANGED) and the item states actions change.
 */
public abstract class PSReaderWithToolbarFragment extends BaseFragment implements IActionListener {

    /**
     * Used as the source tag of every ContentException and Action this class creates.
     */
    protected static final String TAG = "PSReaderWithToolbar";

    /**
     * Set only by setReader after a load whose fragment implements IReader. It stays null before
     * the first load, so getCurrentPage returns null until then.
     */
    protected IReader mReaderFragment;
    protected ReaderEdition mCurrentEdition;
    protected PSNavigationBarView mHeaderNavBar;
    protected PSNavigationBarView mFooterNavBar;
    protected PSMenuDrawer mMenuDrawer;
    protected PSMenuView mMenuView;
    protected ContentOptions mInitialContentOptions;
    protected String mRequestedEditionGuid;
    protected String mRequestedArticleGuid;
    /**
     * -1 means no page was requested. loadContent overrides the options' pageNum only when this is
     * above -1.
     */
    protected int mRequestedPnum = -1;
    protected boolean isPageBrowserVisible;
    protected boolean mBackBtnInToolbar;
    /**
     * While true, every setupFooter call hides the footer right after laying it out, so the footer
     * stays GONE until showFooterNavBar is called.
     */
    protected boolean hideFooterOnSetup = true;
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * The container that loadContent replaces with the reader fragment. Subclasses may point it at
     * another container in their layout.
     */
    protected int readerFragmentTarget = R.id.reader_fragment_target;

    /** Told when the reader fragment is in place. */
    protected LoadingCallback mContentLoadCallback = new LoadingCallback() {
        @Override
        public void loaded(boolean updated) {
            onContentLoaded();
        }

        @Override
        public void failed(ContentException ex) {
            onContentException(ex);
        }
    };

    /**
     * Adapts the reader load result to mContentLoadCallback. A finished load is always reported
     * with updated set to false.
     */
    protected ReaderLoadListener mLoadListener = new ReaderLoadListener() {
        @Override
        public void loaded() {
            mContentLoadCallback.loaded(false);
        }

        @Override
        public void failed(ContentException ex) {
            mContentLoadCallback.failed(ex);
        }
    };

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        // With no arguments every request field keeps its default, and loadContent later returns
        // without loading.
        if (args == null) return;
        mRequestedEditionGuid = args.getString("edition_guid");
        // The "currentpageid" argument becomes the pageId of the options built in loadContent.
        mRequestedArticleGuid = args.getString("currentpageid");
        // A missing "page_num" yields -1, the same "no page" marker as the field default.
        mRequestedPnum = args.getInt("page_num", -1);
        mInitialContentOptions = Converters.fromStringToContentOptions(args.getString("content_options"));
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        mHeaderNavBar = root.findViewById(R.id.navigationBar_header);
        mFooterNavBar = root.findViewById(R.id.navigationBar_footer);
        mMenuDrawer = root.findViewById(R.id.reader_menuDrawer);
        mMenuView = root.findViewById(R.id.reader_menu);
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null) {
            // The observer is both added and enabled. onDestroy only disables it.
            readerManager.getActionManager().addObserver(this);
            readerManager.getActionManager().enableObserver(this);
        }
        // The bars and menu are laid out from the config as it stands now. refreshControls lays
        // the bars out again after each load and page change.
        setupHeader();
        setupFooter();
        setupMenu();
    }

    /** The edition is loaded once the screens' own setupComponents have made what the reader is given. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the views and components set up earlier exist before
        // the child fragment is committed into readerFragmentTarget.
        loadContent();
    }

    @Override
    public void onDestroy() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null) readerManager.getActionManager().disableObserver(this);
        super.onDestroy();
    }

    //region Config
    protected PSConfig getConfig() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        PSConfig config = readerManager != null ? readerManager.getConfigManager().getConfig() : null;
        // Falls back to an empty PSConfig when there is no manager or it has no config, so callers
        // of getConfig always get an object.
        return config != null ? config : new PSConfig();
    }

    protected IConfigNavigationBar getConfigHeaderNavBar() {
        return getConfig().getReader().getHeader();
    }

    protected IConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getReader().getFooter();
    }

    protected IConfigMenu getConfigMenu() {
        return getConfig().getReader().menu;
    }

    protected PSConfigGenericReaderSettings getConfigSettings() {
        return getConfig().getReader().getSettings();
    }

    public boolean savePSConfig() {
        return true;
    }
    //endregion

    //region Loading
    /** Loads the edition asked for in the arguments. */
    protected void loadContent() {
        // Without an edition id nothing is loaded and no listener is called.
        if (mRequestedEditionGuid == null) return;
        ReaderEdition edition = new ReaderEdition();
        edition.setId(mRequestedEditionGuid);
        ContentOptions options = new ContentOptions(mInitialContentOptions);
        // Request arguments take precedence over the passed options. For example, page_num 5 sets
        // pageNum to 5, while -1 leaves the options' own value.
        if (mRequestedPnum > -1) options.pageNum = mRequestedPnum;
        if (mRequestedArticleGuid != null) options.pageId = mRequestedArticleGuid;
        loadContent(edition, options, mLoadListener);
    }

    /**
     * Puts the options' reader fragment (the class manager's reader class when they name none)
     * for the edition into the reader target.
     */
    public void loadContent(ReaderEdition edition, ContentOptions options, ReaderLoadListener loadListener) {
        // Any Throwable here becomes a ContentException with reason EXCEPTION. That includes a
        // failed instantiation, a cast to Fragment, or the transaction.
        try {
            // Recorded before anything can fail, so it holds the new edition even when loading
            // throws.
            mCurrentEdition = edition;
            ContentOptions contentOptions = options != null ? options : new ContentOptions();
            Class<?> fragmentClass = contentOptions.fragmentClass != null ? contentOptions.fragmentClass
                    : ReaderManagerInstance.getInstance().getClassManager().getReaderClass();
            // newInstance needs an accessible no-argument constructor. A class that is not a
            // Fragment fails the cast and lands in the catch.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            Bundle args = new Bundle();
            if (edition != null) {
                args.putString("edition_guid", edition.getId());
                if (edition instanceof PageCollection) {
                    // Collections are also handed through the courier manager under the edition
                    // id, next to the plain "edition_guid" string.
                    ReaderManagerInstance.getInstance().getCourierManager().passObjectViaBundle(args, edition, edition.getId());
                }
            }
            args.putString("content_options", Converters.fromContentOptionsToString(contentOptions));
            // Only page numbers above 0 become a separate argument. The number still travels
            // inside "content_options" either way.
            if (contentOptions.pageNum > 0) args.putInt("page_num", contentOptions.pageNum);
            fragment.setArguments(args);
            // commitNow attaches the fragment synchronously, replacing any previous reader, so
            // setReader and the loaded callback see it in place.
            getChildFragmentManager().beginTransaction().replace(readerFragmentTarget, fragment).commitNow();
            // A fragment that is not an IReader leaves mReaderFragment pointing at the previous
            // reader, even though that reader was just replaced.
            if (fragment instanceof IReader) setReader((IReader) fragment);
            // With mLoadListener this leads to onContentLoaded, which reads the current page from
            // the reader that was just committed.
            if (loadListener != null) loadListener.loaded();
        } catch (Throwable t) {
            ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            if (loadListener != null) loadListener.failed(ex);
            else onContentException(ex);
        }
    }

    public <T extends PageCollection> void setReader(IReader<T> readerFragment) {
        mReaderFragment = readerFragment;
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // The manager is given the same reader, so other components can reach it through
        // ReaderManager.
        if (readerManager != null) readerManager.setReader(readerFragment);
    }

    protected void onContentLoaded() {
        // Passes no actions, so only the bars are laid out again and no item states change.
        refreshControls(getCurrentPage(), null, null);
    }

    protected void onContentException(ContentException ex) {
        ReaderManager.reportError(ex);
    }

    public BaseReaderPage getCurrentPage() {
        return mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
    }
    //endregion

    //region Bars and menu
    /** Lays both bars out anew. */
    protected void setupToolbar() {
        setupHeader();
        setupFooter();
    }

    protected void setupHeader() {
        setupHeaderNavBar(getConfigHeaderNavBar(), false, true);
    }

    protected void setupFooter() {
        setupFooterNavBar(getConfigFooterNavBar(), false, false, true, true);
        // Hidden again on every setup while hideFooterOnSetup is true, including the setupFooter
        // call made by each refreshControls.
        if (hideFooterOnSetup) hideFooterNavBar(false);
    }

    protected void setupHeaderNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean loadNavBar) {
        setupHeaderNavBar(config, hideWhileUpdating, false, loadNavBar, true);
    }

    protected void setupHeaderNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean usesTabs, boolean loadNavBar, boolean ignoreEmptyItems) {
        setupNavBar(mHeaderNavBar, config, true, hideWhileUpdating, loadNavBar);
    }

    protected void setupFooterNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean usesTabs, boolean loadNavBar, boolean ignoreEmptyItems) {
        setupNavBar(mFooterNavBar, config, false, hideWhileUpdating, loadNavBar);
    }

    private void setupNavBar(PSNavigationBarView bar, IConfigNavigationBar config, boolean isHeader, boolean hideWhileUpdating, boolean loadNavBar) {
        // A layout without the bar, or loadNavBar false, skips setup. hideWhileUpdating marks the
        // bar as not loaded before its setup runs.
        if (bar == null || !loadNavBar) return;
        if (hideWhileUpdating) bar.setLoaded(false);
        bar.setup(config, isHeader);
    }

    /** Lays the config's menu into the drawer. */
    protected void setupMenu() {
        if (mMenuView != null) mMenuView.setMenu(getConfigMenu());
    }

    protected void hideNavBar(boolean animated) {
        if (mHeaderNavBar != null) mHeaderNavBar.setVisibility(View.GONE);
    }

    protected void showNavBar() {
        if (mHeaderNavBar != null) mHeaderNavBar.setVisibility(View.VISIBLE);
    }

    protected void hideFooterNavBar(boolean animated) {
        if (mFooterNavBar != null) mFooterNavBar.setVisibility(View.GONE);
    }

    protected void showFooterNavBar() {
        if (mFooterNavBar != null) mFooterNavBar.setVisibility(View.VISIBLE);
    }

    /** Lays the bars out anew for the page, then applies the item states given. */
    protected void refreshControls(BaseReaderPage page, List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        // Item states are applied only when both lists are non-null. In that case the bars are
        // laid out twice: here and again in onStateChanged.
        if (!usable()) return;
        setupHeader();
        setupFooter();
        if (actions != null && states != null) onStateChanged(actions, states);
    }

    /**
     * Puts the items of both bars that send each action into the state given beside it (in the
     * reader's edition state), and lays the bars out anew.
     */
    protected void onStateChanged(List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        EditionState editionState = readerManager != null ? readerManager.getConfigManager().getEditionState() : null;
        IConfigNavigationBar header = getConfigHeaderNavBar();
        IConfigNavigationBar footer = getConfigFooterNavBar();
        // Pairs actions[i] with states[i] and stops at the shorter list. With two actions and one
        // state, only the first action is updated. Without an edition state nothing is updated,
        // but the bars are still laid out.
        for (int i = 0; editionState != null && i < actions.size() && i < states.size(); i++) {
            // The trailing flag is true for header items and false for footer items.
            if (header != null) editionState.updateNavBarStates(actions.get(i), states.get(i), header.getItems(), true);
            if (footer != null) editionState.updateNavBarStates(actions.get(i), states.get(i), footer.getItems(), false);
        }
        setupHeaderNavBar(header, false, true);
        // Calls setupFooterNavBar directly instead of setupFooter, so hideFooterOnSetup is not
        // applied at this point.
        setupFooterNavBar(footer, false, false, true, true);
    }

    /** The bookmark item's state for a page that came into view (from IS_BOOKMARKED_STATE). */
    protected ActionStateHolder createPageChangedActions(Action action, HashMap<Action.ActionParam, Object> params) {
        ActionStateHolder holder = new ActionStateHolder();
        holder.mActions = new ArrayList<>();
        holder.mStates = new ArrayList<>();
        // Only a Boolean TRUE gives ACTIVE. Null params, a missing entry or any other value give
        // DEFAULT.
        Object bookmarked = params != null ? params.get(Action.ActionParam.IS_BOOKMARKED) : null;
        // The holder always carries exactly one pair: ADD_BOOKMARK with the page's bookmark state.
        holder.mActions.add(new Action(Action.ActionName.ADD_BOOKMARK, TAG));
        holder.mStates.add(Boolean.TRUE.equals(bookmarked) ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
        return holder;
    }
    //endregion

    /** Opens a fragment (by class name) with its arguments in the popup container activity. */
    protected void loadFragmentHolder(Activity activity, String className, String title, Bundle args) {
        try {
            ContentOptions options = new ContentOptions();
            // An unknown class name throws here and is reported through onContentException instead
            // of starting the activity.
            options.fragmentClass = Class.forName(className);
            Intent intent = new Intent(activity, PSPopupContainerActivity.class);
            if (args != null) intent.putExtras(args);
            // Title and options are put after the caller's extras, so they override any "title" or
            // "content_options" key in args.
            intent.putExtra("title", title);
            intent.putExtra("content_options", Converters.fromContentOptionsToString(options));
            activity.startActivity(intent);
        } catch (Throwable t) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /** A page change lays the bars out for the new page; Pages opens the reader's page browser; Text size its slider; closing the reader ends the screen. */
    @Override
    public boolean handleAction(Action action) {
        // Returns true only for CLOSE_READER. Every other action, and any action arriving when the
        // screen is unusable, returns false.
        if (action == null || action.getName() == null || !usable()) return false;
        switch (action.getName()) {
            case PAGE_CHANGED:
                ActionStateHolder holder = createPageChangedActions(action, action.getParams());
                // The holder's lists pass to refreshControls, which applies the bookmark state
                // after laying out the bars for the new page.
                refreshControls(getCurrentPage(), holder != null ? holder.mActions : null, holder != null ? holder.mStates : null);
                break;
            case OPEN_CUSTOM_VIEW:
                // the bars' Pages item: the reader's page browser over the reader
                if ("PageBrowser".equals(action.getParam(Action.ActionParam.CUSTOM_VIEW)) && mReaderFragment instanceof PSReader) {
                    // Set only when the reader is a PSReader. onBackPressed clears it when it pops
                    // the child back stack.
                    isPageBrowserVisible = true;
                    ((PSReader<?>) mReaderFragment).showPageBrowser(R.id.pageBrowser_container);
                }
                break;
            case FONT_ADJUSTER:
                // the bars' Text size item: the text size slider over the reader
                View adjuster = getView().findViewById(R.id.reader_fontAdjuster);
                // The slider is shown only if the layout holds a FontAdjusterView under that id.
                if (adjuster instanceof FontAdjusterView) ((FontAdjusterView) adjuster).showView();
                break;
            case CLOSE_READER:
                // Ends the hosting activity and reports the action as handled.
                getActivity().finish();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Back closes the settings drawer first (after going back inside its menu), then what was
     * stacked over the reader (browsers, popovers), then the screen.
     */
    public void onBackPressed() {
        if (!usable()) return;
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen()) {
            // A true result from the menu view means it went back inside its own menu. The drawer
            // then stays open, and only a false result closes it.
            if (mMenuView == null || !mMenuView.onBackPressed()) mMenuDrawer.closeDrawer();
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Pops one child back stack entry and clears isPageBrowserVisible, whatever that entry
            // was.
            fm.popBackStack();
            isPageBrowserVisible = false;
        } else {
            // With nothing stacked over the reader, back finishes the hosting activity.
            getActivity().finish();
        }
    }
}
