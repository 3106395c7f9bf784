/*
 * Feeds a RecyclerView with UserArticleStatus rows plus one trailing footer row whenever the list
 * is non-empty. Each item's own getType() chooses between a text-only holder and a photo holder;
 * onCreateViewHolder maps those view types to layouts and onBindViewHolder fills them. A swipe
 * calls pendingRemoval to hide a row while keeping it in the list, so positions don't shift; later
 * restoreAllPending shows the rows again, or getRemovedItems hands the hidden set to the caller.
 * setItems does not notify, so its caller must refresh the view.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.view.ImageStreamModule;
import com.evrerel.view.R;
import com.evrerel.view.StreamModuleView;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages list of articles that have metadata associated with them.
 * Items can be marked as pending removal, which hides them until restored.
 * Supports items with and without a thumbnail, followed by a footer.
 */
public class UserArticleStatusAdapter extends AbstractAdapter<UserArticleStatusAdapter.BaseViewHolder> {

    /**
     * Shared holder type, so the footer, which binds no data, and the article rows fit one adapter
     * type parameter.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Text-only row. initViews runs from the constructor, so a subclass can override it to look up
     * a different panel before bindHolder is ever called.
     */
    static class ArticleActivityHolder extends BaseViewHolder {
        StreamModuleView panel;

        ArticleActivityHolder(View view) {
            super(view);
            initViews(view);
        }

        public void bindHolder(UserArticleStatus userArticleStatus, boolean nightMode) {
            panel.setNightMode(nightMode);
            panel.setHeadline(userArticleStatus.getHeadline());
            panel.setTime(userArticleStatus.getTimeStamp());
            // The label is an empty string, so only the byline is shown.
            panel.setLabelAndByline("", userArticleStatus.getByLine());
            panel.setBlurb(userArticleStatus.getSummary());
        }

        /**
         * Caps the time-and-blurb text at the max_lines resource and ends longer text with an
         * ellipsis.
         */
        public void initViews(View view) {
            panel = (StreamModuleView) view.findViewById(R.id.sf_module_text_panel);
            TextView textView = panel.getTimeAndBlurbView();
            textView.setMaxLines(view.getResources().getInteger(com.lorvalor.android.articles.R.integer.max_lines));
            textView.setEllipsize(TextUtils.TruncateAt.END);

        }
    }

    /**
     * Non-static because binding needs the adapter's imageLoader. It reuses the text binding and
     * then adds the image.
     */
    private class MenuSavedPhotoItemHolder extends ArticleActivityHolder {

        MenuSavedPhotoItemHolder(View view) {
            super(view);
        }

        @Override
        public void bindHolder(UserArticleStatus userArticleStatus, boolean nightMode) {
            super.bindHolder(userArticleStatus, nightMode);
            // This cast holds because the overridden initViews stored an ImageStreamModule in
            // panel.
            ImageStreamModule activityPanel = (ImageStreamModule) this.panel;
            // Forces a square image, 1:1.
            activityPanel.setAspectRatio(1f);
            activityPanel.setImageUrl(userArticleStatus.getImageUrl(), imageLoader, false);
        }

        @Override
        public void initViews(View view) {
            panel = (ImageStreamModule) view.findViewById(R.id.sf_module_phone_panel);
            panel.getTimeAndBlurbView().setMaxLines(view.getResources().getInteger(com.lorvalor.android.articles.R.integer.max_lines));
            panel.getTimeAndBlurbView().setEllipsize(TextUtils.TruncateAt.END);

        }
    }

    /**
     * getItemViewType passes the item's getType() straight through, so these values must match
     * what it returns. Any value other than TYPE_NO_PHOTO or TYPE_FOOTER gets the photo layout.
     */
    public final static int TYPE_PHOTO = 0;
    public final static int TYPE_NO_PHOTO = 1;
    private final static int TYPE_FOOTER = 3;
    private List<UserArticleStatus> items;
    /**
     * Items that were swiped but are still held in items, so adapter positions stay the same until
     * they are restored or removed.
     */
    private List<UserArticleStatus> itemsPendingRemoval;
    public Activity _context;

