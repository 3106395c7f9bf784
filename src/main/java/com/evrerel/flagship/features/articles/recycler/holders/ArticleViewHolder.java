/*
 * Hosts a whole article as one page, wiring its ArticleContentView once with loaders, trackers and
 * padding. bind then supplies the article, night mode, a text-selection callback and gallery-bar
 * handling. The selection callback opens a contextual action mode with copy and share items, and
 * the selection resets whenever that mode ends. getArticleState and scrollTo save and restore the
 * inner list's scroll position. unbind drops the callback and cleans up the content view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentView;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.ArticleState;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.evrerel.flagship.features.articles.recycler.GalleryBarVisibilityListener;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.flagship.features.posttv.listeners.PostTvApplication;
import com.evrerel.view.selection.SelectableView;
import com.evrerel.view.selection.SelectionCallback;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class ArticleViewHolder extends ScalableViewHolder {

    public final ArticleContentView textLayout;

    private final View galleryCloseBar;
    private final View galleryCloseBtn;
    /**
     * Index stored through setPos; it is kept apart from getAdapterPosition.
     */
    private int pos;

    public ArticleViewHolder(View itemView, ArticleItemsClickProvider clickProvider, AdInjector adInjector, AnimatedImageLoader imageLoader, int sidePadding, int slotWidthOverride, int slotHeightOverride, ArticleTracker articleTracker, FooterAd footerAd) {
        super(itemView);

        textLayout = (ArticleContentView) itemView.findViewById(R.id.article_native_text);
        textLayout.init(imageLoader, adInjector, slotWidthOverride, slotHeightOverride, clickProvider, articleTracker, footerAd);
        textLayout.setSidePadding(sidePadding);
        galleryCloseBar = itemView.findViewById(R.id.top_embedded_gallery_bar);
        galleryCloseBtn = itemView.findViewById(R.id.embedded_close_gallery_btn);
    }

    public void bind(final ArticleModel article, boolean nightModeEnabled, final ArticleShareCallback articleShareCallback) {
        // Only a different article object is set, compared by reference. The set is posted to the
        // view's queue, so it runs after bind returns, while night mode and callbacks below apply
        // at once.
        if (textLayout.getArticle() != article) {
            itemView.post(new Runnable() {
                @Override public void run() {
                    textLayout.setArticle(article);
                }
            });
        }
        textLayout.setNightMode(nightModeEnabled);
        textLayout.setSelectionCallback(createSelectionCallback(articleShareCallback));
        // The close bar shows exactly while the content view reports its gallery as visible; the
        // close button asks the view to close it.
        textLayout.setGalleryBarVisibilityListener(new GalleryBarVisibilityListener() {
            @Override public void onVisibleChanged(boolean visible) {
                galleryCloseBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        galleryCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                textLayout.closeGallery();
            }
        });
    }

    private SelectionCallback createSelectionCallback(final ArticleShareCallback articleShareCallback) {
        return new SelectionCallback() {

            // The action mode now on screen; onDestroyActionMode sets it back to null.
            ActionMode mActionMode;
            // The view whose selection started the mode, used by copy, share and reset.
            SelectableView selectableView;

            ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
                    return true;
                }

                // Called each time the action mode is shown. Always called after onCreateActionMode, but
                // may be called multiple times if the mode is invalidated.
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false; // Return false if nothing is done
                }

                // Called when the user selects a contextual menu item
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int id = item.getItemId();
                    // Copy and share both act on the current selection and then finish the mode,
                    // which triggers onDestroyActionMode and clears the selection.
                    if (id == R.id.selection_menu_copy) {
                        if (selectableView != null) {
                            selectableView.copyTextToClipboard();
                        }
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        return true;
                    } else if (id == R.id.selection_menu_share) {
                        if (selectableView != null) {
                            ArticleModel article = textLayout.getArticle();
                            articleShareCallback.shareArticle(article, selectableView.getSelectedText());
                        }
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Resets the selection however the mode ends: by a menu item, by stopSelection
                    // or by the system.
                    if (selectableView != null) {
                        selectableView.resetSelection();
                    }
                    mActionMode = null;
                }
            };

            @Override
            public void startSelection(SelectableView me) {
                selectableView = me;
                Context context = itemView.getContext();
                // Start the CAB using the ActionMode.Callback defined above
                if (context instanceof Activity) {
                    mActionMode = ((Activity) context).startActionMode(mActionModeCallback);
                }
            }

            @Override
            public void stopSelection(SelectableView me) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }
        };

    }

    /**
     * Saves the first visible child's position and the negated decorated top. For example,
     * position 7 with top -120 gives ArticleState(page, 7, 120); an empty list gives 0 and 0.
     */
    public ArticleState getArticleState() {
        int index = 0;
        int top = 0;
        if (textLayout.getChildCount() > 0) {
            View child = textLayout.getChildAt(0);
            int currentTop = (int) textLayout.getLayoutManager().getDecoratedTop(child);
            index = textLayout.getChildViewHolder(child).getAdapterPosition();
            top = 0 - currentTop;
        }
        return new ArticleState(getAdapterPosition(), index, top);
    }

    public int getPos() {
        return pos;
    }

    /**
     * True when the list is empty, or when its first child is item 0 with its top at the padding
     * top, meaning nothing is scrolled.
     */
    public boolean isAtTop() {
        if (textLayout.getChildCount() == 0) {
            return true;
        }
        int firstVisiblePosition = textLayout.getFirstVisiblePosition();
        if (firstVisiblePosition != 0) {
            return false;
        }
        View firstVisibleChild = textLayout.getChildAt(firstVisiblePosition);
        return firstVisibleChild.getTop() == textLayout.getPaddingTop();
    }

    public void notifyFontSizeChanged() {
        textLayout.notifyDataSetChanged();
    }

    /**
     * When another page becomes current, the application's video manager is released, if the
     * application provides one.
     */
    public void onPageChanged(int currentPage) {
        if (getAdapterPosition() != currentPage) {
            Context applicationContext = itemView.getContext().getApplicationContext();
            if (applicationContext instanceof PostTvApplication) {
                ((PostTvApplication) applicationContext).getVideoManager().release();
            }
        }
    }

    /**
     * Inverse of getArticleState: it jumps so the saved item is at the top, then scrolls down by
     * the saved offset.
     */
    public void scrollTo(int index, int top) {
        textLayout.scrollToPosition(index);
        textLayout.scrollBy(0, top);
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            textLayout.expand();
        } else {
            textLayout.collapse();
        }
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSelectionEnabled(boolean enabled) {
        textLayout.setSelectionEnabled(enabled);
    }

    /**
     * Drops the selection callback before cleanup, so no selection reaches this holder after it is
     * unbound.
     */
    public void unbind() {
        if (textLayout != null) {
            textLayout.setSelectionCallback(null);
            textLayout.cleanUp();
        }
    }
}
