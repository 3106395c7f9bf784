/*
 * Lays out full-size pages side by side in a horizontal row and moves between them as whole pages.
 * onLayoutChildren picks an anchor page, either the child nearest the centre or a pending position
 * from setCurrentItem, and fill detaches the current children into viewCache. fillLeft and
 * fillRight then place up to OFF_SCREEN_PAGES neighbours on each side of the anchor, re-attaching
 * cached views and recycling the rest. Scrolling offsets the children and adds pages at the
 * exposed edge; when a drag ends, onScrollStateChanged starts a smooth scroll that settles on a
 * page. recyclerView is set only between attach and detach, so any method that reads it needs the
 * manager attached.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.CurtainViewHolder;

/**
 * LayoutManager that handles horizontal scrolling with sufficient magic to handle expanded views
 * and swiping.
 */
public class ArticleLayoutManager extends RecyclerView.LayoutManager
  implements ArticlesRecyclerView.SwipeableLayoutManager {

  /**
   * Greatest number of pages placed beyond the anchor on each side; fillLeft and fillRight also
   * stop once this many freshly laid-out pages sit fully off screen.
   */
  private static final int OFF_SCREEN_PAGES = 2;

  /**
   * Reused record of the anchor page's adapter position and decorated bounds, refreshed by
   * onLayoutChildren and by edge scrolling, and checked against the centred page when scrolling
   * goes idle.
   */
  private ViewInfo mAnchorViewInfo = new ViewInfo();
  private Context mContext;
  private RecyclerView recyclerView;
  private boolean canScroll = true;
  /**
   * Either this flag or blockedHorizontalScroll being set makes canScrollHorizontally return
   * false.
   */
  private boolean shouldBlockScroll;
  private boolean blockedHorizontalScroll;

  private int mPreviousState = RecyclerView.SCROLL_STATE_IDLE;
  /**
   * Keyed by adapter position; holds children detached during a fill so they can be re-attached
   * rather than rebound, and is emptied once the fill ends.
   */
  private SparseArray<View> viewCache = new SparseArray<>();

  private int mAnchorPos;
  /**
   * Position requested by setCurrentItem when it had no attached child; -1 means none, and
   * onLayoutChildren resets it after laying out.
   */
  private int mAnchorPosHolder = -1;
  private int mScrollStartPos = -1;
  /**
   * Sign of the last scroll step (1, -1 or 0), used as the fixed direction of the settle scroller.
   */
  private int mCurrentScroll = 0;

  public ArticleLayoutManager(Context context) {
    mContext = context;
  }

  @Override
  public boolean canScrollHorizontally() {
    return !shouldBlockScroll && !blockedHorizontalScroll;
  }

  public void collapseAnchorView() {
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
      RecyclerView.LayoutParams.MATCH_PARENT);
  }

  /**
   * Returns the state of the centred page's body holder, or a new empty state when there is no
   * centred view or its holder is another type.
   */
  public ArticleViewState getCurrentArticleState() {
    View view = findViewByPosition(getCurrentPosition());
    if (view == null) {
      return new ArticleViewState();
    }

    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
    if (holder instanceof ArticleBodyViewHolder) {
      ArticleBodyViewHolder bodyHolder = (ArticleBodyViewHolder) holder;
      return bodyHolder.getArticleState();
    }

    return new ArticleViewState();
  }

  /**
   * Adapter position of the child nearest the centre, or NO_POSITION when there are no children.
   */
  public int getCurrentPosition() {
    View view = getAnchorView();
    if (view != null) {
      return getPosition(view);
    }
    return RecyclerView.NO_POSITION;
  }

  @Override
  public boolean isSwipeEnabled() {
    return true;
  }

  @Override
  public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
    // Drops every child so views bound by the old adapter are not laid out again.
    removeAllViews();
  }

  @Override
  public void onAttachedToWindow(RecyclerView recyclerView) {
    super.onAttachedToWindow(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Override public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    this.recyclerView = null;
  }

  @Override public void onLayoutChildren(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
    ViewInfo anchorInfo = null;

    // With a pending position and the centred page already equal to mAnchorPos, anchorInfo stays
    // null, so fill starts from mAnchorPosHolder at x = 0 instead of keeping the current offset;
    // with no children and no pending position, pos is -1 and fillRight lays out positions 0 to 1
    // from x = 0.
    if (mAnchorPosHolder < 0 || getCurrentPosition() != mAnchorPos) {
      View anchorView = getAnchorView();
      if (anchorView != null) {
        anchorInfo = mAnchorViewInfo;
        anchorInfo.update(anchorView, this);
      }
    }

    detachAndScrapAttachedViews(recycler);
    fill(anchorInfo, recycler);

    // The pending position is used once; later layouts anchor on the centred child again.
    mAnchorPosHolder = -1;
  }

  /**
   * Records the new page, then collapses body pages and stops the curtain animation on every other
   * attached child; the early return skips this when the page is unchanged.
   */
  public void onPageChanged(int pos) {
    if (pos == mAnchorPos) {
      return;
    }

    mAnchorPos = pos;

    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view == null) {
        continue;
      }

      final int itemPosition = getPosition(view);
      if (itemPosition == pos) {
        continue;
      }

      RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
      if (viewHolder instanceof ArticleBodyViewHolder) {
        ArticleBodyViewHolder holder = (ArticleBodyViewHolder) viewHolder;
        // it's no longer our anchor - return to the collapsed state for sanity's sake
        holder.setExpanded(false);
      } else if (viewHolder instanceof CurtainViewHolder) {
        CurtainViewHolder holder = (CurtainViewHolder) viewHolder;
        // Stop the bounce animation
        holder.stopAnimation();
      }
    }
  }

  @Override
  public void onScrollStateChanged(int state) {
    if (getChildCount() == 0) {
      return;
    }

    // The previous state is kept so a change out of DRAGGING can be told apart from other changes.
    int previous = mPreviousState;
    mPreviousState = state;

    // After a drag ends, a settle scroll is started whose vector is the last scroll direction
    // rather than one worked out from the target.
    if (previous == RecyclerView.SCROLL_STATE_DRAGGING) {
      final PointF vector = new PointF(mCurrentScroll, 0);
      RecyclerView.SmoothScroller smoothScroller =
        new CenteredSmoothScroller(mContext) {
          @Override
          public android.graphics.PointF computeScrollVectorForPosition(int
                                                                          targetPosition) {
            return vector;
          }
        };

      View firstVisibleView = findFirstVisibleView();
      if (firstVisibleView == null) {
        return;
      }
      int firstVisibilePos = getPosition(firstVisibleView);
      if (firstVisibilePos < 0) {
        requestLayout();
        return;
      }
      // Chooses the next page once more than half of the first visible page is off the left edge:
      // with width 1080 and left -600 the ratio is 0.56, so the target is the next position,
      // capped at the last item; with left -400 it is 0.37 and the page stays.
      if (-firstVisibleView.getLeft() / (float) firstVisibleView.getWidth() > 0.5f) {
        smoothScroller.setTargetPosition(Math.min(firstVisibilePos + 1, getItemCount() - 1));
      } else {
        smoothScroller.setTargetPosition(firstVisibilePos);
      }
      startSmoothScroll(smoothScroller);

    }

    // onScrollStateIdle
    if(state == RecyclerView.SCROLL_STATE_IDLE) {
      if(mAnchorViewInfo.pos != getCurrentPosition()) {
        requestLayout();
      }
    }
  }

  @Override
  public void onSwipeLeft() {
    View view = findFirstVisibleView();
    if (view == null) {
      return;
    }

    final int position = getPosition(view);
    ViewCompat.postOnAnimation(recyclerView, new ScrollRunnable(position + 1));
  }

  @Override
  public void onSwipeRight() {
    View view = findFirstVisibleView();
    if (view == null) {
      return;
    }

    final int position = getPosition(view);
    ViewCompat.postOnAnimation(recyclerView, new ScrollRunnable(position));
  }

  /**
   * Moves all children by the consumed distance, then stores its sign for the settle scroller.
   */
  @Override public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                            RecyclerView.State state) {
    int actualDx = scrollHorizontallyInternal(dx, recycler);
    offsetChildrenHorizontal(-actualDx);
    if (actualDx > 0) {
      mCurrentScroll = 1;
    } else if (actualDx < 0) {
      mCurrentScroll = -1;
    } else {
      mCurrentScroll = 0;
    }
    return actualDx;
  }

  public void setBlockHorizontalScroll(boolean blockHorizontalScroll) {
    this.blockedHorizontalScroll = blockHorizontalScroll;
  }

  /**
   * An attached page is reached by a smooth scroll; otherwise the position is stored and a layout
   * places it directly.
   */
  public void setCurrentItem(int position) {
    if (isPositionVisible(position)) {
      recyclerView.smoothScrollToPosition(position);
    } else {
      mAnchorPosHolder = position;
      requestLayout();
    }
  }

  public void setShouldBlockScroll(boolean shouldBlockScroll) {
    this.shouldBlockScroll = shouldBlockScroll;
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                     int position) {
    // The scroller's direction comes from computeScrollVectorForPosition, which compares the
    // target with the child at index 0.
    RecyclerView.SmoothScroller smoothScroller = new CenteredSmoothScroller(recyclerView.getContext()) {
      @Override
      public android.graphics.PointF computeScrollVectorForPosition(int targetPosition) {
        return ArticleLayoutManager.this
          .computeScrollVectorForPosition(targetPosition);
      }
    };
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

  /**
   * Returns null with no children; otherwise -1 or 1 by target position: with the first child at
   * position 3, target 1 gives (-1, 0).
   */
  private PointF computeScrollVectorForPosition(int targetPosition) {
    if (getChildCount() == 0) {
      return null;
    }
    final int firstChildPos = getPosition(getChildAt(0));
    final int direction = targetPosition < firstChildPos ? -1 : 1;
    return new PointF(direction, 0);
  }

  private void fill(ViewInfo anchor, RecyclerView.Recycler recycler) {
    viewCache.clear();

    // Walks from the last index down so each detachViewAt leaves the lower indexes still to be
    // visited unchanged.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View child = getChildAt(i);
      int pos = getPosition(child);
      viewCache.put(pos, child);
      detachViewAt(i);
    }

    fillLeft(anchor, recycler);
    fillRight(anchor, recycler);

    // Whatever neither fill step re-attached is out of range and goes back to the recycler.
    for (int i = 0, N = viewCache.size(); i < N; i++) {
      View v = viewCache.valueAt(i);
      recycler.recycleView(v);
    }
    viewCache.clear();
  }

  /**
   * Walks leftward from pos - 1, giving each new page its right edge at x: with the anchor at left
   * -200 and pages 1080 wide, pos - 1 spans -1280 to -200.
   */
  private void fillLeft(ViewInfo anchor, RecyclerView.Recycler recycler) {
    int pos = mAnchorPosHolder;
    int x = 0;
    if (anchor != null) {
      pos = anchor.pos;
      x = anchor.left;
    }

    final int count = OFF_SCREEN_PAGES;
    int countInvisible = count;
    int startingPos = Math.max(0, pos - count);
    int w = getWidth();
    int h = getHeight();
    int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
    for (int i = pos - 1; i >= startingPos && countInvisible > 0; i--) {
      View view = viewCache.get(i);

      if (view == null) {
        view = recycler.getViewForPosition(i);
        // Adding at index 0 keeps child order matching position order from left to right, which
        // scrolling and computeScrollVectorForPosition rely on when they read the first and last
        // child.
        addView(view, 0);
        measureChildWithDecorationsAndMargin(view, widthSpec, heightSpec);
        final int childHeight = getDecoratedMeasuredHeight(view);
        int right = x;
        int left = right - getDecoratedMeasuredWidth(view);
        layoutDecorated(view, left, 0, right, childHeight);
        if (getRight(view) <= 0) {
          countInvisible--;
        }
      } else {
        attachView(view, 0);
        viewCache.remove(i);
      }

      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
      if (holder instanceof ArticleBodyViewHolder) {
        ArticleBodyViewHolder articleHolder = (ArticleBodyViewHolder) holder;
        articleHolder.setPos(i);
      }

      // The next page to the left ends where this one begins.
      x = getDecoratedRight(view) - getDecoratedMeasuredWidth(view);
    }
  }

  /**
   * Starts at the anchor position itself, so the anchor is laid out here, then continues rightward
   * to at most OFF_SCREEN_PAGES past it, capped at the last item.
   */
  private void fillRight(ViewInfo anchor, RecyclerView.Recycler recycler) {
    int pos = mAnchorPosHolder;
    int x = 0;

    if (anchor != null) {
      pos = anchor.pos;
      x = anchor.left;
    }

    int startingPos = 0;
    if (pos >= 0) {
      startingPos = pos;
    }

    int w = getWidth();
    int h = getHeight();
    int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

    final int count = OFF_SCREEN_PAGES;
    int endPos = Math.min(pos + count, getItemCount() - 1);
    int countInvisible = count;
    for (int i = startingPos; i <= endPos && countInvisible > 0; i++) {
      View view = viewCache.get(i);
      if (view == null) {
        view = recycler.getViewForPosition(i);
        addView(view);
        measureChildWithDecorationsAndMargin(view, widthSpec, heightSpec);
        final int childHeight = getDecoratedMeasuredHeight(view);
        int left = x;
        int right = left + getDecoratedMeasuredWidth(view);
        layoutDecorated(view, left, 0, right, childHeight);
        if (getDecoratedLeft(view) >= w) {
          countInvisible--;
        }
      } else {
        attachView(view, i);
        viewCache.remove(i);
      }

      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
      if (holder instanceof ArticleBodyViewHolder) {
        ArticleBodyViewHolder articleHolder = (ArticleBodyViewHolder) holder;
        articleHolder.setPos(i);
      }

      // The next page to the right begins where this one ends.
      x = getRight(view);
    }
  }

  /**
   * Picks the child whose centre lies nearest the parent's centre: with width 1080 the centre is
   * 540, and a child spanning -200 to 880 has centre 340 and distance -200; returns null with no
   * children.
   */
  private View getAnchorView() {
    int parentCenter = getWidth() / 2;

    View anchorView = null;
    int minDistance = getWidth();

    final int numChildren = getChildCount();
    for (int i = 0; i < numChildren; i++) {
      View view = getChildAt(i);
      int childCenter = (getDecoratedLeft(view) + getRight(view)) / 2;
      int childDistance = childCenter - parentCenter;

      if (Math.abs(childDistance) < Math.abs(minDistance)) {
        minDistance = childDistance;
        anchorView = view;
      }
    }

    return anchorView;
  }

  /**
   * Returns the first child in index order whose undecorated bounds overlap the layout area, or
   * null when none do.
   */
  View findFirstVisibleView() {
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = getChildAt(i);
      Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
      Rect screenRect = new Rect(0, 0, getWidth(), getHeight());
      boolean intersect = rect.intersect(screenRect);
      if (intersect) {
        return view;
      }
    }
    return null;
  }

  /**
   * Right edge from decorated left plus measured width.
   */
  private int getRight(View view) {
    return getDecoratedLeft(view) + getDecoratedMeasuredWidth(view);
  }

  private boolean isPositionVisible(int position) {
    final int numChildren = getChildCount();
    for (int i = 0; i < numChildren; i++) {
      View view = getChildAt(i);
      int pos = getPosition(view);
      if (pos == position) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shrinks the specs by margins plus decoration insets so the decorated page fills the layout
   * exactly.
   */
  private void measureChildWithDecorationsAndMargin(View view, int widthSpec, int
    heightSpec) {
    Rect indexDecorator = new Rect();
    calculateItemDecorationsForChild(view, indexDecorator);

    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

    widthSpec =
      updateSpecWithExtra(widthSpec, lp.leftMargin + indexDecorator.left,
        lp.rightMargin + indexDecorator.right);
    heightSpec =
      updateSpecWithExtra(heightSpec, lp.topMargin + indexDecorator.top,
        lp.bottomMargin + indexDecorator.bottom);
    view.measure(widthSpec, heightSpec);
  }

  /**
   * Returns how much of dx is consumed; 0 when there are no children or when they span no more
   * than the width.
   */
  private int scrollHorizontallyInternal(int dx, RecyclerView.Recycler recycler) {
    final int childCount = getChildCount();
    if (childCount == 0) {
      return 0;
    }

    final View firstChild = getChildAt(0);
    final View lastChild = getChildAt(childCount - 1);
    final int distanceToEdge = getRight(lastChild) - getDecoratedLeft(firstChild);
    if (distanceToEdge <= getWidth()) {
      return 0;
    }

    if (dx < 0) {
      View view = getChildAt(0);
      int left = Math.max(getDecoratedLeft(view), dx);
      // If the first child's left edge is past dx, the scroll would open a gap, so pages before it
      // are filled in and dx is consumed whole; at position 0 the result is instead capped at that
      // edge, e.g. left 0 and dx -50 give 0.
      if (left > dx && getPosition(view) > 0) {
        ViewInfo anchor = mAnchorViewInfo;
        anchor.update(view, this);
        fillLeft(anchor, recycler);
        return dx;
      } else {
        return Math.max(getDecoratedLeft(view), dx);
      }
    } else if (dx > 0) {
      View view = getChildAt(childCount - 1);
      int right = Math.min(getRight(view) - getWidth(), dx);
      // The last child is detached into viewCache so fillRight, which starts at that child's
      // position, re-attaches it before adding the pages after it.
      if (right < dx && getPosition(view) < getItemCount() - 1) {
        viewCache.clear();
        viewCache.put(getPosition(view), view);
        detachViewAt(childCount - 1);
        ViewInfo anchor = mAnchorViewInfo;
        anchor.update(view, this);
        fillRight(anchor, recycler);
        return dx;
      } else {
        return Math.min(getRight(view) - getWidth(), dx);
      }
    }

    return 0;
  }

  /**
   * Subtracts the extra space from AT_MOST and EXACTLY sizes: EXACTLY 1080 with 16 before and 16
   * after becomes 1048; UNSPECIFIED specs and zero extras come back unchanged.
   */
  private int updateSpecWithExtra(int spec, int before, int after) {
    if (before == 0 && after == 0) {
      return spec;
    }

    int mode = View.MeasureSpec.getMode(spec);
    if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
      return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec) - before - after, mode);
    }

    return spec;
  }

  /**
   * Snapshot of one child's adapter position and decorated edges; the fill methods read pos and
   * left.
   */
  static class ViewInfo {
    int pos;
    int left;
    int right;
    int top;
    int bottom;

    public void update(View view, RecyclerView.LayoutManager lm) {
      pos = lm.getPosition(view);
      left = lm.getDecoratedLeft(view);
      right = lm.getDecoratedRight(view);
      top = lm.getDecoratedTop(view);
      bottom = lm.getDecoratedBottom(view);
    }
  }

  private class ScrollRunnable implements Runnable {

    private final int pos;

    public ScrollRunnable(int pos) {
      this.pos = pos;
    }

    @Override
    public void run() {
      // Caps the target at the last item, so a swipe past the end scrolls to the final page.
      int safePosition = Math.min(pos, getItemCount() - 1);
      recyclerView.smoothScrollToPosition(safePosition);
    }
  }
}
