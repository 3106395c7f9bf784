/*
 * Wraps the view that renders a whole article body as a nested list, ArticleContentView, and
 * adapts it to the outer list. The constructor configures the content view once with image loader,
 * ads, tracking, footer ad and font limits. bind then sets the article, night mode, text-selection
 * actions and gallery-bar handling on each binding. getArticleState and scrollTo save and restore
 * scroll as an inner position plus a pixel offset, and unbind clears the selection callback and
 * cleans the content view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentView;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.ArticleViewState;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.evrerel.flagship.features.articles.recycler.GalleryBarVisibilityListener;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.view.selection.SelectableView;
import com.evrerel.view.selection.SelectionCallback;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class ArticleBodyViewHolder extends ScalableViewHolder {


    public final ArticleContentView articleContentView;
    private final View galleryCloseBar;
    private final View galleryCloseBtn;
    private int pos;

    public ArticleBodyViewHolder(View view,
                                 ArticleItemsClickProvider clickProvider,
                                 AdInjector adInjector,
                                 AnimatedImageLoader imageLoader,
                                 int sidePadding,
                                 int defaultFontAdjustment,
                                 int maxFontAdjustment,
                                 ArticleTracker tracker,
                                 FooterAd footerAd,
                                 LiveBlogViewModel liveBlogViewModel) {
        super(view);
        articleContentView = (ArticleContentView) view.findViewById(R.id.article_native_text);
        articleContentView.init(imageLoader,
                adInjector,
                defaultFontAdjustment,
                maxFontAdjustment,
                clickProvider,
                tracker,
                footerAd,
                liveBlogViewModel);
        articleContentView.setSidePadding(sidePadding);
        galleryCloseBar = view.findViewById(R.id.top_embedded_gallery_bar);
        galleryCloseBtn = view.findViewById(R.id.embedded_close_gallery_btn);
    }

    /**
     * Each call builds a fresh callback whose action mode and selected view belong to that
     * binding. startSelection records the view and opens a contextual action bar only when the
     * context is an Activity. stopSelection and the copy and share items finish that bar, and
     * onDestroyActionMode resets the selection and forgets the mode.
     */
    private SelectionCallback createSelectionCallback(final ArticleShareCallback articleShareCallback) {
        return new SelectionCallback() {
            // Null whenever no action bar is showing, which is why every finish call is guarded.
            ActionMode mActionMode;
            SelectableView selectableView;

            ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

                // Called when the action mode is created; startActionMode() was called
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflate a menu resource providing context menu items
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.selection_menu, menu);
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
                    int itemId = item.getItemId();
                    if (itemId == R.id.selection_menu_copy) {
                        if (selectableView != null)
                            selectableView.copyTextToClipboard();
                        if (mActionMode != null)
                            mActionMode.finish();
                        // Action picked, so close the CAB
                        return true;
                    } else if (itemId == R.id.selection_menu_share) {
                        if (selectableView != null) {
                            ArticleModel article = articleContentView.getArticle();
                            // Shares the article currently shown together with only the selected
                            // text.
                            articleShareCallback.shareArticle(article, selectableView.getSelectedText());
                        }
                        if (mActionMode != null)
                            mActionMode.finish();
                        // Action picked, so close the CAB
                        return true;
                    } else {
                        return false;
                    }
                }

                // Called when the user exits the action mode
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (selectableView != null)
                        selectableView.resetSelection();
                    mActionMode = null;
                }
            };

            @Override
            public void startSelection(SelectableView view) {
                selectableView = view;
                Context context = itemView.getContext();
                if (context instanceof Activity)
                    mActionMode = ((Activity) context).startActionMode(mActionModeCallback);
            }

            @Override
            public void stopSelection(SelectableView view) {
                if (mActionMode != null)
                    mActionMode.finish();
            }
        };
    }

    /**
     * setArticle is posted to the view's message queue and skipped when the same model is already
     * set, so rebinding the same article does not reload it. Night mode, the selection callback
     * and the gallery listeners are replaced on every bind.
     */
    public void bind(final ArticleModel articleModel, boolean nightMode, final ArticleShareCallback shareCallback) {
        if (articleContentView.getArticle() != articleModel) {
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    articleContentView.setArticle(articleModel);
                }
            });
        }
        articleContentView.setNightMode(nightMode);
        articleContentView.setSelectionCallback(createSelectionCallback(shareCallback));
        // The close bar and close button always change visibility together while an embedded
        // gallery opens or closes; the button asks the content view to close it.
        articleContentView.setGalleryBarVisibilityListener(new GalleryBarVisibilityListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                galleryCloseBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                galleryCloseBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });

        galleryCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleContentView.closeGallery();
            }
        });
    }

    /**
     * Returns the outer adapter position, the inner position of the first visible child and how
     * far that child is scrolled past its top. A first child whose decorated top is -120 px gives
     * an offset of 120; an empty view gives 0 and 0.
     */
    public ArticleViewState getArticleState() {
        int top = 0;
        int pos = 0;

        final int childCount = articleContentView.getChildCount();
        if (childCount > 0) {
            View child = articleContentView.getChildAt(0);
            top = -articleContentView.getLayoutManager().getDecoratedTop(child);

            pos = articleContentView.getChildViewHolder(child).getAdapterPosition();
        }

        return new ArticleViewState(getAdapterPosition(), pos, top);
    }

    public int getPos() {
        return pos;
    }

    /**
     * True for an empty view, or when the first visible item is position 0 and its top sits
     * exactly at the top padding; any scroll into the first item returns false.
     */
    public boolean isAtTop() {
        final int childCount = articleContentView.getChildCount();
        if (childCount == 0)
            return true;

        int pos = articleContentView.getFirstVisiblePosition();

        if (pos != 0)
            return false;

        View child = articleContentView.getChildAt(0);

        if (child.getTop() != articleContentView.getPaddingTop())
            return false;

        return true;
    }

    /**
     * Rebinding every inner item is how a new font size reaches text that is already laid out.
     */
    public void notifyFontSizeChanged() {
        articleContentView.notifyDataSetChanged();
    }

    public void onPageChanged(int position) {

        View view = itemView;
        if (getAdapterPosition() != position) {
            Context context = view.getContext();
            context.getApplicationContext();
        }
    }

    /**
     * Jumps to the item first and then scrolls down by the offset, matching the pair that
     * getArticleState returns.
     */
    public void scrollTo(int position, int yOffset) {
        articleContentView.scrollToPosition(position);
        articleContentView.scrollBy(0, yOffset);
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            articleContentView.expand();
        } else {
            articleContentView.collapse();
        }
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        articleContentView.setSelectionEnabled(selectionEnabled);
    }

    /**
     * Dropping the selection callback releases the share callback captured by the last bind.
     */
    public void unbind() {

        if (articleContentView != null) {
            articleContentView.setSelectionCallback(null);
            articleContentView.cleanUp();
        }
    }
}
