/*
 * Binds a list of PageBrowserPage items to card views in a RecyclerView. Each bind tags the card
 * with its position, sets the click listener and the selected state, picks a label, and asks the
 * reader's image manager to load the page image. Subclasses change the card layout and view holder
 * through getLayout and getViewHolder. A selection change redraws only the old and new cards,
 * while setItems and setItemClickListener redraw every card. A failure while binding is reported
 * instead of thrown.
 */
package com.sollario.reader_sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.OnClickedIndexListener;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the page browser's carousel: each page's image, and its number or label below it.
 * The selected page's card is marked selected; a click on a card tells the item click listener its
 * position (tag tag_metaPosition).
 */
public class ImageCarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A card: its image and its label.
     */
    public static class PopupImageVH extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public TextView mLabel;
        public TextView headline;
        public TextView pageNumber;

        /**
         * The listener set here is replaced on each bind by mItemClickListener, so a later
         * setItemClickListener still reaches existing cards.
         */
        public PopupImageVH(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            init(itemView);
            if (onClickListener != null) itemView.setOnClickListener(onClickListener);
        }

        public void init(View itemView) {
            // Any of the four views may be absent from the layout, in which case findViewById
            // leaves the field null. The binder checks mImage and mLabel before using them.
            if (itemView == null) return;
            mImage = itemView.findViewById(R.id.ps_carousel_image);
            mLabel = itemView.findViewById(R.id.ps_carousel_label);
            headline = itemView.findViewById(R.id.ps_carousel_headline);
            pageNumber = itemView.findViewById(R.id.ps_carousel_pageNumber);
        }
    }

    protected List<PageBrowserPage> mItems = new ArrayList<>();
    protected ImageOptions mImageOptions;
    protected View.OnClickListener mItemClickListener;
    /**
     * -1 means that no card is selected, since no position can match it.
     */
    protected int mSelectedPage = -1;
    protected boolean mShowPageNumbers = true;
    protected boolean mUsePageDisplayName;
    protected boolean mUsePageLabel;
    protected boolean mPopup;
    public boolean mAddDelay;

    public ImageCarouselAdapter(ImageOptions options) {
        this(options, null);
    }

    public ImageCarouselAdapter(ImageOptions options, View.OnClickListener itemClickListener) {
        mImageOptions = options;
        mItemClickListener = itemClickListener;
    }

    protected int getLayout(int viewType) {
        return R.layout.ps_item_carousel_page;
    }

    /**
     * A subclass holder that is not a PopupImageVH still gets the tag, listener and selected
     * state, but no label or image.
     */
    protected RecyclerView.ViewHolder getViewHolder(View view, int viewType) {
        return new PopupImageVH(view, mItemClickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The position travels on the view, so a single shared click listener can tell which
            // card was clicked.
            holder.itemView.setTag(R.id.tag_metaPosition, position);
            holder.itemView.setOnClickListener(mItemClickListener);
            holder.itemView.setSelected(position == mSelectedPage);
            // Also guards against a bind for a position past the end of the list.
            if (!(holder instanceof PopupImageVH) || position >= mItems.size()) return;
            PopupImageVH vh = (PopupImageVH) holder;
            PageBrowserPage page = mItems.get(position);
            if (vh.mLabel != null) {
                String label;
                // Label choice: a display name is used when enabled and present. Otherwise the
                // name is used when enabled and present. Otherwise the number is shown one-based,
                // so page.number 0 is labelled "1".
                if (mUsePageDisplayName && page.displayName != null) label = page.displayName;
                else if (mUsePageLabel && page.name != null) label = page.name;
                else label = String.valueOf(page.number + 1);
                vh.mLabel.setText(label);
                vh.mLabel.setVisibility(mShowPageNumbers ? View.VISIBLE : View.GONE);
            }
            // Image loading is skipped when there is no reader manager.
            if (vh.mImage != null && ReaderManagerInstance.getInstance() != null) {
                ReaderManagerInstance.getInstance().getImageManager().loadImage(vh.mImage, page.url, mImageOptions, null);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new com.sollario.reader_sdk.component.object.content.ContentException(
                    com.sollario.reader_sdk.component.object.content.ContentException.Reason.EXCEPTION, getClass().getSimpleName(), t));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<PageBrowserPage> getItems() {
        return mItems;
    }

    public void setItems(List<PageBrowserPage> items) {
        // null becomes an empty list, so getItemCount and binding never see null. The given list
        // is kept, not copied, so later changes to it need a notify.
        mItems = items != null ? items : new ArrayList<PageBrowserPage>();
        notifyDataSetChanged();
    }

    public void setSelectedPage(int position) {
        // For example, moving from 2 to 5 rebinds cards 2 and 5. A value of -1 or an index out of
        // range is still stored, but not notified.
        int old = mSelectedPage;
        mSelectedPage = position;
        if (old >= 0 && old < getItemCount()) notifyItemChanged(old);
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    public void setItemClickListener(OnClickedIndexListener listener) {
        // Rebinds every card so each one picks up the new listener.
        mItemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setImageOptions(ImageOptions options) {
        // Does not notify, so only cards bound after this call use the new options.
        mImageOptions = options;
    }

    public boolean isShowPageNumbers() {
        return mShowPageNumbers;
    }

    public void setShowPageNumbers(boolean show) {
        // Does not notify, so cards already bound keep their label visibility until they are
        // rebound.
        mShowPageNumbers = show;
    }

    public void setUsePageDisplayName(boolean use) {
        mUsePageDisplayName = use;
    }

    public void setUsePageLabel(boolean use) {
        mUsePageLabel = use;
    }

    public void setPopup(boolean popup) {
        mPopup = popup;
    }
}
