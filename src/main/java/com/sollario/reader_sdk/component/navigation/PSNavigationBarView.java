/*
 * Builds the reader's bar from a navigation bar config. The constructor's init inflates the layout
 * and finds the items container and keyline. setup clears the container, counts every area's items
 * into mWaitingCount, and for each area asks the edition state for state keys by position before
 * calling setupItems. setupItems picks a state for each item, skips null or hidden items, builds a
 * text, image or fallback view, adds it to the one shared container and sets its layout params.
 * Skipping or building an item lowers mWaitingCount by one. Subclasses change the layout, image
 * view type, fallback handling and params through the protected hooks.
 */
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.config.EditionState;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.List;

/**
 * The reader's navigation bar: the config's items in three areas, laid into the items container
 * of its layout (getLayout). Text items show their state's label, image items their state's
 * icon; other types go to handleUnexpectedType. A tap on an enabled item sends its action.
 */
public class PSNavigationBarView extends LinearLayout {

    /**
     * The areas of the bar.
     */
    public enum NavBar_Area {
        LEFT,
        MIDDLE,
        RIGHT
    }

    protected View mRootView;
    protected ViewGroup mItemsContainer;
    protected View mKeyline;
    protected ProgressBar mProgressBar;
    /** Items still to be laid out in the current setup. */
    protected int mWaitingCount;
    /**
     * Changed only by setLoaded, which also sets visibility.
     */
    private boolean mLoaded;

    public PSNavigationBarView(Context context) {
        super(context);
        // init runs from the constructor, so a subclass's init or getLayout override runs before
        // that subclass's own field initializers.
        init(context);
    }

    public PSNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected int getLayout() {
        return R.layout.ps_navigation_bar;
    }

    protected void init(Context context) {
        setOrientation(VERTICAL);
        // With this view as the root, inflate attaches the layout to the bar and returns the bar
        // itself, so mRootView is this view.
        mRootView = inflate(context, getLayout(), this);
        mItemsContainer = mRootView.findViewById(R.id.navigationBar_items);
        mKeyline = mRootView.findViewById(R.id.navigationBar_keyline);
    }

    public ViewGroup getItemsContainer() {
        return mItemsContainer;
    }