    private final AnimatedImageLoader imageLoader;
    private ClickListener clickListener;
    private boolean nightMode;

    public UserArticleStatusAdapter(AnimatedImageLoader imageLoader, Activity context) {
        _context = context;
        items = new ArrayList<>();
        itemsPendingRemoval = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        // Example: 3 items give 4 rows, with the footer last. An empty list gives 0, so no lone
        // footer is shown.
        return items.size() > 0 ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 3 is the footer; lower positions index items.
        if (items.size() > 0 && position == items.size())
            return TYPE_FOOTER;
        return items.get(position).getType();
    }

    public int getNumPendingRemoval() {
        return itemsPendingRemoval.size();
    }

    public List<UserArticleStatus> getRemovedItems() {
        return itemsPendingRemoval;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, final int position) {
        // Footer holders are plain BaseViewHolder and are skipped, so items.get is only reached
        // for article positions.
        if (viewHolder instanceof ArticleActivityHolder) {
            final ArticleActivityHolder holder = (ArticleActivityHolder) viewHolder;
            final UserArticleStatus articleActivity = items.get(position);

            // check if item is pending removal
            if (itemsPendingRemoval.contains(articleActivity)) {
                // hide the row while it is pending removal
                holder.panel.setVisibility(View.GONE);
            } else {
                // reset views
                holder.panel.setTag(position);
                // The click reads getAdapterPosition at click time, not the captured position, so
                // it stays right after rows above it move. The tag keeps the position from bind
                // time.
                holder.panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserArticleStatusAdapter.this.clickListener != null)
                            UserArticleStatusAdapter.this.clickListener.onClick(holder.getAdapterPosition());
                    }
                });
                holder.panel.setVisibility(View.VISIBLE);
                // Clears any background color left on a recycled row view.
                holder.itemView.setBackgroundColor(0);
                holder.bindHolder(articleActivity, nightMode);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder(inflater.inflate(R.layout.footer_item, parent, false));
        }

        if (viewType == TYPE_NO_PHOTO) {
            return new ArticleActivityHolder(inflater.inflate(R.layout.sf_module_stream_text, parent, false));
        }

        // TYPE_PHOTO and any unknown type fall through to the photo layout.
        return new MenuSavedPhotoItemHolder(inflater.inflate(R.layout.sf_module_stream_photo, parent, false));
    }

    /**
     * A repeated swipe on an item already pending is ignored, so the pending count counts each
     * item once. The check relies on UserArticleStatus equality.
     */
    public void pendingRemoval(int position) {
        UserArticleStatus item = items.get(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw the row as hidden
            notifyItemChanged(position);
        }
    }

    /**
     * Drops the item from both lists, then reports the removal so the rows below shift up by one.
     */
    public void remove(int position) {
        UserArticleStatus item = items.get(position);
        if (itemsPendingRemoval.contains(item))
            itemsPendingRemoval.remove(item);
        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Forgets the pending set without notifying. Rows already drawn as hidden stay hidden until
     * they are rebound.
     */
    public void removeAllPending() {
        itemsPendingRemoval.clear();
    }

    @Override
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Clears the pending set because the old positions no longer apply. The list is kept by
     * reference and nothing is notified; initData follows this with notifyDataSetChanged.
     */
    public void setItems(List<UserArticleStatus> items) {
        removeAllPending();
        this.items = items;
    }

    /**
     * Every row's panel colors depend on this flag, so every row is rebound.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    /**
     * Change notices are queued before the clear, but rows rebind on the next layout pass, after
     * the set is empty, so they bind as visible. indexOf maps each pending item back to its
     * current row.
     */
    public void restoreAllPending() {
        for (UserArticleStatus item : itemsPendingRemoval)
            notifyItemChanged(items.indexOf(item));
        itemsPendingRemoval.clear();
    }
}
