/*
 * Gives the article body's item animations one shared duration and supplies a drawing order in
 * which the children that the gallery helper marks as active gallery items come after all the
 * others, so they are drawn on top. The order callback reads children by index from the
 * RecyclerView given to the constructor, so it belongs on that same view.
 */
package com.evrerel.flagship.features.articles.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates the body's items, e.g. the photos of an embedded gallery opening: while they move, the gallery's
 * items are drawn over the others.
 */
public class ArticleItemAnimator extends DefaultItemAnimator {

    private final RecyclerView recyclerView;
    private final GalleryHelper galleryHelper;

    public ArticleItemAnimator(RecyclerView recyclerView, ArticleContentRecyclerAdapter adapter, int duration,
                               GalleryHelper galleryHelper) {
        this.recyclerView = recyclerView;
        this.galleryHelper = galleryHelper;
        // A negative duration leaves DefaultItemAnimator's own durations in place, and zero makes
        // the changes instant.
        if (duration >= 0) {
            setMoveDuration(duration);
            setAddDuration(duration);
            setRemoveDuration(duration);
        }
    }

    /** Draws the gallery's items last, so they pass over the others while they move. */
    public RecyclerView.ChildDrawingOrderCallback getChildDrawingOrderCallback() {
        return new RecyclerView.ChildDrawingOrderCallback() {
            @Override
            public int onGetChildDrawingOrder(int childCount, int i) {
                // Draw slot i goes to the i-th non-gallery child in layout order. For example,
                // with four children where only child 1 is in the gallery, slots 0, 1 and 2 map to
                // children 0, 2 and 3.
                int others = 0;
                for (int c = 0; c < childCount; c++) {
                    if (!isGallery(c)) {
                        if (others == i) {
                            return c;
                        }
                        others++;
                    }
                }
                // The slots past the non-gallery children go to the gallery children in layout
                // order, so slot 3 in that example maps to child 1.
                int gallery = others;
                for (int c = 0; c < childCount; c++) {
                    if (isGallery(c)) {
                        if (gallery == i) {
                            return c;
                        }
                        gallery++;
                    }
                }
                return i;
            }

            private boolean isGallery(int child) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(child));
                return holder != null && galleryHelper.isActiveGalleryItemHolder(holder);
            }
        };
    }
}
