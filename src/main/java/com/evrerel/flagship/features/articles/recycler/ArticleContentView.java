/*
 * Shows an article's content list and zooms it while scrolling. init builds the adapter, gallery
 * helper and item animator around one shared id generator and attaches four scroll listeners;
 * setArticle then gives the article to the adapter and attaches it. While scrolling, one listener
 * scales the view up to cover its side padding and back down near the top. Another reports the
 * first drag and reaching the end to the tracker, and a third hides the footer ad while an inline
 * ad is on screen and picks between the floating gallery button and the inline close-gallery
 * button. The shared animating flag keeps a new scale animation from starting over a running one.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryChildItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.view.nested.NestedListView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.List;

public class ArticleContentView extends NestedListView implements View.OnClickListener {

    private final String TAG = "ArticleContentView";
    private ArticleContentRecyclerAdapter adapter;

    private RecyclerView rv;

    /**
     * Stays 1, so expand has no visible effect, until onMeasure first computes it from the
     * measured width and sidePadding.
     */
    private float expandedScaleValue = 1f;
    private int sidePadding;
    /**
     * Also read by ExpandingScrollListener, which makes no zoom decision while it is set.
     */
    private boolean animating;

    private ArticleItemsClickProvider articleItemsClickProvider;
    private  FooterAd footerAd;

    public ArticleContentView(Context context) {
        super(context);
    }

    public ArticleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleContentView(Context context, AttributeSet attrs, int
        defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Animates the view's scale to the given value, blocking further
     * expand/collapse requests until the animation finishes.
     */
    private void animateTo(final float scaleX) {
        animating = true;
        ViewCompat.animate(this).scaleX(scaleX).scaleY(scaleX).setDuration(250)
            .setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(View view) {
                    // Cleared on cancel as well as on end; otherwise a cancelled animation would
                    // leave animating set and every later expand or collapse would be ignored.
                    animating = false;
                }
            }).start();
    }


    private void displayVideo(RecyclerView recyclerView) {

        recyclerView.getContext().getApplicationContext();
    }

    @Override
    public void onClick(View v) {

        rv.getContext().getApplicationContext();
    }

    /**
     * The adapter releases its view cache extensions before it is detached. The adapter field is
     * kept, so setArticle can attach the same adapter again.
     */
    public void cleanUp() {

        if(adapter != null){
            adapter.releaseViewCacheExtensions();
        }
        setAdapter(null);
    }

    /**
     * Like the other methods that call adapter directly, this needs init to have run first,
     * because adapter is null until then.
     */
    public void closeGallery() {
        adapter.closeGallery();
    }

    public void collapse() {
        if (animating) {
            return;
        }
        animateTo(1f);
    }

    public void expand() {
        if (animating) {
            return;
        }
        animateTo(expandedScaleValue);
    }

    /**
     * Returns null before init, when no adapter exists yet; after cleanUp it still returns the
     * adapter's article.
     */
    public ArticleModel getArticle() {
        return (adapter != null)
            ? adapter.getArticle()
            : null;
    }

    /**
     * Must run before setArticle and the other adapter calls, since it creates the adapter. The
     * gallery helper and the adapter share one id generator, and the gallery helper's count comes
     * from the embedded_gallery_display_count integer resource.
     */
    public void init(AnimatedImageLoader imageLoader, AdInjector adInjector, int linkTextColor,
        int linkTextColorNightMode, ArticleItemsClickProvider itemsClickProvider,
        ArticleTracker articleTracker, final FooterAd footerAd, LiveBlogViewModel liveBlogViewModel) {
        // rv is this view itself; onClick reads its context through it.
        this.rv = this;
        ArticleItemIdGenerator idGenerator = new ArticleItemIdGenerator();
        final int itemCount =
            getContext().getResources().getInteger(R.integer.embedded_gallery_display_count);
        GalleryHelper galleryHelper = new GalleryHelper(idGenerator, itemCount);

        adapter = new ArticleContentRecyclerAdapter(this, imageLoader, adInjector, galleryHelper,
            idGenerator, linkTextColor, linkTextColorNightMode, liveBlogViewModel);

        this.articleItemsClickProvider = itemsClickProvider;

        //Set the ArticleContentView instance with the FooterAd Object
        this.footerAd = footerAd;

        adapter.setArticleItemsClickProvider(articleItemsClickProvider);

        addOnScrollListener(new ExpandingScrollListener());
        addOnScrollListener(new ArticleTrackerScrollListener(articleTracker));
        addOnScrollListener(new VideoScrollListener());
        // This listener reads the layout manager once, in its constructor, so a
        // LinearLayoutManager must already be set on this view when init runs.
        addOnScrollListener(new ArticleViewItemsScrollStatusChangeListener(this,adapter, footerAd));
        // One animator instance serves both as the item animator and, through its callback, as the
        // source of the child drawing order.
        ArticleItemAnimator articleItemAnimator =  new ArticleItemAnimator(this, adapter, -1, galleryHelper);
        setItemAnimator(articleItemAnimator);
        setChildDrawingOrderCallback(articleItemAnimator.getChildDrawingOrderCallback());
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int viewWidth = getMeasuredWidth();
        // Scale that widens the view by sidePadding on each side. For a measured width of 1000 and
        // sidePadding 20, (1000 + 40) / 1000 = 1.04, so the expanded view spans 1040 and covers
        // both paddings. It is recomputed on every measure.
        expandedScaleValue = (float) (viewWidth + (sidePadding * 2)) / viewWidth;
    }


    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
    }

    @Override
    public void removeViewAt(int pos) {
        super.removeViewAt(pos);
    }

    @Override
    public void removeViews(int startPos, int count) {
        super.removeViews(startPos, count);
    }

    /**
     * The article is set on the adapter before setAdapter, so the adapter is attached already
     * holding it. Calling this again re-attaches the same adapter, which also undoes the detach
     * done by cleanUp.
     */
    public void setArticle(final ArticleModel article) {
        adapter.setArticle(article);
        setAdapter(adapter);
    }

    public void setGalleryBarVisibilityListener(GalleryBarVisibilityListener gbvListener) {
        adapter.setGalleryBarVisibilityListener(gbvListener);
    }

    /**
     * Change the color of the background when night mode is toggled.
     */
    @SuppressWarnings("deprecation")
    public void setNightMode(boolean nightMode) {
        adapter.setNightMode(nightMode);
        Drawable backgroundDrawable = getBackground();
        // Only a GradientDrawable background is recoloured; any other background keeps its colour,
        // while the adapter still receives the new mode above.
        if (backgroundDrawable instanceof GradientDrawable) {
            int backgroundResId =
                nightMode ? R.color.articles_background_night_mode : android.R.color.white;
            ((GradientDrawable) backgroundDrawable)
                .setColor(ContextCompat.getColor(getContext(), backgroundResId));
        }
    }

    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
        // The new layout pass runs onMeasure, which recomputes expandedScaleValue from this
        // padding.
        requestLayout();
    }

    /**
     * Figures out scroll direction and its relation to our scale, toggling scale when needed.
     */
    private class ExpandingScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Any scale above 1 counts as expanded, so a view animated back to exactly 1f counts as
         * collapsed.
         */
        private boolean isExpanded() {
            return getScaleX() > 1;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
            super.onScrolled(recyclerView, deltaX, deltaY);
            // Zooming can be switched off by the click provider. No decision is made
            // mid-animation, since isExpanded would read an intermediate scale.
            if (!articleItemsClickProvider.shouldZoomOnScroll() || animating) {
                return;
            }

            boolean expanded = isExpanded();
            // top stays 0 when no child is attached, which passes the under-10 check below.
            int top = 0;
            boolean atTop = getFirstVisiblePosition() == 0;
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                top = firstChild.getTop();
            }
            // Collapse needs an upward scroll while getFirstVisiblePosition reports 0. Example:
            // deltaY -15, first child top -200 because item 0 is partly off screen, scale 1.04:
            // -200 < 10, so it collapses. Expand needs a downward scroll past the first item while
            // the scale is not above 1.
            if (deltaY < 0 && atTop && top < 10 && expanded) {
                collapse();
            } else if (deltaY > 0 && !atTop && !expanded) {
                expand();
            }
        }
    }
    /**
     * On every scroll, decides from the items at the edges of the visible range whether the footer
     * ad shows and which gallery control is visible.
     */
    private static class ArticleViewItemsScrollStatusChangeListener extends RecyclerView.OnScrollListener {
        private final String TAG = "ArticleContentView";

        private FooterAd footerAd;
        private ArticleContentRecyclerAdapter adapter;
        private LinearLayoutManager layoutManager;

        /**
         * Fetched again from the adapter on each scroll, so it is null until the first onScrolled.
         */
        RecyclerAdapterHelper helper;

        public ArticleViewItemsScrollStatusChangeListener(ArticleContentView instance,
            ArticleContentRecyclerAdapter adapter, FooterAd footerAd){
            layoutManager = (LinearLayoutManager) instance.getLayoutManager();
            this.adapter = adapter;
            this.footerAd = footerAd;
        }

        private void setFloatingGalleryButtonVisibility(boolean isVisible){
            helper.getGallerBarVisibilityListener().onVisibleChanged(isVisible);
        }

        private void setInlineCloseGalleryButtonVisibility(boolean isVisible){
            helper.getCloseGalleryButtonVisibilityListener().onVisibleChanged(isVisible);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The find...Position calls return -1 when no item is visible, so get throws. When no
            // item is completely visible, the visible positions are used in their place.
            // The catch logs it and skips the gallery button updates for this pass.
            // The footer ad has already been updated by then.
            try{
                helper = adapter.getRecyclerHelper();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

                int firstCompletelyVisibleItemPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompletelyVisibleItemPos = layoutManager.findLastCompletelyVisibleItemPosition();

                //check if any of the views between first and last visible positions contains InlineAd,
                boolean visibleItemContainsInlineAd = adapter.doAnyInlineAdsBetweenThesePositions(firstVisibleItemPos, lastVisibleItemPos);

                //if visible item contains inline ad then we need to toggle the visibility of the footer ad from visible to gone or vice versa.
                if(footerAd != null) {
                    footerAd.setViewVisibility(!visibleItemContainsInlineAd);
                }

                /*
                * In this part we are Handling 2 Cases :
                * 1. GalleryElements : handles displaying and hiding of the close button that appears on the Articles view when scrolling through a gallery
                * 2. CloseGalleryButton : this one is a special case since when gallery elements are not visible this close button will still be visible*/

                List<Object> currentAdapterItems = adapter.getItems();
                Object firstVisibleItem = currentAdapterItems.get(firstVisibleItemPos);
                Object lastVisibleItem = currentAdapterItems.get(lastVisibleItemPos);

                Object firstCompletelyVisibleItem = currentAdapterItems.get(
                    firstCompletelyVisibleItemPos != RecyclerView.NO_POSITION ? firstCompletelyVisibleItemPos : firstVisibleItemPos);
                Object lastCompletelyVisibleItem = currentAdapterItems.get(
                    lastCompletelyVisibleItemPos != RecyclerView.NO_POSITION ? lastCompletelyVisibleItemPos : lastVisibleItemPos);
                // While viewing the gallery items we will display the floating button and hide the close button and vice versa.
                boolean showFloatingGalleryButton = true;

                //Case.1
                if(firstVisibleItem instanceof GalleryParentItem && lastVisibleItem instanceof GalleryChildItem ||
                    firstVisibleItem instanceof GalleryChildItem && lastVisibleItem instanceof GalleryChildItem){

                    // Shown when the partly visible edges span a gallery: a parent or child first
                    // and a child last. The blocks below run afterwards and can override this,
                    // since each of them sets both controls.
                    setFloatingGalleryButtonVisibility(showFloatingGalleryButton); // Show the flaoting gallery button
                    setInlineCloseGalleryButtonVisibility(!showFloatingGalleryButton); //Hide the inline close gallery button

                }
                // Tested on the completely visible edges, and overrides the block above whenever
                // they do not span a gallery. Example: a parent fully visible with a child cut off
                // below it passes the first test (parent, child), but here first and last complete
                // items are both the parent, so the inline button wins. If the first test fails
                // but this pattern holds, neither block runs and both controls keep their previous
                // state.
                if(!(firstCompletelyVisibleItem instanceof GalleryParentItem && lastCompletelyVisibleItem instanceof GalleryChildItem ||
                    (firstCompletelyVisibleItem instanceof GalleryChildItem && lastCompletelyVisibleItem instanceof GalleryChildItem))) {

                    setFloatingGalleryButtonVisibility(!showFloatingGalleryButton); // hide the flaoting gallery button
                    setInlineCloseGalleryButtonVisibility(showFloatingGalleryButton); // show the inline close gallery button
                }

                //Case2
                if(lastVisibleItem instanceof CloseGalleryButtonItem){
                    setFloatingGalleryButtonVisibility(!showFloatingGalleryButton); // hide the flaoting gallery button
                    setInlineCloseGalleryButtonVisibility(showFloatingGalleryButton); // show the inline close gallery button
                }
            }
            catch(Exception e){
                Log.e(TAG,"onScrolledException", e);
            }
        }
    }

    /**
     * Reports the first drag of the article as a scroll start event, and a later idle state
     * with the last item visible as a scroll end event. Each event is sent at most once.
     */
    private class ArticleTrackerScrollListener extends RecyclerView.OnScrollListener {

        private final ArticleTracker articleTracker;
        private boolean scrollStartFired;
        private boolean scrollEndStartFired;

        ArticleTrackerScrollListener(ArticleTracker articleTracker) {
            this.articleTracker = articleTracker;
        }

        /**
         * True when the last attached child is the adapter's last item, for example a child at
         * position 39 with 40 items. False with no children or no adapter.
         */
        private boolean lastItemVisible(RecyclerView recyclerView) {
            boolean lastItemVisible = false;
            if (recyclerView.getChildCount() > 0) {
                View childAt =
                        recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int adapterPosition = recyclerView.getChildAdapterPosition(childAt);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                lastItemVisible = adapter != null && (adapterPosition == (adapter.getItemCount() -1));
            }
            return lastItemVisible;
        }

        @Override
        public synchronized void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && !scrollStartFired) {
                // Only the first drag counts; later drags find scrollStartFired already set. The
                // article comes from the outer view's adapter field.
                articleTracker.onArticleStartedScrolling(adapter.getArticle());
                scrollStartFired = true;
            }
            // The end event needs the start event first, and it is checked only when scrolling
            // settles to idle, not on every scrolled frame.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && scrollStartFired
                    && !scrollEndStartFired
                    && lastItemVisible(recyclerView)) {
                articleTracker.onArticleEndedScrolling(adapter.getArticle());
                scrollEndStartFired = true;
            }
        }
    }

    private static class ArticleItemIdGenerator implements ItemIdGenerator {

        @Override
        public long getItemId(Object item) {
            // The id is the item's hashCode widened to long, so items that are equal under equals
            // and hashCode get the same id.
            return item.hashCode();
        }
    }

    private class VideoScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
            super.onScrolled(recyclerView, deltaX, deltaY);
            displayVideo(recyclerView);
        }
    }
}