    public View getKeyline() {
        return mKeyline;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /** Marks the bar as set up: a loaded bar shows, one that is still loading stays hidden. */
    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        setVisibility(loaded ? VISIBLE : INVISIBLE);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void updateHeight(int height) {
        // Does nothing while the bar has no layout params. Setting them again is what makes the
        // new height trigger a layout pass.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void removeAllItems() {
        if (mItemsContainer != null) mItemsContainer.removeAllViews();
    }

    /**
     * Lays out a header config's items, left, middle then right.
     */
    public void setup(IConfigNavigationBar config) {
        setup(config, true);
    }

    /**
     * Lays out a config's items, left, middle then right, each area in the states the reader's
     * edition state holds for it.
     */
    public void setup(IConfigNavigationBar config, boolean isHeader) {
        // Clearing first keeps repeated calls from stacking views. A null config, or config with
        // no items, leaves the bar empty but still marks it loaded.
        removeAllItems();
        PSConfigNavigationBarItems items = config != null ? config.getItems() : null;
        if (items != null && mItemsContainer != null) {
            ReaderManager readerManager = ReaderManagerInstance.getInstance();
            // Without a reader manager or config manager, states stay null and each item falls
            // back to its own current or default state.
            EditionState editionState = readerManager != null && readerManager.getConfigManager() != null
                    ? readerManager.getConfigManager().getEditionState() : null;
            // For example, left 2, a null middle and right 3 give 2 + 0 + 3 = 5.
            mWaitingCount = size(items.left) + size(items.middle) + size(items.right);
            for (NavBar_Area area : new NavBar_Area[]{NavBar_Area.LEFT, NavBar_Area.MIDDLE, NavBar_Area.RIGHT}) {
                List<IConfigItem> list = area == NavBar_Area.LEFT ? items.left : area == NavBar_Area.MIDDLE ? items.middle : items.right;
                if (list == null) continue;
                // The whole items object goes in along with the area. The returned keys are
                // indexed by an item's position within that area's list, not across the bar.
                SparseArray<PSConfigItemState.ITEM_STATE> states = editionState != null ? editionState.setupNavBarStates(area, items, isHeader) : null;
                setupItems(mItemsContainer, states, list);
            }
        }
        // Runs even when nothing was laid out, so the bar always becomes visible after setup.
        setLoaded(true);
    }

    private static int size(List<?> list) {
        return list != null ? list.size() : 0;
    }

    /** Adds a view for each item into the container; the states override the items' own. */
    protected void setupItems(ViewGroup container, SparseArray<PSConfigItemState.ITEM_STATE> states, List<? extends IConfigItem> items) {
        for (int i = 0; i < items.size(); i++) {
            IConfigItem item = items.get(i);
            if (item == null) {
                mWaitingCount--;
                continue;
            }
            // SparseArray.get gives null for a position with no key, which leads to the fallbacks
            // below.
            PSConfigItemState.ITEM_STATE stateKey = states != null ? states.get(i) : null;
            PSConfigItemState state = stateKey != null ? item.getState(stateKey) : null;
            // Order of choice is the edition state's key, then the item's current state, then its
            // DEFAULT state. A key whose state the item lacks falls through the same way.
            if (state == null) state = item.getCurrentConfigItemState();
            if (state == null) state = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT);
            if (state != null && state.hidden) {
                mWaitingCount--;
                continue;
            }
            PSNavigationBarItemView view;
            try {
                // A non-text type still becomes a text item when its state has a label and no url.
                // For example, type "image" with label "Back" and url null is shown as text.
                if ("text".equals(item.getType()) || (state != null && state.url == null && state.label != null)) {
                    view = setupTextNaviItem(item, state);
                } else if ("image".equals(item.getType())) {
                    view = setupImageNaviItem(item, state, null);
                } else {
                    // A null type or any other string ends up here.
                    view = handleUnexpectedType(item, state, states, null);
                }
            } catch (Throwable t) {
                // A builder that throws is reported and the item is skipped; the other items still
                // get laid out.
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getClass().getSimpleName(), t));
                view = null;
            }
            if (view == null) continue;
            view.setParentView(container);
            // A view that already has a parent, such as a reused item from a subclass, is not
            // added again, since addView would throw IllegalStateException for it.
            if (view.getParent() == null) container.addView(view);
            // Params are set after the view is in the container, so an item's layout comes from
            // these hooks rather than from addView.
            setupNaviItemLayoutParams(view, item, state);
            setupNaviItemContentViewLayoutParams(view, item, state);
        }
    }

    protected PSNavigationBarItemView setupTextNaviItem(IConfigItem item, PSConfigItemState state) {
        PSNavigationBarItemTextView view = new PSNavigationBarItemTextView(getContext());
        if (state != null) {
            // A null label shows an empty text view.
            view.setText(state.label);
            view.updateTintColour(state);
        }
        setupClick(view, state);
        mWaitingCount--;
        return view;
    }

    protected PSNavigationBarItemView setupImageNaviItem(IConfigItem item, PSConfigItemState state, PSNavigationBarItemView existingItem) {
        // A subclass can pass a view to reuse; otherwise getImageViewForType builds a new one.
        PSNavigationBarItemView view = existingItem != null ? existingItem : getImageViewForType(item);
        if (state != null) {
            view.setUrl(state.url);
            // The url is loaded only when the content view is an ImageView and an image manager is
            // available; otherwise only setUrl records it.
            if (state.url != null && view.getContentView() instanceof android.widget.ImageView
                    && ReaderManagerInstance.getInstance() != null && ReaderManagerInstance.getInstance().getImageManager() != null) {
                ReaderManagerInstance.getInstance().getImageManager().loadImage((android.widget.ImageView) view.getContentView(), state.url);
            }
            // Only PSNavigationBarItemImageView gets tinted, so another view type from
            // getImageViewForType keeps its own colours.
            if (view instanceof PSNavigationBarItemImageView) ((PSNavigationBarItemImageView) view).updateTintColour(state);
        }
        setupClick(view, state);
        mWaitingCount--;
        return view;
    }

    private void setupClick(final PSNavigationBarItemView view, PSConfigItemState state) {
        // An item with no action gets no listener, and its enabled flag is not applied either.
        if (state == null || state.action == null) return;
        view.setAction(state.action);
        view.setEnabled(state.enabled);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderManager readerManager = ReaderManagerInstance.getInstance();
                // The action is read at tap time, so a later setAction changes what a tap sends.
                if (readerManager != null && view.getAction() != null) {
                    readerManager.getActionManager().notify(view.getAction());
                }
            }
        });
    }

    protected PSNavigationBarItemView getImageViewForType(IConfigItem item) {
        return new PSNavigationBarItemImageView(getContext());
    }

    /** An item of a type the bar doesn't know is shown as its label when it has one. */
    protected PSNavigationBarItemView handleUnexpectedType(IConfigItem item, PSConfigItemState state, SparseArray<PSConfigItemState.ITEM_STATE> states, PSNavigationBarItemView existingItem) {
        // Label-bearing states are shown as text, and setupTextNaviItem does the decrement, so it
        // is not repeated here.
        if (state != null && state.label != null) return setupTextNaviItem(item, state);
        mWaitingCount--;
        return null;
    }

    /** Whether an item's shown state differs from what the bar shows without a config change. */
    protected boolean checkUnhandledDisplayChange(IConfigItem item, PSConfigItemState state) {
        // This class reports no such changes; subclasses can override it.
        return false;
    }

    protected void setupNaviItemLayoutParams(PSNavigationBarItemView itemView, IConfigItem item, PSConfigItemState state) {
        // Width wraps the content and height fills the bar. Margins come from the state and stay 0
        // when it has none.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (state != null) {
            params.leftMargin = state.mMarginLeft;
            params.rightMargin = state.mMarginRight;
        }
        itemView.setLayoutParams(params);
    }

    /**
     * Empty hook that subclasses can use to size the content view.
     */
    protected void setupNaviItemContentViewLayoutParams(PSNavigationBarItemView itemView, IConfigItem item, PSConfigItemState state) {
    }

    /** The bar's own actions; it handles none itself. */
    protected boolean handleAction(Action action) {
        return false;
    }
}
