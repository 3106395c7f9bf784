/*
 * Turns a page layout response into positioned grid cells for a RecyclerView, mapping each item's
 * type string to a view-type ordinal. updateModel clears the current cells and subscribes to an
 * Observable whose GridCalcRunnable pulls one cell at a time from a PageIterator, reposting itself
 * on a main-looper Handler between cells. The iterator calls back into this adapter's
 * GridCellFactory methods, which size each cell by binding and measuring a pooled view holder.
 * Each time the laid-out bottom crosses another multiple of the viewport height, a snapshot of the
 * cells so far is emitted with a progress cell at its end, and appendItems reports only the new
 * tail. Big-box ad views bypass the recycled pool: they are kept by position, handed back through
 * a ViewCacheExtension, and left bound on recycle until releaseViewCacheExtensions unbinds them.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView.CellInfo;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView.Environment;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView.VH;
import com.evrerel.flagship.features.pagebuilder.holders.AdBigBoxViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.BorderViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.BreakingNewsViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.OlympicsMedalsViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LabelViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.ListCardViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveImageViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveVideoBarViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveVideoViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveblogViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.ProgressViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.StoryListAdViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.StoryViewHolder;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ItemType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.lorvalor.android.sections.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class SectionLayoutAdapter extends SectionLayoutView.Adapter implements GridCellFactory {
    /**
     * Bundle keys for saved state. getState writes only the width and height keys, while
     * restoreState also reads the layout and item keys.
     */
    private static final String PARAM_LAYOUT = "SectionLayoutAdapter.layout";
    private static final String PARAM_ITEMS = "SectionLayoutAdapter.items";
    private static final String PARAM_WIDTH = "SectionLayoutAdapter.width";
    private static final String PARAM_HEIGHT = "SectionLayoutAdapter.height";
    private static final String PARAM_VIEW_STATE = "SectionLayoutAdapter.viewsStates.";

    /**
     * Passed to each new PageIterator, so it must be set before a calculation is subscribed, as
     * updateModel does.
     */
    private boolean isPhone;

    /**
     * A constant's ordinal is the RecyclerView view type and the type stored in each CellInfo.
     * Reordering the constants changes those integers, including for cells restored from a saved
     * Bundle.
     */
    private enum ViewType
    {
        TYPE_BREAKING("page/breaking-news-bar"),
        TYPE_LIVE_VIDEO("posttv/live-main"),
        TYPE_LIVE_VIDEO_BAR("posttv/live-bar"),
        /**
         * findType would match an empty type string here, but getItemType returns TYPE_NONE for
         * empty strings before any lookup, so only createProgressCell and
         * createProgressCellFullScreen produce this type.
         */
        TYPE_PROGRESS(""),
        TYPE_HOMEPAGE_STORY(ItemType.HOMEPAGE_STORY.toString(), 20),
        TYPE_STORY("story"),
        TYPE_BANNER("banner"),
        TYPE_LIVE_BLOG_PRIME_TIME("prime-time/promo"),
        TYPE_LIVE_IMAGE("live-image"),
        TYPE_ELECTIONS_LIVE_IMAGE("elections-2016/general-staging"),
        TYPE_LIST_CARD("list_card"),
        TYPE_AD_FLEX("ad/flex"),
        TYPE_AD_RIGHT_RAIL("ad/right-rail-ads"),
        TYPE_AD_LEADERBOARD("ad/leaderboard-hp", 10),
        TYPE_AD_BIG_BOX("ad/flex-app"),
        TYPE_AD_NATIVE("ad_native"),
        TYPE_BORDER_HORIZONTAL("border_horizontal", 30),
        TYPE_BORDER_VERTICAL("border_vertical"),
        TYPE_CHAIN(ItemType.CHAIN.toString()),
        TYPE_COLUMN(ItemType.COLUMN.toString()),
        TYPE_AD_STORY_LIST(ItemType.AD_STORY_LIST.toString()),
        TYPE_STORY_LIST_STORY(ItemType.STORY_LIST_STORY.toString(), 20),
        TYPE_LABEL("label"),
        TYPE_DYNAMIC_VIEW(ItemType.DYNAMIC.toString()),
        TYPE_SCOREBOARD("sports/scoreboard"),
        TYPE_OLYMPICS_MEDALS("olympics/medals"),
        TYPE_NONE("none");

        private final String itemTypeName;
        /**
         * The most holders of this type the recycled pool keeps, applied by updateViewPoolLimits.
         */
        private final int cachedViewCount;

        /**
         * Types declared without a count keep up to 5 recycled holders.
         */
        ViewType(String viewType) {
            this.itemTypeName = viewType;
            this.cachedViewCount = 5;
        }

        ViewType(String viewType, int cachedViewCount) {
            this.itemTypeName = viewType;
            this.cachedViewCount = cachedViewCount;
        }

        public int getCachedViewCount() {
            return cachedViewCount;
        }

        /**
         * Linear scan comparing exact strings; the first match wins and any unknown or null type
         * gives TYPE_NONE.
         */
        static ViewType findType(String type) {
            for (ViewType viewType : ViewType.values()) {
                if (viewType.itemTypeName.equals(type)) {
                    return viewType;
                }
            }
            return ViewType.TYPE_NONE;
        }

        @Override
        public String toString() {
            return itemTypeName;
        }


    }

    /**
     * The current cell snapshot, in adapter-position order. appendItems replaces its contents with
     * each emitted snapshot.
     */
    private ArrayList<CellInfo> items = new ArrayList<>();

    private int width;
    private int height;
    private PageBuilderAPIResponse layout;
    private Subscription subscription;
    private Environment environment;
    private final LayoutInflater inflater;
    private final int borderSizeThin;
    private final RecyclerView recyclerView;
    /**
     * Main-looper handler on which GridCalcRunnable reposts itself, so each cell after the first
     * is computed in its own main-thread message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Big-box ad views keyed by adapter position, filled in onBindViewHolder and emptied by
     * releaseViewCacheExtensions.
     */
    private final SparseArray<View> adViews = new SparseArray<>();
    private ScreenSize screenSize;

    /**
     * Sets pool limits and the ad cache extension on the given RecyclerView right away. Measuring
     * later borrows holders from this same pool.
     */
    public SectionLayoutAdapter(RecyclerView recyclerView, Environment environment) {
        final Context context = recyclerView.getContext();

        this.recyclerView = recyclerView;

        if(recyclerView.getRecycledViewPool() != null) {
            updateViewPoolLimits(recyclerView.getRecycledViewPool());
        }

        // RecyclerView asks this extension before its recycled pool. For the big-box type it
        // returns the view last bound at that position, or null so normal creation proceeds.
        final RecyclerView.ViewCacheExtension viewCacheExtension = new RecyclerView.ViewCacheExtension() {
            @Override
            public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
                return (type == ViewType.TYPE_AD_BIG_BOX.ordinal())? adViews.get(position): null;
            }
        };
        recyclerView.setViewCacheExtension(viewCacheExtension);

        inflater = LayoutInflater.from(context);
        borderSizeThin = context.getResources().getDimensionPixelSize(R.dimen.cell_border_size_vertical);
        this.environment = environment;

        // Stable ids come from getItemId: a media hash for video stories, otherwise the position.
        setHasStableIds(true);
    }

    /**
     * pos is the old size. The new snapshot is taken to begin with the old cells, so only the tail
     * is reported as inserted. An old trailing progress cell is reported removed first, as the new
     * snapshot holds a cell or nothing in its place. For example, 10 old items and 15 new gives an
     * insert at 10 with count 5; 9 old cells and a progress cell, then 15 new, give a removal at 9
     * and an insert at 9 with count 6.
     */
    private void appendItems(List<CellInfo> items) {
        int pos = this.items.size();
        boolean hadProgress = pos > 0 && this.items.get(pos - 1).getType() == ViewType.TYPE_PROGRESS.ordinal();
        this.items.clear();
        this.items.addAll(items);
        if (hadProgress) {
            notifyItemRemoved(--pos);
        }
        notifyItemRangeInserted(pos, items.size() - pos);
    }

    @Deprecated
    private String correctTypeForTest(String itemType) {
        if (itemType.contains("card")) {
            return ViewType.TYPE_LIST_CARD.toString();
        }
        if (itemType.contains("ad/leaderboard")) {
            return ViewType.TYPE_AD_LEADERBOARD.toString();
        }
        return itemType;
    }

    /**
     * The view type is used as an index into ViewType.values(), so it must be a valid ordinal.
     * Banner, flex, right-rail, leaderboard, native ad, chain, column, dynamic, scoreboard and
     * none have no case and get the placeholder.
     */
    private VH createHolder(Context context, ViewGroup parent, int viewType) {
        switch (ViewType.values()[viewType]) {
            case TYPE_BREAKING:
                return new BreakingNewsViewHolder(inflater.inflate(R.layout.breaking_news_overlay, parent, false));
            case TYPE_LIVE_VIDEO: {
                return new LiveVideoViewHolder(inflater.inflate(R.layout.live_video_overlay, parent, false));
            }
            case TYPE_LIVE_VIDEO_BAR: {
                return new LiveVideoBarViewHolder(inflater.inflate(R.layout.live_video_overlay, parent, false));
            }
            case TYPE_PROGRESS: {
                View progressView =  inflater.inflate(R.layout.grid_progress_item, parent, false);
                return new ProgressViewHolder(progressView);
            }
            case TYPE_HOMEPAGE_STORY:
            case TYPE_STORY: {
                View storyView = inflater.inflate(R.layout.grid_cell_story, parent, false);
                return new StoryViewHolder(StoryViewHolder.StoryType.HOMEPAGE, storyView, environment.getHeadlinesIconProvider());
            }

            case TYPE_LIVE_BLOG_PRIME_TIME:
                return new LiveblogViewHolder(inflater.inflate(R.layout.sf_module_live_blog, parent, false));

            case TYPE_LIVE_IMAGE:
            case TYPE_ELECTIONS_LIVE_IMAGE:
                return new LiveImageViewHolder(inflater.inflate(R.layout.sf_module_live_elections_map, parent, false));
            case TYPE_LIST_CARD:
                return new ListCardViewHolder(inflater.inflate(R.layout.sf_list_card, parent, false), environment.getHeadlinesIconProvider());
            case TYPE_AD_BIG_BOX: {
                // Under a SectionApplication, suppressed ads break out to the placeholder view.
                // Under any other application context, the ad holder is always built.
                Context appContext = context.getApplicationContext();
                if (appContext instanceof SectionApplication) {
                    SectionApplication app = (SectionApplication) appContext;
                    if(!app.shouldSuppressAds()) {
                        return new AdBigBoxViewHolder(environment.getAdViewFactory().getAdBigBoxVew(parent));
                    }
                }else{
                    return new AdBigBoxViewHolder(environment.getAdViewFactory().getAdBigBoxVew(parent));
                }
                break;
            }
            case TYPE_BORDER_HORIZONTAL:
                return new BorderViewHolder(inflater.inflate(R.layout.sf_border_item, parent, false), true);
            case TYPE_BORDER_VERTICAL:
                return new BorderViewHolder(inflater.inflate(R.layout.sf_border_item, parent, false), false);
            case TYPE_AD_STORY_LIST: {
                return new StoryListAdViewHolder(environment.getAdViewFactory().getAdStoryListView(parent));
            }
            case TYPE_STORY_LIST_STORY: {
                return new StoryViewHolder(StoryViewHolder.StoryType.STORY_LIST, inflater.inflate(R.layout.grid_cell_story, parent, false), environment.getHeadlinesIconProvider());
            }
            case TYPE_LABEL: {
                return new LabelViewHolder(inflater.inflate(R.layout.grid_cell_label, parent, false));
            }
            case TYPE_OLYMPICS_MEDALS:
                return new OlympicsMedalsViewHolder(inflater.inflate(R.layout.sf_olympics_medals, parent, false));

        }

        // Unsupported types and suppressed ads get an empty placeholder view
        return new VH(new View(context));
    }

    // Construct cell for progress indicator
    private CellInfo createProgressCell(int top, int width) {
        // Measures a progress view at the given width with no item. The cell spans x from 0 to the
        // measured width, starting at top.
        int[] wh = measure(null, ViewType.TYPE_PROGRESS.ordinal(), width, 0, "id:progress");
        return new CellInfo("id:progress", ViewType.TYPE_PROGRESS.ordinal(), null, 0, top, wh[0], top + wh[1]);
    }

    private CellInfo createProgressCellFullScreen(int top, int width, int height) {
        // Uses the given size as is, with no measuring.
        return new CellInfo("id:progress", ViewType.TYPE_PROGRESS.ordinal(), null, 0, top, width, top + height);
    }

    private Observable<List<CellInfo>> getCellsByPageObs(final int width, final int height, final ScreenSize screenSize) {
         return getCellsByPageObs(width, height, screenSize, null);
    }

    private Observable<List<CellInfo>> getCellsByPageObs(final int width, final int height, final ScreenSize screenSize,
                                                        final String lastRenderedCellId) {
        // Nothing is computed until subscription. The layout field is read at that moment, so a
        // later setLayout does not affect a calculation already started.
        return Observable.create(new Observable.OnSubscribe<List<CellInfo>>() {
            @Override
            public void call(final Subscriber<? super List<CellInfo>> subscriber) {
                final PageBuilderAPIResponse pageLayout = SectionLayoutAdapter.this.layout;
                final List<CellInfo> emptyList = new ArrayList<>();

                // With no layout, the subscriber gets one empty list and completion. appendItems
                // then reports an insert of zero cells.
                if(pageLayout == null) {
                    if(!subscriber.isUnsubscribed()) {
                        subscriber.onNext(emptyList);
                        subscriber.onCompleted();
                    }
                    return;
                }
                // The iterator is handed this adapter as its cell factory, so each next() call
                // runs the create* methods and their measuring on the thread running the step.
                final GridIterator iterator = new PageIterator(screenSize, pageLayout.getRegionsContainer(), SectionLayoutAdapter.this, isPhone);

                iterator.init(0, 0, width, SectionLayoutAdapter.this.getClass().getSimpleName());
                // The first step runs synchronously on the subscribing thread; later steps run
                // through the main-looper handler.
                new GridCalcRunnable(handler, iterator, subscriber, width, height, lastRenderedCellId).run();
            }
        });
    }


    /**
     * A nonzero height wins. Otherwise a fixed layout-params height is used exactly; for example,
     * params.height 48 gives EXACTLY 48.
     */
    private int getHeightMeasureSpec(int height, View view) {
        if (height != 0) {
            return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A spec of 0 is UNSPECIFIED mode with size 0, letting the view choose its own height.
            // Negative params.height values (MATCH_PARENT, WRAP_CONTENT) fall here as well.
            return 0;
        }

        if (params.height < 0) {
            return 0;
        }

        return View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
    }

    /**
     * Only items with video media get a hash. It is the String hash of caption, media URL, stream
     * URL and YouTube id concatenated, with any null part appearing as "null".
     */
    private Integer getItemHashCode(FeatureItem item) {
        if (item == null || item.getMedia() == null || item.getMedia().getVideo() == null) {
            return null;
        }
        String hashString = item.getMedia().getCaption() + item.getMedia().getUrl() + item.getMedia().getVideo().getStreamUrl() + item.getMedia().getVideo().getYouTubeId();
        return hashString.hashCode();
    }

    private int getItemType(Item item) {
        if (item == null || TextUtils.isEmpty(item.getItemType())) {
            return ViewType.TYPE_NONE.ordinal();
        }
        // The type string is first rewritten by correctTypeForTest, then matched exactly; anything
        // unmatched becomes TYPE_NONE.
        return ViewType.findType(correctTypeForTest(item.getItemType())).ordinal();
    }

    /**
     * Binds the item into a throwaway-state holder to learn the cell's size. The holder is back in
     * the pool before the finally block unbinds it and clears its environment. If binding or
     * measuring throws, the holder is not returned to the pool.
     */
    private int[] measure(Item item, int type, int width, int height, String viewStateFlag) {
        // Reuses a pooled holder of this type if one exists, else creates one through the adapter.
        // The big-box type has a pool limit of 0, so each measurement of it builds a new ad view.
        VH vh = (VH) recyclerView.getRecycledViewPool().getRecycledView(type);
        if (vh == null) {
            vh = createViewHolder(recyclerView, type);
        }
        try {
            View view = vh.itemView;
            vh.setInInitState(true);
            vh.setEnvironment(environment);
            vh.setAvailableWidth(width);
            int pos = 0;
            vh.bind(item, pos);

            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), getHeightMeasureSpec(height, view));
            // The pool drops holders beyond the type's limit from updateViewPoolLimits.
            recyclerView.getRecycledViewPool().putRecycledView(vh);

            // Returns {width, height}. A view with no measured width reports height 0, so an empty
            // placeholder takes no vertical space.
            return new int[]{view.getMeasuredWidth(), view.getMeasuredWidth() <= 0? 0 : view.getMeasuredHeight()};
        } finally {
            vh.unbind();
            vh.setInInitState(false);
            vh.setEnvironment(null);
        }
    }

    /**
     * The id is the region name plus a fixed suffix. The cell spans x to x plus the measured
     * width, downward from y.
     */
    @Override
    public CellInfo createBottomBorder(Item border, int x, int y, int width, String regionName) {
        int type = ViewType.TYPE_BORDER_HORIZONTAL.ordinal();
        int[] wh = measure(border, type, width, 0, regionName);
        return new CellInfo(regionName + "id:bottomborder", type, border, x, y, x + wh[0], y + wh[1]);
    }

    /**
     * The view type comes from the item's type string. The cell id is the region name alone.
     */
    @Override
    public CellInfo createCell(Item data, int column, int y, int width, String regionName) {
        int type = getItemType(data);
        int[] wh = measure(data, type, width, 0, regionName);
        return new CellInfo(regionName, type, data, column, y, column + wh[0], y + wh[1]);
    }

    /**
     * Always measured as a label, whatever the item's own type string says.
     */
    @Override
    public CellInfo createLabel(Item label, int column, int y, int width, String regionName) {
        int type = ViewType.TYPE_LABEL.ordinal();
        int[] wh = measure(label, type, width, 0, regionName);
        return new CellInfo(regionName, type, label, column, y, column + wh[0], y + wh[1]);
    }

    /**
     * Measured at the thin border dimension for its width and exactly the given height, so the
     * cell's width is borderSizeThin, not the width argument.
     */
    @Override
    public CellInfo createVerticalBorder(Item border, int column, int y, int width, int height, String regionName) {
        int type = ViewType.TYPE_BORDER_VERTICAL.ordinal();
        int[] wh = measure(border, type, borderSizeThin, height, regionName);
        return new CellInfo(regionName + "id:verticalborder", type, border, column,  y, column + wh[0], y + wh[1]);
    }

    /**
     * Returns the first position whose video-story hash equals the id's int value, or -1. Cells
     * whose ids are plain positions never match.
     */
    int getAdapterPositionByItemId(Long itemId) {
        for (int i = 0; i < items.size(); i++) {
            CellInfo ci = items.get(i);
            Item ti = ci.getData();
            if (ti instanceof HomepageStory) {
                Integer hc= getItemHashCode(((HomepageStory) ti).getItem());
                if (hc != null && hc.intValue() == itemId.intValue()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public List<CellInfo> getAllItems() {
        return items;
    }

    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Only positions from 0 to size minus 2 return a cell; the last position, like any
     * out-of-range one, gives null.
     */
    public CellInfo getItemAt(int pos) {
        return (pos >= 0 && pos < items.size() - 1) ? items.get(pos) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The int hash is widened to a long and may be negative. Cells without a hash use their
     * position as the id.
     */
    @Override
    public long getItemId(int pos) {
        CellInfo ci = items.get(pos);
        Item ti = ci.getData();
        if (ti instanceof HomepageStory) {
            Integer hc= getItemHashCode(((HomepageStory) ti).getItem());
            if (hc != null) {
                return hc;
            }
        }
        return pos;
    }

    @Override
    public int getItemViewType(int pos) {
        CellInfo cellInfo = items.get(pos);

        return cellInfo.getType();
    }

    @Override
    protected PageBuilderAPIResponse getLayout() {
        return layout;
    }

    @Override
    public boolean getMaxHeight() {
        return false;
    }

    public int getProgressType() {
        return ViewType.TYPE_PROGRESS.ordinal();
    }

    /**
     * While a calculation is active, an empty Bundle is returned.
     */
    @Override
    public Bundle getState() {
        Bundle bundle = new Bundle(5);
        if(!isBuildingPage()) {
            bundle.putInt(PARAM_WIDTH, width);
            bundle.putInt(PARAM_HEIGHT, height);
        }

        return bundle;
    }

    @Override
    public int getVerticalBorderWidth() {
        return borderSizeThin;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * True while the calculation subscription exists and has not been unsubscribed.
     */
    @Override
    public boolean isBuildingPage() {
        return subscription !=null && !subscription.isUnsubscribed();
    }

    /**
     * Builds a stand-alone view outside the recycler and pool, bound at position 0 with init state
     * off. The caller owns the returned view.
     */
    View makePopupView(Feature feature) {
        VH popupVH = onCreateViewHolder(recyclerView, getItemType(feature));
        popupVH.setEnvironment(environment);
        popupVH.setInInitState(false);
        popupVH.bind(feature, 0);

        return popupVH.itemView;
    }

    /**
     * Binds the whole CellInfo, while measure binds only its Item.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.setEnvironment(environment);
        holder.bind(items.get(position), position);

        // Records the bound ad view so the cache extension can return it for this position later.
        if(holder instanceof AdBigBoxViewHolder) {
            adViews.put(position, ((AdBigBoxViewHolder) holder).getItemView());
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent.getContext(), parent, viewType);
    }

    /**
     * Unsubscribing stops the calculation: GridCalcRunnable checks the subscriber at the start of
     * each step and returns without reposting.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Big-box holders skip unbinding so the view held in adViews keeps its content for reuse at
     * the same position.
     */
    @Override
    public void onViewRecycled(VH holder) {
        if(holder instanceof AdBigBoxViewHolder) {
            return;
        }

        super.onViewRecycled(holder);
        holder.unbind();
        holder.setEnvironment(null);
    }

    /**
     * Unbinds each cached ad view's holder, looked up from the view, then forgets all positions.
     * updateModel calls this before a new layout, since old positions no longer match new cells.
     */
    public void releaseViewCacheExtensions() {
        if(adViews != null) {
            for (int i = 0; i < adViews.size(); i++) {
                final RecyclerView.ViewHolder viewHold = recyclerView.getChildViewHolder(adViews.get(adViews.keyAt(i)));
                if (viewHold instanceof AdBigBoxViewHolder) {
                    ((AdBigBoxViewHolder) viewHold).unbind();
                }
            }

            adViews.clear();
        }
    }

    /**
     * Neither notifies the RecyclerView nor starts a calculation.
     */
    @Override
    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }
        layout = (PageBuilderAPIResponse) state.getSerializable(PARAM_LAYOUT);
        ArrayList<CellInfo> items = (ArrayList<CellInfo>) state.getSerializable(PARAM_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        // Replaces the list object instead of copying into it, so lists returned earlier by
        // getAllItems no longer track this adapter.
        this.items = items;
        this.width = state.getInt(PARAM_WIDTH, 0);
        this.height = state.getInt(PARAM_HEIGHT, 0);
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Copies into the existing list, with null leaving it empty, and notifies nothing.
     */
    @Override
    protected void setItems(List<CellInfo> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    protected void setLayout(PageBuilderAPIResponse pageLayout) {
        layout = pageLayout;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The order matters: cancel the old calculation, release cached ad views, clear cells and
     * store the new model, then subscribe.
     */
    @Override
    public void updateModel(PageBuilderAPIResponse pageBuilderAPIResponse, ScreenSize screenSize, int width, int height, boolean isPhone, SectionLayoutManager.SavedState savedState) {

        this.isPhone = isPhone;
        // Stops the previous runnable from emitting into the new item list.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        releaseViewCacheExtensions();

        items.clear();
        layout = pageBuilderAPIResponse;
        this.width = width;
        this.height = height;
        this.screenSize = screenSize;

        // With saved state, the calculation gets the saved cell id as a string and withholds
        // snapshots until that cell is reached.
        Observable<List<CellInfo>> obs = (savedState == null) ? getCellsByPageObs(width, height, screenSize) : getCellsByPageObs(width, height, screenSize, "" + savedState.id);
        subscription = obs.subscribe(new Action1<List<CellInfo>>() {
                                         private SectionLayoutManager.SavedState pendingState = savedState;
                                         @Override
                                         public void call(List<CellInfo> cellInfoList) {

                                             // Each snapshot is scanned for the saved cell id. On
                                             // the first match the layout manager gets the saved
                                             // state once, and pendingState is cleared so later
                                             // snapshots skip the scan. The layout manager must be
                                             // a SectionLayoutManager.
                                             if(pendingState != null) {
                                                 for (CellInfo info : cellInfoList) {
                                                     if (pendingState.id.equals(info.getId())) {
                                                         SectionLayoutManager lm = (SectionLayoutManager) recyclerView.getLayoutManager();
                                                         lm.setSavedState(pendingState);
                                                         pendingState = null;
                                                         break;
                                                     }
                                                 }
                                             }

                                             // Items were cleared above, so the first snapshot is
                                             // inserted whole; later ones add only their tail.
                                             appendItems(cellInfoList);

                                         }
                                     }, new Action1<Throwable>() {
                                         @Override
                                         public void call(Throwable throwable) {

                                         }
                                     }, new Action0() {
                                         @Override
                                         public void call() {

                                         }
                                     }
            );

        // Runs after subscribing, so it covers both the cleared list and anything the synchronous
        // first step has already appended.
        notifyDataSetChanged();
    }

    /**
     * Sets each type's pool limit from its cached view count.
     */
    public void updateViewPoolLimits(RecyclerView.RecycledViewPool pool) {
        if(pool != null) {
            for (ViewType vt : ViewType.values()) {
                pool.setMaxRecycledViews(vt.ordinal(), vt.getCachedViewCount());
            }

            // Set after the loop so it overrides the big-box type's default of 5. Big-box holders
            // are never pooled and are served through adViews.
            pool.setMaxRecycledViews(ViewType.TYPE_AD_BIG_BOX.ordinal(), 0);
        }
    }


    /**
     * One run() processes one cell and then reposts itself. Cells accumulate in a list owned by
     * this runnable until the iterator is exhausted.
     */
    private class GridCalcRunnable implements Runnable {
        private final List<CellInfo> cells = new ArrayList<>();
        private final Handler handler;
        private final GridIterator iterator;
        private final Subscriber<? super List<CellInfo>> subscriber;
        private final int viewWidth;
        private final int viewHeight;
        /**
         * When set, snapshots are withheld until the cell with this id is produced; it is cleared
         * after the first cell that gets past the check.
         */
        private String targetCellId;
        /**
         * Viewport heights already covered by the last emitted snapshot, as bottom divided by
         * viewport height.
         */
        private int pageCount = 0;

        private GridCalcRunnable(Handler handler,
                                 GridIterator gridIterator,
                                 Subscriber<? super List<CellInfo>> subscriber,
                                 int viewWidth,
                                 int viewHeight,
                                 String targetCellId) {
            this.handler = handler;
            this.iterator = gridIterator;
            this.subscriber = subscriber;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.targetCellId = targetCellId;
        }

        /**
         * Returns whether the list was delivered. Once unsubscribed, nothing is sent.
         */
        private boolean onNext(final List<CellInfo> cells) {
            if(!subscriber.isUnsubscribed()) {
                subscriber.onNext(cells);
                return true;
            }

            return false;
        }

        @Override
        public void run() {
            // A cancelled calculation ends here without reposting, so the chain of posted steps
            // stops.
            if(subscriber.isUnsubscribed()) {
                return;
            }

            if (iterator.hasNext()) {
                CellInfo ci = iterator.next();

                cells.add(ci);

                // Keeps iterating without emitting until the target cell appears. Each skipped
                // cell still costs one posted message.
                if (targetCellId != null && !targetCellId.equals(ci.getId())) {
                    handler.post(this);
                    return;
                }


                // Integer division. For example, a bottom of 2500 with a viewport of 1000 gives 2.
                int pageHeight = iterator.getBottom() / viewHeight;
                // Emits when the bottom has crossed a new viewport multiple. On the step that
                // reaches the target, it also needs a full viewport below the target's top. For
                // example, a target top of 5000, viewport 1000 and bottom 5400 emit nothing and
                // set pageCount to 5, so the next snapshot waits for a bottom of 6000.
                if(pageCount < pageHeight && (targetCellId == null || ci.getTop() + viewHeight <= iterator.getBottom())) {
                    final ArrayList<CellInfo> cellsWithProgress = new ArrayList<>(cells);
                    // The snapshot is a copy with a progress cell at the current bottom, sized
                    // with the adapter's width field.
                    cellsWithProgress.add(createProgressCell(iterator.getBottom(), width));
                    onNext(cellsWithProgress);
                }

                // Updated even when nothing was emitted, so a withheld target step still raises
                // the threshold.
                pageCount = pageHeight;
                targetCellId = null;

                // Reposting lets other main-thread messages run between cells.
                handler.post(this);
            } else {
                // The last emission is the runnable's own list with no progress cell, so
                // appendItems reports a removal for the old progress cell.
                onNext(cells);
                subscriber.onCompleted();
            }
        }
    }

}
