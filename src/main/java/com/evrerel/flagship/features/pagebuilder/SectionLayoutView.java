/*
 * Hosts a page-builder section screen: a vertical container of dismissible popups stacked above a
 * RecyclerView whose cells are laid out by SectionLayoutAdapter and SectionLayoutManager. Three
 * subjects (the page layout from update(), the screen size from updateScreenSize() and the
 * recycler's measured size from onMeasure()) are merged with combineLatest, so the adapter gets no
 * model until all three have emitted at least once, and afterwards only when the layout or the
 * width changes. Cell view holders reach the outside world only through the Environment, which
 * reads this view's listeners, loaders and flags at call time, so setters may be called after
 * cells are bound. Adapter state and night mode go through SavedState, and restoring re-emits the
 * saved layout into the same pipeline.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker;
import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BreakingNewsItemPageBuilder;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderExtKt;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.wapocontent.ILoader;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.subjects.PublishSubject;

public class SectionLayoutView extends LinearLayout implements ReadIndicator {
    private static final long DEFAULT_TRANSITION_DURATION = 0x12cL;

    /**
     * Contract between this view and the adapter it creates; updateModel receives a layout-manager
     * saved state only when the incoming layout equals the one already shown, and null otherwise.
     */
    public abstract static class Adapter extends RecyclerView.Adapter<VH> {

        public abstract List<CellInfo> getAllItems();

        public abstract boolean getMaxHeight();

        protected abstract PageBuilderAPIResponse getLayout();

        abstract int getHeight();

        public abstract Bundle getState();

        abstract int getWidth();

        public abstract boolean isBuildingPage();

        public abstract void restoreState(Bundle bundle);

        abstract void setHeight(int height);

        protected abstract void setItems(List<CellInfo> items);

        protected abstract void setLayout(PageBuilderAPIResponse layout);

        abstract void setWidth(int width);

        public abstract void updateModel(PageBuilderAPIResponse payload, ScreenSize screenSize, int width, int height, boolean isPhone, SectionLayoutManager.SavedState state);
    }

    /**
     * One placed cell: its id, view type, item data and the rectangle it occupies, where width and
     * height are derived from the edges, e.g. left 0 and right 540 give getWidth() 540.
     */
    public static class CellInfo implements Serializable {
        public boolean alignWithParentBottom;
        public boolean alignWithParentTop;
        private final String id;
        private final Item data;
        private final int type;
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;

        public CellInfo(String id, int type, Item data, int left, int top, int right, int bottom) {
            this.id = id;
            this.type = type;
            this.data = data;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getBottom() {
            return bottom;
        }

        public Item getData() {
            return data;
        }

        public int getHeight() {
            return bottom - top;
        }

        public String getId() {
            return id;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return right - left;
        }

        public String toString() {
            return String.format(Locale.US, "rect: (%d, %d, %d, %d), type: %d, id: %s", left, top, right, bottom, type, id);
        }
    }

    /**
     * Used when configure() is given no factory, so every ad slot becomes an empty placeholder
     * view instead of a real ad.
     */
    private static class DefaultAdViewFactory implements AdViewFactory {

        private AdView getEmptyView(ViewGroup parent) {
            return new EmptyAdView(parent.getContext());
        }

        public AdView getAdBigBoxVew(ViewGroup parent) {
            return getEmptyView(parent);
        }

        public AdView getAdStoryListView(ViewGroup parent) {
            return getEmptyView(parent);
        }
    }

    /**
     * Bridges cell view holders to this view's state; each getter reads the outer field when
     * called, so values set later by configure() or the setters are seen, and each callback is
     * dropped when its listener is null.
     */
    private class DefaultEnvironment implements Environment {
        private HeadlinesIcon headlinesIconProvider;

        private DefaultEnvironment() {
            this.headlinesIconProvider = new HeadlinesIconProvider();
        }

        public AdViewFactory getAdViewFactory() {
            return SectionLayoutView.this.adViewFactory;
        }

        public HeadlinesIcon getHeadlinesIconProvider() {
            return this.headlinesIconProvider;
        }

        public AnimatedImageLoader getImageLoader() {
            return SectionLayoutView.this.imageLoader;
        }

        public String getLiveBlogServiceURL() {
            return SectionLayoutView.this.liveBlogSvcUrl;
        }

        public ILoader getLoader() {
            return SectionLayoutView.this.loader;
        }

        public SectionLayoutView getRootView() {
            return SectionLayoutView.this;
        }

        public SectionsTracker getTracker() {
            // Looks the tracker up from the current context on every call rather than caching it.
            return SectionTrackerFactory.get(SectionLayoutView.this.getContext());
        }

        /**
         * With no save listener every article reports as not saved.
         */
        public boolean isArticleSaved(String articleId) {
            if (SectionLayoutView.this.saveClickedListener != null) {
                return SectionLayoutView.this.saveClickedListener.isArticleSaved(articleId);
            }
            return false;
        }

        public boolean isNightModeEnabled() {
            return SectionLayoutView.this.nightModeEnabled;
        }

        public boolean isPhone() {
            return SectionLayoutView.this.isPhone;
        }

        public void onArticleClicked(String url, LinkType linkType, String offlineUrl, LinkType offlineLinkType, String itemId, boolean isCustomTabRequest) {
            if (SectionLayoutView.this.articleClickListener != null) {
                SectionLayoutView.this.articleClickListener.onArticleClicked(url, linkType, offlineUrl, offlineLinkType, itemId, isCustomTabRequest);
            }
        }

        public void onBreakingNewsClicked(Item item, String link) {
            if (SectionLayoutView.this.breakingNewsClickedListener != null) {
                SectionLayoutView.this.breakingNewsClickedListener.onBreakingNewsClicked(item, link);
            }
        }

        public void onLabelClicked(String link, String text) {
            if (SectionLayoutView.this.labelClickListener != null) {
                OnLabelClickListener listener = SectionLayoutView.this.labelClickListener;
                // An empty link falls back to the label text, e.g. link "" with text "Politics"
                // passes "Politics" to the listener.
                String selection = TextUtils.isEmpty(link) ? text : link;
                listener.onLabelClicked(selection);
            }
        }

        public void onLiveBlogClicked(String url) {
            if (SectionLayoutView.this.liveBlogClickListener != null) {
                SectionLayoutView.this.liveBlogClickListener.onLiveBlogClicked(url);
            }
        }

        public void onLiveVideoClicked(Item item, String url) {
            if (SectionLayoutView.this.liveVideoClickedListener != null) {
                SectionLayoutView.this.liveVideoClickedListener.onLiveVideoClicked(item, url);
            }
        }

        /**
         * Removes the popup's view first, then records it as shown so the next update() skips it,
         * then notifies the listener; the id lookup relies on itemIdGenerator having been built by
         * update().
         */
        public void onPopupClicked(Item item) {
            SectionLayoutView.this.removePopupView(item);
            if (SectionLayoutView.this.popupTracker != null) {
                SectionLayoutView.this.popupTracker.setPopupShown(itemIdGenerator.getLayout(), itemIdGenerator.getItemId(item));
            }
            if (SectionLayoutView.this.popupCloseClickListener != null) {
                SectionLayoutView.this.popupCloseClickListener.onPopupCloseClicked(item);
            }
        }

        public void onSaveClicked(String url) {
            if (SectionLayoutView.this.saveClickedListener != null) {
                SectionLayoutView.this.saveClickedListener.onSaveClicked(url);
            }
        }

        public void onWebClicked(String url) {
            // Only opens the page when the hosting context is a SectionActivity; any other context
            // ignores the click.
            if (SectionLayoutView.this.getContext() instanceof SectionActivity) {
                ((SectionActivity) SectionLayoutView.this.getContext()).openWeb(url);
            }
        }

    }

    /**
     * Placeholder ad with no content; binding, unbinding and listener registration do nothing.
     */
    private static class EmptyAdView extends View implements AdView {
        public EmptyAdView(Context context) {
            super(context);
        }

        public void bind(BaseFeatureItem item, boolean isTopNewsStory, boolean topNewsStoryEnabled, boolean showSaveLater) {

        }

        public View getView() {
            return this;
        }

        public void setAdViewListener(AdViewListener listener) {

        }

        public void unbind() {

        }
    }

    /**
     * Default tracker that reports nothing as shown and remembers nothing, so every popup is added
     * again on each update().
     */
    public static class EmptyPopupTracker implements PopupTracker {
        public boolean isPopupShown(PageBuilderAPIResponse layout, String id) {
            return false;
        }

        public void setPopupShown(PageBuilderAPIResponse layout, String id) {

        }
    }

    /**
     * Everything a cell needs from its host: services, flags and click callbacks;
     * DefaultEnvironment is the implementation wired into the adapter.
     */
    public interface Environment {

        AdViewFactory getAdViewFactory();

        HeadlinesIcon getHeadlinesIconProvider();

        AnimatedImageLoader getImageLoader();

        String getLiveBlogServiceURL();

        ILoader getLoader();

        SectionLayoutView getRootView();

        SectionsTracker getTracker();

        boolean isArticleSaved(String url);

        boolean isNightModeEnabled();

        boolean isPhone();

        void onArticleClicked(String url, LinkType linkType, String offlineUrl, LinkType offlineLinkType, String itemId, boolean isCustomTabRequest);

        void onBreakingNewsClicked(Item item, String url);

        void onLabelClicked(String link, String text);

        void onLiveBlogClicked(String url);

        void onLiveVideoClicked(Item item, String url);

        void onPopupClicked(Item item);

        void onSaveClicked(String url);

        void onWebClicked(String url);
    }

    public interface OnArticleClickedListener {
        void onArticleClicked(String url, LinkType linkType, String offlineUrl, LinkType offlineLinkType, String itemId, boolean isCustomTabRequest);
    }

    public interface OnBreakingNewsClickedListener {
        void onBreakingNewsClicked(Item item, String url);
    }

    /**
     * Receives a single string: the label's link, or its text when the link is empty.
     */
    public interface OnLabelClickListener {
        void onLabelClicked(String link);
    }

    public interface OnLiveBlogClickListener {
        void onLiveBlogClicked(String url);
    }

    public interface OnLiveVideoClickedListener {
        void onLiveVideoClicked(Item item, String url);
    }

    /**
     * Also answers whether an article is saved, which cells query through the Environment to draw
     * their save state.
     */
    public interface OnSaveClickedListener {
        boolean isArticleSaved(String url);

        void onSaveClicked(String url);
    }

    public interface PopupCloseClickListener {
        void onPopupCloseClicked(Item item);
    }

    /**
     * Snapshot of one combined emission: the layout, screen size and the recycler's measured width
     * and height.
     */
    private static class Trio {
        public final PageBuilderAPIResponse layout;
        public final ScreenSize screenSize;
        public final int width;
        public final int height;

        private Trio(PageBuilderAPIResponse layout, ScreenSize screenSize, int width, int height) {
            this.layout = layout;
            this.screenSize = screenSize;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Base holder for cells; the adapter sets the environment and init flag, and subclasses
     * override bind(Item, int) and unbind().
     */
    public static class VH extends RecyclerView.ViewHolder {
        protected int availableWidth;
        protected CellInfo cellInfo;
        private Environment environment;
        /**
         * Volatile so a value written on one thread is seen by reads on another.
         */
        private volatile boolean inInitState;

        protected VH(View itemView) {
            super(itemView);
        }

        /**
         * Stores the cell before delegating so subclasses can read cellInfo inside their own bind.
         */
        final void bind(CellInfo cellInfo, int width) {
            this.cellInfo = cellInfo;
            bind(cellInfo.getData(), width);
        }

        protected void bind(Item item, int width) {
        }

        protected Environment getEnvironment() {
            return this.environment;
        }

        protected final boolean isInInitState() {
            return this.inInitState;
        }

        public void setAvailableWidth(int width) {
            this.availableWidth = width;
        }

        final void setEnvironment(Environment environment) {
            this.environment = environment;
        }

        final void setInInitState(boolean needsInit) {
            this.inInitState = needsInit;
        }

        protected void unbind() {
        }
    }

    public interface WebClickListener {
        void onWebClicked(String url);
    }

    /**
     * Supplies a headline icon only for the subscriber-only source; any other or empty source
     * yields null.
     */
    private static class HeadlinesIconProvider implements HeadlinesIcon {
        private HeadlinesIconProvider() {
        }

        private Drawable getIcon(Context context, HeadlinesIconType type, float density) {
            Drawable icon = null;
            if (type == HeadlinesIconType.SUBSCRIBER_ONLY) {
                icon = context.getResources().getDrawable(com.evrerel.view.R.drawable.subscriber_only_icon, null);
                // Scales the intrinsic size by density, e.g. a 24x24 drawable at density 2.0 gets
                // bounds 48x48.
                icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * density), (int) (icon.getIntrinsicHeight() * density));
            }
            return icon;
        }

        public Drawable getIcon(Context context, String source, float density) {
            Drawable icon = null;
            if (TextUtils.isEmpty(source)) {
                return icon;
            }
            // Matches the source against a localized string resource, so the comparison follows
            // the device language.
            if (source.equals(context.getString(com.lorvalor.android.sections.R.string.subscriber_only))) {
                return getIcon(context, HeadlinesIconType.SUBSCRIBER_ONLY, density);
            }
            return icon;
        }
    }

    /**
     * Parcels the superclass state, the adapter's bundle and the night-mode flag; the read order
     * in the parcel constructor must match writeToParcel exactly.
     */
    public static class SavedState implements Parcelable {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public final Bundle adapterState;
        public final boolean nightModeEnabled;
        public final Parcelable parentStates;

        private SavedState(Parcel in) {
            // Uses the RecyclerView class loader so nested recycler and layout-manager state can
            // be unparceled.
            ClassLoader loader = RecyclerView.SavedState.class.getClassLoader();
            this.parentStates = in.readParcelable(loader);
            this.adapterState = in.readBundle(loader);
            // The boolean travels as an int, 1 for true and 0 for false.
            this.nightModeEnabled = in.readInt() != 0;
        }

        public SavedState(Parcelable parentStates, Bundle adapterState, boolean nightMode) {
            this.parentStates = parentStates;
            this.adapterState = adapterState;
            this.nightModeEnabled = nightMode;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.parentStates, flags);
            dest.writeBundle(this.adapterState);
            dest.writeInt(this.nightModeEnabled ? 1 : 0);
        }
    }

    /**
     * Shared bar state fetched from the context's ViewModelStore; ViewModelProvider returns the
     * same instance for the same owner, so the repeated lookups across the constructor chain all
     * yield one object.
     */
    private TrendingBarViewModel trendingBarViewModel;

    private final SectionLayoutAdapter adapter;
    private AdViewFactory adViewFactory;
    private OnArticleClickedListener articleClickListener;
    private OnBreakingNewsClickedListener breakingNewsClickedListener;
    /**
     * Field initializer runs before the constructor body, so the environment exists when
     * createAdapter() passes it on.
     */
    private Environment environment = new DefaultEnvironment();
    private AnimatedImageLoader imageLoader;
    private ItemIdGenerator itemIdGenerator;
    private boolean isPhone = false;
    private OnLabelClickListener labelClickListener;
    private OnLiveBlogClickListener liveBlogClickListener;
    private String liveBlogSvcUrl;
    private OnLiveVideoClickedListener liveVideoClickedListener;
    private ILoader loader;
    private boolean nightModeEnabled;
    private PopupCloseClickListener popupCloseClickListener;
    /**
     * Replaced only by a non-null tracker in setPopupTracker().
     */
    private PopupTracker popupTracker = new EmptyPopupTracker();

    private final LinearLayout popupContainer;
    private OnSaveClickedListener saveClickedListener;
    private Fragment _activityContext;
    private final RecyclerView recycler;

    private boolean hasScrolled = false;
    /**
     * Remembers whether the list was at the top after the previous scroll event, so the trending
     * bar is toggled only on transitions.
     */
    boolean isRecyclerAtTop = true;
    /**
     * The three inputs of the combined model pipeline; PublishSubject drops values sent before
     * subscription, which is why the pipeline is subscribed inside the constructor.
     */
    private final PublishSubject<PageBuilderAPIResponse> modelData = PublishSubject.create();
    private final PublishSubject<Pair<Integer,Integer>> widthUpdates = PublishSubject.create();
    private final PublishSubject<ScreenSize> screenSize = PublishSubject.create();

    public SectionLayoutView(Context context) {
        this(context, null);
        // The context must be a ViewModelStoreOwner, otherwise this cast throws
        // ClassCastException.
        this.trendingBarViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(TrendingBarViewModel.class);

    }

    public SectionLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.trendingBarViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(TrendingBarViewModel.class);
    }

    /**
     * Builds the view tree in a fixed order: popup container first so it sits above the list, then
     * the recycler, then the adapter (which needs the recycler), then the layout manager and
     * listeners, and last the model pipeline.
     */
    public SectionLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.trendingBarViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(TrendingBarViewModel.class);

        // CHANGING makes siblings animate when the popup container grows or shrinks. It is enabled
        // only if the attributes gave this view a transition.
        if (getLayoutTransition() != null) {
            getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
        setOrientation(VERTICAL);
        setWeightSum(1.0f);
        this.popupContainer = new LinearLayout(context);
        this.popupContainer.setOrientation(LinearLayout.VERTICAL);
        // Wraps its content so it takes no space when no popups are present, leaving the
        // match-parent recycler the rest of the height.
        this.popupContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Gives the popup container its own transition so adding or removing a popup animates
        // inside it.
        this.popupContainer.setLayoutTransition(new LayoutTransition());
        addView(this.popupContainer);
        this.recycler = new RecyclerView(context);
        this.recycler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.recycler.setSaveEnabled(true);
        // A fixed id lets the framework save and restore the recycler's own state.
        this.recycler.setId(com.lorvalor.android.sections.R.id.section_layout_recycler);
        addView(this.recycler);
        // createAdapter() runs from the constructor, so an override cannot depend on fields of its
        // own subclass, which are not yet initialized.
        this.adapter = createAdapter();
        this.recycler.setAdapter(this.adapter);
        // The dimension passed here is the bottom stub height read from resources.
        final SectionLayoutManager layoutManager = new SectionLayoutManager(this.recycler, context.getResources().getDimensionPixelOffset(com.evrerel.view.R.dimen.bottom_stub_height));
        this.recycler.setLayoutManager(layoutManager);
        // Shows the trending bar initially, matching isRecyclerAtTop starting as true.
        trendingBarViewModel.hideTrendingBar(false);
        this.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recycler.getContext().getApplicationContext();
                }
            };

            @Override
            public synchronized void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reports the first scroll state change once per view instance; hasScrolled is not
                // reset anywhere in this class.
                if (!hasScrolled) {
                    environment.getTracker().trackSectionStartedScrolling();
                    hasScrolled = true;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Show the trending bar only while the list is scrolled to the top
                if (!isRecyclerAtTop && layoutManager.isAtTop()) {
                    trendingBarViewModel.hideTrendingBar(false);
                } else if (isRecyclerAtTop && !layoutManager.isAtTop()) {
                    trendingBarViewModel.hideTrendingBar(true);
                }
                isRecyclerAtTop = layoutManager.isAtTop();
            }
        });
        this.recycler.onScrolled(0, 0);
        // combineLatest waits until layout, screen size and measured size have each emitted once,
        // then emits on every new value of any of them; the two size streams drop repeats first.
        Observable.combineLatest(
                modelData,
                screenSize.distinctUntilChanged(),
                widthUpdates.distinctUntilChanged(),
                new Func3<PageBuilderAPIResponse, ScreenSize, Pair<Integer,Integer>, Trio>() {
                    @Override
                    public Trio call(PageBuilderAPIResponse layout, ScreenSize screenSize, Pair<Integer,Integer> sizes) {
                        return new Trio(layout, screenSize, sizes.first, sizes.second);
                    }
                }
        ).filter(new Func1<Trio, Boolean>() {
            @Override
            public Boolean call(Trio trio) {
                // Passes only if the layout differs from what the adapter holds or the width
                // changed; a height-only change with the same layout is dropped, and because
                // equalsInternal treats null as unequal the first layout always passes.
                return !equalsInternal(trio.layout, adapter.getLayout()) || trio.width != adapter.getWidth();
            }
        }).subscribe(new Action1<Trio>() {
            @Override
            public void call(Trio trio) {
                SectionLayoutManager.SavedState state = null;
                // Same layout means only the width changed, e.g. a rotation from 1080 to 1920
                // pixels, so the current layout-manager state is carried over to keep the scroll
                // position; a new layout starts from null.
                if (equalsInternal(trio.layout, adapter.getLayout())) {
                    state = layoutManager.getSavedState();
                }
                adapter.updateModel(trio.layout, trio.screenSize, trio.width, trio.height, isPhone, state);
            }
        });
    }

    /**
     * Null-tolerant equality where null on either side counts as different, never as equal.
     */
    private Boolean equalsInternal(Object left, Object right) {
        return left != null && right != null && left.equals(right);
    }

    /**
     * Builds an animator that collapses the popup container vertically to zero scale; the caller
     * must start it.
     */
    private Animator getAnimator() {
        return ObjectAnimator.ofFloat(this.popupContainer, "scaleY", 0.0f);
    }

    private View makePopupView(Feature item) {
        return this.adapter.makePopupView(item);
    }

    private void removePopupView(Item item) {
        // Dismissing a breaking-news popup also tells the trending bar view model to hide the
        // breaking bar.
        if (item instanceof BreakingNewsItemPageBuilder) {
            trendingBarViewModel.postBreakingBarVisibility(false);
        }
        int N = this.popupContainer.getChildCount();
        for (int i = 0; i < N; i++) {
            View child = this.popupContainer.getChildAt(i);
            // Popup views are tagged with their Feature in update(), so equality against the tag
            // finds the matching view; only the first match is removed.
            if (item.equals(child.getTag())) {
                if (getLayoutTransition() != null) {
                    // Sets the transition duration on this view's own transition, not the popup
                    // container's: 300 ms when the removed popup is the last child, 1200 ms
                    // otherwise.
                    getLayoutTransition().setDuration(i == N - 1 ? 300 : 1200);
                }
                this.popupContainer.removeView(child);
                return;
            }
        }
    }

    /**
     * Supplies the services cells pull through the Environment; call it before cells bind, since
     * the environment returns whatever these fields hold at that moment.
     */
    public void configure(ILoader loader, AnimatedImageLoader imageLoader, String liveBlogSvcUrl, AdViewFactory adViewFactory) {
        this.imageLoader = imageLoader;
        this.liveBlogSvcUrl = liveBlogSvcUrl;
        this.loader = loader;
        this.adViewFactory = adViewFactory == null ? new DefaultAdViewFactory() : adViewFactory;
    }

    protected SectionLayoutAdapter createAdapter() {
        return new SectionLayoutAdapter(this.recycler, this.environment);
    }

    public ViewGroup getPopupContainer() {
        return this.popupContainer;
    }

    public PopupTracker getPopupTracker() {
        return this.popupTracker;
    }

    public boolean isNightModeEnabled() {
        return this.nightModeEnabled;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sends the recycler's measured width and height after the superclass has measured
        // children; identical pairs from repeated passes are filtered out downstream.
        this.widthUpdates.onNext(new Pair<>(this.recycler.getMeasuredWidth(), recycler.getMeasuredHeight()));
    }

    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            // Restores the superclass first, then the adapter, then re-emits the adapter's layout
            // so the pipeline reruns once a differing width arrives.
            super.onRestoreInstanceState(savedState.parentStates);
            this.adapter.restoreState(savedState.adapterState);
            if (this.adapter.getLayout() != null) {
                modelData.onNext(this.adapter.getLayout());
            }
            // Applied last; it triggers a full refresh only if the restored flag differs from the
            // current one.
            setNightModeEnabled(savedState.nightModeEnabled);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), this.adapter.getState(), this.nightModeEnabled);
    }

    @Override
    public void readArticle(String objectId) {
        // Refreshes every cell regardless of which article was read, so read indicators redraw
        // from their current status.
        adapter.notifyDataSetChanged();
    }

    /**
     * Releases the adapter's cached views and detaches it; the recycler shows nothing afterwards,
     * since no adapter is set again in this class.
     */
    public void recycleViews() {
        this.adapter.releaseViewCacheExtensions();
        this.recycler.setAdapter(null);
    }

    public void scrollTo(int y) {
        this.recycler.scrollToPosition(y);
    }

    public void setActivityContext(Fragment _activityContext) {
        this._activityContext = _activityContext;
        // The observer is bound to the fragment's lifecycle, so updates stop once that fragment is
        // destroyed; each read-status update redraws all cells.
        ArticleReadStatusUtilsKt.getReadStatusUpdateMutableLiveData().observe(_activityContext, (ReadStatusUpdated) -> {
            adapter.notifyDataSetChanged();
        });

    }

    public void setLabelClickListener(OnLabelClickListener l) {
        this.labelClickListener = l;
    }

    public void setNightModeEnabled(boolean enabled) {
        // Does nothing when the flag is unchanged; otherwise it swaps the background color and
        // rebinds all cells, which read the flag through the Environment.
        if (this.nightModeEnabled != enabled) {
            this.nightModeEnabled = enabled;
            if (enabled) {
                setBackgroundColor(ContextCompat.getColor(getContext(), com.lorvalor.android.sections.R.color.background_black));
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), com.lorvalor.android.sections.R.color.section_front_background));
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnArticleClickedListener(OnArticleClickedListener articleClickListener) {
        this.articleClickListener = articleClickListener;
    }

    public void setOnBreakingNewsClickedListener(OnBreakingNewsClickedListener l) {
        this.breakingNewsClickedListener = l;
    }

    public void setOnLiveBlogClickListener(OnLiveBlogClickListener l) {
        this.liveBlogClickListener = l;
    }

    public void setOnLiveVideoClickedListener(OnLiveVideoClickedListener l) {
        this.liveVideoClickedListener = l;
    }

    public void setOnSaveClickedListener(OnSaveClickedListener saveClickedListener) {
        this.saveClickedListener = saveClickedListener;
    }

    public void setPopupCloseClickListener(PopupCloseClickListener l) {
        this.popupCloseClickListener = l;
    }

    public void setPopupTracker(PopupTracker l) {
        // A null tracker is ignored and the previous one is kept.
        if (l != null) {
            this.popupTracker = l;
        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        // Shares the pool with other lists and lets the adapter set per-type limits on it.
        this.recycler.setRecycledViewPool(pool);
        this.adapter.updateViewPoolLimits(pool);
    }

    public void setWebClickListener(WebClickListener l) {
    }

    /**
     * Emits the layout first, then rebuilds the id generator and the popup list; previously shown
     * popups are cleared and only those the tracker has not marked shown are added back.
     */
    public void update(PageBuilderAPIResponse layout) {
        this.modelData.onNext(layout);
        itemIdGenerator = new ItemIdGenerator(layout);
        List<Feature> popups = PageBuilderExtKt.findPopup(layout);
        this.popupContainer.removeAllViews();
        for (Feature popup : popups) {
            String itemId = itemIdGenerator.getItemId(popup);
            if (!this.popupTracker.isPopupShown(layout, itemId)) {
                View popupView = makePopupView(popup);
                // Tagging with the Feature lets removePopupView() locate this view again.
                popupView.setTag(popup);
                this.popupContainer.addView(popupView);
            }
        }
    }

    public void updateSavedState() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sets isPhone before emitting so the pipeline's subscriber passes the new value; if the
     * screen size equals the last one the emission is dropped, so a phone-flag change alone does
     * not rebuild the model.
     */
    public void updateScreenSize(ScreenSize screenSizeModel, boolean isPhone) {
        this.isPhone = isPhone;
        this.screenSize.onNext(screenSizeModel);
    }
}
