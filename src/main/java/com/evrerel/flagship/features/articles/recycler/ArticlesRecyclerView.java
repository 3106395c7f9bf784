/*
 * Shows a list of articles in a RecyclerView, using its own ArticleLayoutManager, a card padding
 * decoration and an ArticleRecyclerAdapter, all set up in the constructor from styled attributes.
 * Touch dispatch decides, gesture by gesture, whether the layout manager may scroll sideways.
 * Horizontal scrolling is blocked on press, opened only for long, shallow drags, and reopened on
 * release or cancel. When the layout manager is swipeable, flings become swipe callbacks. Most
 * public methods pass straight to the adapter or the layout manager. Saved state keeps the article
 * ids, the current article's view state and night mode.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleData;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class ArticlesRecyclerView extends RecyclerView {
    /**
     * Default limit on the ratio of vertical to horizontal drag distance: with .45, a drag counts
     * as horizontal only while its vertical travel is under 45% of its horizontal travel.
     */
    private static final float ANGLE_THRESHOLD = .45f;
    /**
     * Default minimum horizontal travel for a sideways drag. It is passed as the default to
     * getDimensionPixelSize, so when the attribute is absent it is used as raw pixels.
     */
    private static final int DISTANCE_THRESHOLD = 100;

    private final ArticleLayoutManager layoutManager;
    @LayoutRes private final int curtainLayout;
    @LayoutRes private final int errorLayout;
    @StyleRes private final int articleItemsStyle;
    @LayoutRes private int tagLineLayoutId;
    private ArticleRecyclerAdapter articlesAdapter;
    /**
     * Scaled minimum fling speed from ViewConfiguration, in pixels per second; fling compares the
     * absolute horizontal velocity against it.
     */
    private int minFlingVelocity;

    /**
     * Set on every ACTION_DOWN. It stays null until the first press, so move events before any
     * press skip determineScrollBlock.
     */
    private Point touchDownPoint;
    private final float angleThreshold;
    private final int distanceThreshold;
    private boolean isArticle;

    public ArticlesRecyclerView(Context context) {
        this(context, null);
    }

    public ArticlesRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticlesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArticlesRecyclerView, 0, 0);
        final int defaultTagLayoutId;
        try {
            curtainLayout = a.getResourceId(R.styleable.ArticlesRecyclerView_curtain_layout, R.layout.item_article_curtain);
            errorLayout = a.getResourceId(R.styleable.ArticlesRecyclerView_error_layout, R.layout.item_article_error);
            articleItemsStyle = a.getResourceId(R.styleable.ArticlesRecyclerView_article_items_style, R.style.ArticleItemsStyle);
            // Both this read and the next read the same attribute, this one with a default of 0
            // and the next with this value as its default, so both hold the attribute's value or
            // 0.
            defaultTagLayoutId = a.getResourceId(R.styleable.ArticlesRecyclerView_tag_line_layout, 0);
            tagLineLayoutId = a.getResourceId(R.styleable.ArticlesRecyclerView_tag_line_layout, defaultTagLayoutId);
            angleThreshold = a.getFloat(R.styleable.ArticlesRecyclerView_angle_threshold, ANGLE_THRESHOLD);
            distanceThreshold = a.getDimensionPixelSize(R.styleable.ArticlesRecyclerView_distance_threshold,
                    DISTANCE_THRESHOLD);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws; the final fields
            // must be assigned inside the try for the constructor to compile.
            a.recycle();
        }

        layoutManager = new ArticleLayoutManager(getContext());
        setLayoutManager(layoutManager);

        final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.article_card_padding_hor);
        final int verticalPadding =  getResources().getDimensionPixelSize(R.dimen.article_card_padding_vert);
        addItemDecoration(new CardItemPaddingDecoration(horizontalPadding, verticalPadding));

        // The adapter is built with defaultTagLayoutId; setAdapter below also passes it
        // tagLineLayoutId.
        articlesAdapter = new ArticleRecyclerAdapter(getContext(), defaultTagLayoutId);
        // Example: a container margin of 16px and a horizontal card padding of 8px give 16 + 2 * 8
        // = 32px.
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.article_card_container_margin) + 2 * horizontalPadding;
        articlesAdapter.setSidePadding(sidePadding);
        // This goes through the overridden setAdapter, which stores the adapter and applies the
        // tag line layout before handing it to RecyclerView.
        setAdapter(articlesAdapter);

        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        articlesAdapter.setCurtainViewLayout(curtainLayout);
        articlesAdapter.setErrorViewLayout(errorLayout);
        articlesAdapter.setArticleItemsStyle(articleItemsStyle);

        // Horizontal scrolling starts blocked until a touch gesture opens it.
        layoutManager.setBlockHorizontalScroll(true);
    }

    public void collapseAnchorView() {
        layoutManager.collapseAnchorView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // The press point is the origin for every later move in the gesture, and each new
            // gesture starts with sideways scrolling blocked.
            touchDownPoint = new Point((int) e.getX(), (int) e.getY());
            layoutManager.setBlockHorizontalScroll(true);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // The release or cancel is dispatched under the block state the moves decided; only
            // afterwards is horizontal scrolling reopened, so it stays open between gestures.
            final boolean result = super.dispatchTouchEvent(e);
            layoutManager.setBlockHorizontalScroll(false);
            return result;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && touchDownPoint != null) {
            // Re-evaluated on every move, so the decision can change several times within one
            // drag.
            determineScrollBlock(e);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Traced example: press at (100,200), move to (250,230): x=150, y=30, ratio 0.2 < .45 and 150
     * > 100, so scrolling opens. Moving to (250,300) instead gives y=100, ratio 0.67, so it stays
     * blocked. With zero horizontal travel the float division yields Infinity or NaN, both of
     * which fail the ratio test and block.
     */
    private void determineScrollBlock(MotionEvent e) {
        float totalXMove = Math.abs(touchDownPoint.x - e.getX());
        float totalYMove = Math.abs(touchDownPoint.y - e.getY());
        float angle = totalYMove / totalXMove;
        boolean horizontalScroll = totalXMove > distanceThreshold && angle < angleThreshold;
        if (horizontalScroll) {
            layoutManager.setBlockHorizontalScroll(false);
        } else {
            layoutManager.setBlockHorizontalScroll(true);
        }
    }

    /**
     * While the layout manager is swipeable with swipe enabled, this returns false for every
     * velocity, so RecyclerView starts no fling of its own. A horizontal speed at or above
     * minFlingVelocity calls onSwipeLeft for positive velocityX and onSwipeRight for negative.
     * Slower flings do nothing.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager manager = getLayoutManager();
        // Any other layout manager falls through to RecyclerView's normal fling.
        if (manager instanceof SwipeableLayoutManager) {
            SwipeableLayoutManager swipeableManager = (SwipeableLayoutManager) manager;
            if (swipeableManager.isSwipeEnabled()) {
                if (Math.abs(velocityX) >= minFlingVelocity) {
                    if (velocityX > 0) {
                        swipeableManager.onSwipeLeft();
                    } else {
                        swipeableManager.onSwipeRight();
                    }
                }
                return false;
            }
        }
        return super.fling(velocityX, velocityY);
    }

    public ArticleModel getArticle(int position) {
        return articlesAdapter.getArticle(position);
    }

    public ArticleData getArticleMeta(int position) {
        return articlesAdapter.getArticleMeta(position);
    }

    public int getCurrentPosition() {
        return layoutManager.getCurrentPosition();
    }

    public void init(AnimatedImageLoader imageLoader, LiveBlogViewModel liveBlogViewModel) {
        articlesAdapter.setImageLoader(imageLoader);
        articlesAdapter.setLiveBlogViewModel(liveBlogViewModel);
    }

    /**
     * Returns true when the current position has no bound ArticleBodyViewHolder, for example when
     * that item is not laid out or is another item type.
     */
    public boolean isCurrentArticleAtTop() {
        RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(getCurrentPosition());
        if (viewHolder instanceof ArticleBodyViewHolder) {
            return ((ArticleBodyViewHolder) viewHolder).isAtTop();
        }
        return true;
    }

    /**
     * Only attached child views are checked; holders in the recycler pool are not seen.
     */
    public boolean isSelectionActive() {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder viewHolder = getChildViewHolder(child);
            if (viewHolder instanceof ArticleBodyViewHolder &&
                    ((ArticleBodyViewHolder) viewHolder).articleContentView.isSelectionActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every attached holder is passed, whatever its type; the adapter decides how to handle each
     * one.
     */
    public void notifyFontSizeChanged() {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder viewHolder = getChildViewHolder(child);
            articlesAdapter.notifyFontSizeChanged(viewHolder);
        }
    }

    /**
     * The layout manager is updated before the adapter is told about the new page.
     */
    public void onPageChanged(int position) {
        layoutManager.onPageChanged(position);
        articlesAdapter.onPageChanged(this, position);
    }

    /**
     * States that are not SavedState are ignored entirely, and the parent is not given them
     * either.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.parentState);
            // The position and saved article state are handed over before the article list is set,
            // then night mode is applied last.
            setCurrentPosition(savedState.articleViewState.getArticlePosition());
            articlesAdapter.setSavedArticleState(savedState.articleViewState);
            setArticles(Arrays.asList(savedState.articleIds));
            setNightMode(savedState.nightMode);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the ids are saved; restore passes them back through setArticles.
        List<ArticleData> articles = articlesAdapter.getArticleIds();
        String[] articleIds = new String[articles.size()];
        for (int i = 0; i < articleIds.length; i++) {
            articleIds[i] = articles.get(i).getId();
        }
        ArticleViewState articleViewState = layoutManager.getCurrentArticleState();
        boolean nightMode = articlesAdapter.getNightMode();
        return new SavedState(super.onSaveInstanceState(), articleViewState, articleIds, nightMode);
    }

    public void setActionShareCallback(ArticleShareCallback actionShareCallback) {
        articlesAdapter.setArticleShareCallback(actionShareCallback);
    }

    public void setAdInjector(AdInjector adInjector) {
        articlesAdapter.setAdInjector(adInjector);
    }

    /**
     * A null adapter is ignored, so the current one stays attached. Any adapter that is not an
     * ArticleRecyclerAdapter fails the cast with ClassCastException. The tag line layout is
     * applied before RecyclerView sees the adapter.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            articlesAdapter = (ArticleRecyclerAdapter) adapter;
            articlesAdapter.setTagLineLayoutId(tagLineLayoutId);
            super.setAdapter(adapter);
        }
    }

    public void setArticleItemsProvider(ArticleItemsClickProvider articleItemsClickProvider) {
        articlesAdapter.setArticleItemsClickProvider(articleItemsClickProvider);
    }

    public void setArticleLoadErrorListener(OnArticleLoadErrorListener listener) {
        articlesAdapter.setArticleLoadingErrorListener(listener);
    }

    public void setArticleLoadedListener(OnArticleLoadedListener listener) {
        articlesAdapter.setArticleLoadedListener(listener);
    }

    public void setArticleManager(Observable<? extends ArticleManager> articleManager) {
        articlesAdapter.setArticleManager(articleManager);
    }

    public void setArticles(List<String> articlesIds) {
        articlesAdapter.setArticles(articlesIds);
    }

    /**
     * Sets the adapter's position first, then moves the layout manager to that item.
     */
    public void setCurrentPosition(int position) {
        articlesAdapter.setCurrentPosition(position);
        layoutManager.setCurrentItem(position);
    }

    public void setFooterAd(FooterAd footerAd) {
        articlesAdapter.setFooterAd(footerAd);
    }

    public void setIsArticle(boolean isArticle) {
        articlesAdapter.setIsArticle(isArticle);
    }

    public void setNightMode(boolean enable) {
        articlesAdapter.setNightMode(enable);
    }

    /**
     * Affects only attached holders; holders bound later are not changed here.
     */
    public void setSelectionEnabled(boolean enable) {
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder viewHolder = getChildViewHolder(child);
            if (viewHolder instanceof ArticleBodyViewHolder) {
                ((ArticleBodyViewHolder) viewHolder).setSelectionEnabled(enable);
            }
        }
    }

    public void setShouldBypassCache(boolean shouldBypassCache) {
        articlesAdapter.setShouldBypassCache(shouldBypassCache);
    }

    public void setTrackingProvider(ArticleTracker articleTracker) {
        articlesAdapter.setArticleTracker(articleTracker);
    }

    /**
     * fling calls the swipe methods only while isSwipeEnabled returns true.
     */
    public interface SwipeableLayoutManager {
        void onSwipeLeft();
        void onSwipeRight();
        boolean isSwipeEnabled();
    }

    /**
     * Parcel order is parent state, id count, ids, article view state, night flag. The reading
     * constructor and writeToParcel must keep this order in step.
     */
    public static class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private final Parcelable parentState;
        private final ArticleViewState articleViewState;
        private final String[] articleIds;
        private final boolean nightMode;

        public SavedState(Parcelable parentState,
                          ArticleViewState articleViewState,
                          String[] articleIds,
                          boolean nightMode) {
            this.parentState = parentState;
            this.articleIds = articleIds;
            this.articleViewState = articleViewState;
            this.nightMode = nightMode;
        }

        protected SavedState(Parcel in) {
            // Explicit class loaders let the nested Parcelables be rebuilt as their own types.
            ClassLoader pl = SavedState.class.getClassLoader();
            ClassLoader vl = ArticleViewState.class.getClassLoader();
            parentState = in.readParcelable(pl);
            // The count written before the array sizes it, because readStringArray fills an
            // existing array of matching length.
            articleIds = new String[in.readInt()];
            in.readStringArray(articleIds);
            articleViewState = in.readParcelable(vl);
            // The boolean travels as a byte: 1 for true, 0 for false.
            nightMode = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            // No file descriptors are stored, so no flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(parentState, flags);
            out.writeInt(articleIds.length);
            out.writeStringArray(articleIds);
            out.writeParcelable(articleViewState, flags);
            out.writeByte((byte) (nightMode ? 1 : 0));
        }
    }
}
