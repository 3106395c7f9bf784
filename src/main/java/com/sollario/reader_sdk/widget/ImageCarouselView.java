/*
 * Shows a horizontal strip of page images and reports which image counts as the main one while the
 * strip scrolls. Each constructor runs init, which builds the adapter, a horizontal layout manager
 * that sizes every item from the view's size, a start-snapping smooth scroller and a scroll
 * listener. The listener keeps three shared flags (scroller moving, user dragging, user click)
 * that isScrolling, the adapter's delay flag and the main-image callback all read, and clears all
 * three when scrolling goes idle. Every scroll step calls updateScrolledPosition, which picks a
 * visible index and passes it to the OnMainImageChangedListener together with whether the user
 * caused it. Most setters forward their value to the adapter and report failures to ReaderManager
 * instead of throwing.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.OnClickedIndexListener;
import com.sollario.reader_sdk.component.listener.OnMainImageChangedListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageCarouselView extends RecyclerView {
    private static final String TAG = ImageCarouselView.class.getSimpleName();
    protected boolean mAutoWidth;
    protected int mDividerMargin;
    protected ImageCarouselAdapter mImageCarouselAdapter;
    protected ImageOptions mImageOptions;
    /**
     * True from the moment the list starts settling (state 2) until it goes idle.
     */
    protected boolean mIsScrollerMoving;
    /**
     * Set by the click wrapper when a page other than mCurrentPage is tapped, so the scroll that
     * follows is reported as user-made until the list goes idle.
     */
    protected boolean mIsUserClick;
    /**
     * Set when a drag starts and held through any fling that follows until idle, so a fling after
     * a drag still counts as user scrolling.
     */
    protected boolean mIsUserScrolling;
    protected ItemDecoration mItemDecoration;
    protected LinearLayoutManager mLayoutManager;
    protected OnMainImageChangedListener mOnMainImageChangedListener;
    protected SmoothScroller smoothScroller;
    /**
     * Stays -1 until checkLayoutParams first computes a cap; while it is -1 the extra layout space
     * keeps the library's own value.
     */
    protected int mMaxImageWidth = -1;
    /**
     * Starts at -1, so before setCurrentPage any tapped index counts as a change of page.
     */
    protected int mCurrentPage = -1;
    protected boolean mIsPopup = false;
    protected boolean mUsePageDisplayName = false;
    protected boolean mUsePageLabel = true;
    protected boolean enableItemDecoration = true;

    public ImageCarouselView(Context context) {
        super(context);
        init(context);
    }

    public ImageCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Field initializers have already run when the constructor calls this, but no setter has, so
     * mImageOptions is still null and the adapter starts without options until setImageOptions
     * hands them over.
     */
    protected void init(Context context) {
        try {
            ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.image_carousel_view, this, true);
            this.mAutoWidth = false;
            this.mImageCarouselAdapter = getCarouselAdapter(this.mImageOptions);
            // These pass the field defaults (display name off, page label on) so the adapter
            // matches the view's getters from the start.
            this.mImageCarouselAdapter.setUsePageDisplayName(this.mUsePageDisplayName);
            this.mImageCarouselAdapter.setUsePageLabel(this.mUsePageLabel);
            // Base unit for every offset the item decoration applies.
            this.mDividerMargin = context.getResources().getDimensionPixelOffset(R.dimen.offset);
            setHasFixedSize(true);
            setAdapter(this.mImageCarouselAdapter);
            this.mLayoutManager = createLayoutManager(context);
            // Snap preference -1 is SNAP_TO_START, so a smooth scroll ends with the target at the
            // left edge, matching the offset 0 of the instant path in scrollToSelectedChild.
            this.smoothScroller = new LinearSmoothScroller(context) {
                @Override
                protected int getHorizontalSnapPreference() {
                    return -1;
                }
            };
            setLayoutManager(this.mLayoutManager);
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    boolean addDelay = false;
                    // States 1, 0 and 2 are the library's dragging, idle and settling.
                    if (newState == 1) {
                        ImageCarouselView.this.mIsUserScrolling = true;
                    } else if (newState == 0) {
                        ImageCarouselView.this.mIsScrollerMoving = false;
                        ImageCarouselView.this.mIsUserScrolling = false;
                        ImageCarouselView.this.mIsUserClick = false;
                    } else if (newState == 2) {
                        ImageCarouselView.this.mIsScrollerMoving = true;
                    }
                    ImageCarouselAdapter imageCarouselAdapter = ImageCarouselView.this.mImageCarouselAdapter;
                    // The adapter delay is on only for settling that no drag began, such as a
                    // smooth scroll from scrollToSelectedChild; a fling after a drag keeps
                    // mIsUserScrolling true and gets no delay.
                    if (ImageCarouselView.this.mIsScrollerMoving && !ImageCarouselView.this.mIsUserScrolling) {
                        addDelay = true;
                    }
                    imageCarouselAdapter.mAddDelay = addDelay;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The library also sends this callback after a layout pass, so the listener
                    // can hear the same index more than once.
                    ImageCarouselView.this.updateScrolledPosition();
                }
            });
            updateItemDecoration();
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public boolean isPopup() {
        return this.mIsPopup;
    }

    public boolean isScrolling() {
        // Covers the whole gesture, from the first drag through any fling until idle.
        return this.mIsScrollerMoving || this.mIsUserScrolling;
    }

    public void scrollToSelectedChild(int nSelectedChild, boolean nSmoothScroll) {
        scrollToSelectedChild(nSelectedChild, nSmoothScroll, false);
    }

    /**
     * clearClickedStatus drops the user flags so the main-image callbacks during this scroll
     * report it as not user-made; without smooth scrolling, or with no scroller, the target is
     * placed at once at the start edge.
     */
    public void scrollToSelectedChild(int nSelectedChild, boolean nSmoothScroll, boolean clearClickedStatus) {
        try {
            if (this.mLayoutManager != null) {
                if (clearClickedStatus) {
                    this.mIsUserScrolling = false;
                    this.mIsUserClick = false;
                }
                if (!nSmoothScroll || this.smoothScroller == null) {
                    this.mLayoutManager.scrollToPositionWithOffset(nSelectedChild, 0);
                    return;
                }
                this.smoothScroller.setTargetPosition(nSelectedChild);
                this.mLayoutManager.startSmoothScroll(this.smoothScroller);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Turning this off removes the current decoration at once; turning it on only sets the flag,
     * and a decoration comes back only with a later updateItemDecoration call.
     */
    public void enableItemDecoration(boolean value) {
        this.enableItemDecoration = value;
        if (!value) {
            try {
                if (this.mItemDecoration != null) {
                    removeItemDecoration(this.mItemDecoration);
                }
            } catch (Exception e) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        }
    }

    /**
     * Each call with the flag on builds and adds a new decoration and keeps a reference to that
     * one only, which is the one enableItemDecoration(false) removes.
     */
    public void updateItemDecoration() {
        try {
            if (this.enableItemDecoration) {
                this.mItemDecoration = createItemDecoration();
                if (this.mItemDecoration != null) {
                    addItemDecoration(this.mItemDecoration);
                }
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent != null && view != null) {
                    try {
                        int position = parent.getChildAdapterPosition(view);
                        // Index of the last item, compared with position to find the end of the
                        // strip.
                        int size = parent.getAdapter().getItemCount() - 1;
                        // With mDividerMargin at 8 px, a middle item gets 8 px on each side and 32
                        // px below, the first item 32 px on its left and the last 32 px on its
                        // right; with one item the first-item case wins, so its right stays 8 px.
                        outRect.bottom = ImageCarouselView.this.mDividerMargin * 4;
                        int left = ImageCarouselView.this.mDividerMargin;
                        int right = ImageCarouselView.this.mDividerMargin;
                        if (position == 0) {
                            left = ImageCarouselView.this.mDividerMargin * 4;
                        } else if (position == size) {
                            right = ImageCarouselView.this.mDividerMargin * 4;
                        }
                        outRect.left = left;
                        outRect.right = right;
                    } catch (Throwable t) {
                        ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, ImageCarouselView.TAG, t));
                    }
                }
            }
        };
    }

    protected LinearLayoutManager createLayoutManager(final Context context) {
        // Orientation 0 is horizontal, and the layout is not reversed.
        return new LinearLayoutManager(context, 0, false) {
            @Override
            protected void calculateExtraLayoutSpace(final RecyclerView.State state, final int[] sizeReference) {
                // Lays out at least one capped image width past each edge, so neighbouring images
                // are bound before they scroll into view.
                super.calculateExtraLayoutSpace(state, sizeReference);
                sizeReference[0] = Math.max(sizeReference[0], ImageCarouselView.this.mMaxImageWidth);
                sizeReference[1] = Math.max(sizeReference[1], ImageCarouselView.this.mMaxImageWidth);
            }

            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                try {
                    int imageHeight = DeviceUtils.getScreenSize(context)[1];
                    double maxWidthPercentage = (double) context.getResources().getInteger(R.integer.page_browser_image_width_max_percentage);
                    int maxSize = (int) (((double) getWidth()) * (maxWidthPercentage / 100.0d));
                    // Both branches end with mMaxImageWidth equal to maxSize, so a value from
                    // setMaxImageWidth holds only until the next layout reaches this line.
                    if (ImageCarouselView.this.mMaxImageWidth != maxSize || ImageCarouselView.this.mAutoWidth) {
                        ImageCarouselView.this.mMaxImageWidth = maxSize;
                    }
                    // The item width is the view's width scaled by the share of the screen height
                    // the view takes, using the second entry of getScreenSize as that height.
                    double ratio = ((double) getHeight()) / ((double) imageHeight);
                    double padding = 0.0d;
                    if (!DeviceUtils.isXLargeTablet(context) && ImageCarouselView.this.mImageCarouselAdapter.isShowPageNumbers()) {
                        // Off extra-large tablets, with page numbers shown, 2 × 15 dp plus 2 × 4
                        // dp (38 dp in all, turned into pixels) is added for the number area.
                        padding = ((double) PSUtils.dpToPx(15)) * 2.0d;
                        padding += ((double) PSUtils.dpToPx(4)) * 2.0d;
                    }
                    // Example: a 1080 × 400 px view on a screen 2000 px tall gives ratio 0.2 and a
                    // width of 216 px; with a resource percentage of 30 the cap is 324 px, so 216
                    // is used.
                    int width = (int) ((((double) getWidth()) * ratio) + padding);
                    if (width < ImageCarouselView.this.mMaxImageWidth) {
                        lp.width = width;
                    } else {
                        lp.width = ImageCarouselView.this.mMaxImageWidth;
                    }
                } catch (Exception e) {
                    ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, ImageCarouselView.TAG);
                    contentException.setInternalException(e);
                    ReaderManager.reportError(contentException);
                }
                return true;
            }
        };
    }

    protected ImageCarouselAdapter getCarouselAdapter(ImageOptions options) {
        return new ImageCarouselAdapter(options);
    }

    /**
     * Unlike getItems, this never returns null: with no adapter, or if the call fails, it returns
     * a new empty list.
     */
    public List<PageBrowserPage> getImageUrls() {
        try {
            if (this.mImageCarouselAdapter != null) {
                return this.mImageCarouselAdapter.getItems();
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
        return new ArrayList<>();
    }

    public List<PageBrowserPage> getItems() {
        if (this.mImageCarouselAdapter != null) {
            return this.mImageCarouselAdapter.getItems();
        }
        // Null is possible only when init failed before the adapter was built.
        return null;
    }

    public int getMaxImageWidth() {
        return this.mMaxImageWidth;
    }

    public boolean isShowPageNumbers() {
        try {
            if (this.mImageCarouselAdapter != null) {
                return this.mImageCarouselAdapter.isShowPageNumbers();
            }
            return false;
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
            return false;
        }
    }

    public void setCurrentPage(int position) {
        try {
            // The click wrapper compares tapped indexes against this value.
            this.mCurrentPage = position;
            if (this.mImageCarouselAdapter != null) {
                this.mImageCarouselAdapter.setSelectedPage(position);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setImageClickListener(final OnClickedIndexListener onClickListener) {
        try {
            if (this.mImageCarouselAdapter != null) {
                // Wraps the caller's listener so a tap on a different page marks the coming scroll
                // as user-made before the caller reacts to it.
                this.mImageCarouselAdapter.setItemClickListener(new OnClickedIndexListener() {
                    @Override
                    public void onClick(View view, int index) {
                        if (index != ImageCarouselView.this.mCurrentPage) {
                            ImageCarouselView.this.mIsUserClick = true;
                        }
                        onClickListener.onClick(view, index);
                    }
                });
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setImageOptions(ImageOptions options) {
        try {
            this.mImageOptions = options;
            if (this.mImageCarouselAdapter != null) {
                this.mImageCarouselAdapter.setImageOptions(options);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setItems(final List<PageBrowserPage> urls) {
        try {
            if (this.mImageCarouselAdapter != null) {
                this.mImageCarouselAdapter.setItems(urls);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setMaxImageWidth(final int maxImageWidth) {
        // Also feeds calculateExtraLayoutSpace until checkLayoutParams replaces the value.
        this.mAutoWidth = false;
        this.mMaxImageWidth = maxImageWidth;
    }

    public void setOnMainImageChangedListener(final OnMainImageChangedListener onMainImageChangedListener) {
        this.mOnMainImageChangedListener = onMainImageChangedListener;
    }

    public void setPopup(boolean popUp) {
        try {
            this.mIsPopup = popUp;
            if (this.mImageCarouselAdapter != null) {
                this.mImageCarouselAdapter.setPopup(popUp);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setShowPageNumbers(final boolean showPageNumbers) {
        try {
            if (this.mImageCarouselAdapter != null) {
                this.mImageCarouselAdapter.setShowPageNumbers(showPageNumbers);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setUsePageDisplayName(boolean usePageDisplayName) {
        try {
            this.mUsePageDisplayName = usePageDisplayName;
            if (this.mImageCarouselAdapter != null) {
                this.mImageCarouselAdapter.setUsePageDisplayName(usePageDisplayName);
            }
        } catch (Throwable t) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    public void setUsePageLabel(boolean usePageLabel) {
        this.mUsePageLabel = usePageLabel;
        if (this.mImageCarouselAdapter != null) {
            this.mImageCarouselAdapter.setUsePageLabel(usePageLabel);
        }
    }

    protected void updateScrolledPosition() {
        try {
            int firstVisibleIndex = this.mLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleIndex = this.mLayoutManager.findLastVisibleItemPosition();
            // the last item wins once it is visible, otherwise the middle of the visible range
            int indexOfDominantView = lastVisibleIndex;
            // Example: with 20 items, first 3 and last 6 give round(4.5) = 5; a last index of 19
            // gives 19; first 0 gives 0 even if a later image fills most of the strip.
            if (lastVisibleIndex != this.mImageCarouselAdapter.getItemCount() - 1) {
                if (lastVisibleIndex > 1 && firstVisibleIndex != 0) {
                    indexOfDominantView = Math.round(((float) (firstVisibleIndex + lastVisibleIndex)) / 2.0f);
                } else {
                    indexOfDominantView = 0;
                }
            }
            // With no items both visible indexes are -1, which equals itemCount - 1, so -1 stays
            // chosen and nothing is reported.
            if (indexOfDominantView > -1 && this.mOnMainImageChangedListener != null) {
                // The flag is true when a drag or a page-changing tap started this scroll, and
                // false for scrolls from scrollToSelectedChild with the flags cleared.
                this.mOnMainImageChangedListener.onMainImageChanged(indexOfDominantView, this.mIsUserScrolling || this.mIsUserClick);
            }
        } catch (Exception e) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }
}
