/*
 * Base adapter that binds one item per position through hooks that subclasses override. getTitle,
 * getSubTitle, getImageUrl and getImagePath feed onBindViewHolder and loadImage, while
 * updateDownloadButtonState and handleDownloadButtonClick drive the download button. The position
 * held in mLoadingItem gets its own view type and layout. Anything thrown while constructing or
 * binding is wrapped and sent to the newsstand's error reporting instead of being thrown.
 */
package com.sollario.readerui.component.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.readerui.R;
import com.sollario.readerui.component.NewsstandManager;
import com.sollario.readerui.component.viewholder.ContentViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The newsstand's item list (editions, magazines, downloads, saved pages, search results): each
 * item is bound with its title, subtitle, cover image (loaded into the item's own folder) and
 * the state of its download button; a tap on the button goes to handleDownloadButtonClick. The
 * item being opened shows as the loading item. Dates of titles are turned from the feed's format
 * into the display format.
 */
public abstract class BasicContentAdapter<T> extends BaseRecyclerViewAdapter<T, ContentViewHolder> {

    /**
     * Passed into each ContentException built by report.
     */
    public static final String TAG = "BasicContentAdapter";

    /** What an item is going through, by its edition guid. */
    public enum ITEM_STATE {
        DOWNLOADING, DELETING
    }

    protected View.OnClickListener mBlockedClickListener;
    protected ContentViewHolder.DatePickerClickListener datePickerClickListener;
    protected Drawable mDownloadImage;
    protected Drawable mDownloadCompleteImage;
    protected Drawable mDownloadSelectorImage;
    /**
     * Filled from getImageHeight during construction; stays null if that call throws.
     */
    protected String mImageHeight;
    public HashMap<String, ReaderEdition> mPublicationsMap;
    /**
     * -1 means no item is loading, since no position equals it.
     */
    protected int mLoadingItem = -1;
    protected SimpleDateFormat mInputDateFormat;
    protected SimpleDateFormat mInputSecondDateFormat;
    protected SimpleDateFormat mOutputDateFormat;
    /**
     * freshHashMaps replaces this map rather than clearing it, so earlier references keep the old
     * entries.
     */
    protected HashMap<String, ITEM_STATE> mItemState;
    protected boolean mShowDatePicker;
    protected String mDateFormatted;

    public BasicContentAdapter(View.OnClickListener clickListener) {
        this(clickListener, null, null);
    }

    public BasicContentAdapter(View.OnClickListener clickListener, View.OnClickListener blockedClickListener) {
        this(clickListener, blockedClickListener, null);
    }

    public BasicContentAdapter(View.OnClickListener clickListener, View.OnClickListener blockedClickListener,
                               ContentViewHolder.DatePickerClickListener datePickerListener) {
        super(clickListener);
        mBlockedClickListener = blockedClickListener;
        datePickerClickListener = datePickerListener;
        try {
            // Called from the constructor, so an override runs before the subclass's own fields
            // are set. Anything it throws is reported instead of stopping construction.
            mImageHeight = getImageHeight();
        } catch (Throwable t) {
            report(t);
        }
        freshHashMaps();
    }

    /** Empties the adapter's per-item state. */
    public void freshHashMaps() {
        mItemState = new HashMap<>();
    }

    public int getMLoadingItem() {
        return mLoadingItem;
    }

    public void setMLoadingItem(int loadingItem) {
        mLoadingItem = loadingItem;
    }

    public void setDownloadImages(Drawable download, Drawable downloadComplete, Drawable selector) {
        mDownloadImage = download;
        mDownloadCompleteImage = downloadComplete;
        mDownloadSelectorImage = selector;
    }

    /** The feed's date format, the second one tried, and the format dates are shown in. */
    public void setDateFormats(String input, String inputSecond, String output) {
        // A null or empty pattern leaves that format null, and getFormattedDate then skips it.
        // Patterns use the device's default locale.
        mInputDateFormat = TextUtils.isEmpty(input) ? null : new SimpleDateFormat(input, Locale.getDefault());
        mInputSecondDateFormat = TextUtils.isEmpty(inputSecond) ? null : new SimpleDateFormat(inputSecond, Locale.getDefault());
        mOutputDateFormat = TextUtils.isEmpty(output) ? null : new SimpleDateFormat(output, Locale.getDefault());
    }

    /** The date shown for a feed date; the text as it came when neither input format reads it. */
    public String getFormattedDate(String date) {
        // Without an output format the text is returned untouched; null becomes "".
        if (TextUtils.isEmpty(date) || mOutputDateFormat == null) {
            return date == null ? "" : date;
        }
        // The formats are tried in order and the first that parses wins. SimpleDateFormat.parse
        // reads from the start of the text and ignores trailing text, so the first format can
        // accept text meant for the second.
        for (SimpleDateFormat format : new SimpleDateFormat[]{mInputDateFormat, mInputSecondDateFormat}) {
            if (format == null) {
                continue;
            }
            try {
                Date parsed = format.parse(date);
                if (parsed != null) {
                    return mOutputDateFormat.format(parsed);
                }
            } catch (ParseException ignored) {
                // the next format is tried
            }
        }
        return date;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks the loading item and 1 marks the rest; getLayout maps these two values to
        // layouts.
        return position == mLoadingItem ? 2 : 1;
    }

    @Override
    public int getLayout(int viewType) {
        return viewType == 2 ? R.layout.ps_item_archive_loading : R.layout.ps_item_archive;
    }

    @Override
    protected ContentViewHolder getViewHolder(View view, int viewType) {
        return new ContentViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        try {
            // content is null when there is no list or the position is past its end, so the hooks
            // must accept null.
            T content = mList != null && position < mList.size() ? mList.get(position) : null;
            // Records the position on the item view under tag_metaPosition.
            holder.itemView.setTag(R.id.tag_metaPosition, position);
            if (holder.getMContentTitle() != null) {
                holder.getMContentTitle().setText(getTitle(content));
            }
            if (holder.getMPopupTitle() != null) {
                holder.getMPopupTitle().setText(getSubTitle(content));
            }
            if (holder.getMDownloadsBtn() != null) {
                holder.getMDownloadsBtn().setTag(R.id.tag_metaPosition, position);
                // The listener captures this bind's content and is set again on every bind, so a
                // recycled view acts on its current item.
                holder.getMDownloadsBtn().setOnClickListener(v -> handleDownloadButtonClick(holder, content));
            }
            loadImage(holder, content);
            updateDownloadButtonState(holder, content);
            // Runs for every position so that recycled views hide the picker away from position 0.
            bindDatePicker(holder, position);
        } catch (Throwable t) {
            report(t);
        }
    }

    /** Whether the first item shows the month picker. */
    public void setShowDatePicker(boolean showDatePicker) {
        mShowDatePicker = showDatePicker;
    }

    /** The picked month as the picker shows it (null: none picked). */
    public void setDateFormatted(String dateFormatted) {
        mDateFormatted = dateFormatted;
    }

    /** The month picker on the first item: the picked month, its button and the clear button. */
    protected void bindDatePicker(ContentViewHolder holder, int position) {
        View container = holder.getMDatePickerContainer();
        if (container == null) return;
        boolean show = mShowDatePicker && position == 0;
        container.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) return;
        TextView date = holder.getMDatePickerBtn1Text();
        // Without a picked month, the text keeps whatever the layout or an earlier bind put there.
        if (date != null && mDateFormatted != null) date.setText(mDateFormatted);
        // Without a listener, the picker is shown but its buttons get no new listener.
        if (datePickerClickListener == null) return;
        if (holder.getMDatePickerBtn1() != null) {
            // The third argument is false for picking a month and true for clearing it.
            holder.getMDatePickerBtn1().setOnClickListener(v -> datePickerClickListener.onClick(date, holder.getMDatePickerBtn2(), false));
        }
        if (holder.getMDatePickerBtnClear() != null) {
            holder.getMDatePickerBtnClear().setOnClickListener(v -> datePickerClickListener.onClick(date, holder.getMDatePickerBtn2(), true));
        }
    }

    /** Loads the item's cover into its image, kept in the item's own folder. */
    protected void loadImage(ContentViewHolder holder, T content) {
        String url = getImageUrl(content);
        // An item with no URL returns here, so an image view reused from another item keeps that
        // item's tag and picture.
        if (holder.getMImageView() == null || TextUtils.isEmpty(url)) {
            return;
        }
        holder.getMImageView().setTag(R.id.tag_imageUrl, url);
        ImageOptions options = new ImageOptions();
        // getImagePath decides where the image is kept; its default is "".
        options.requestedPath = getImagePath(content);
        options.placeholderResource = R.drawable.cover_placeholder;
        ReaderManagerInstance.getInstance().getImageManager().loadImage(holder.getMImageView(), url, options, null);
    }

    public String getTitle(T content) {
        // By default the title is the item's toString, or "" for null.
        return content == null ? "" : String.valueOf(content);
    }

    public String getSubTitle(T content) {
        return "";
    }

    public String getImageUrl(T content) {
        return "";
    }

    public String getImagePath(T content) {
        return "";
    }

    public String getImageHeight() {
        return "";
    }

    public void handleDownloadButtonClick(ContentViewHolder contentViewHolder, T content) {
    }

    public void updateDownloadButtonState(ContentViewHolder contentViewHolder, T content) {
    }

    public void onHandleDelete(ContentViewHolder holder, T content) {
    }

    public void deletionCompleted(T content) {
    }

    /**
     * Wraps the throwable in a ContentException with reason EXCEPTION and TAG, keeping the
     * original as its internal exception.
     */
    protected void report(Throwable t) {
        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
        exception.setInternalException(t);
        NewsstandManager.Companion.reportError(exception);
    }
}
