package com.sollario.timessdk.ui.adapter.carousel;

import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.configlib.model.Font;
import com.sollario.configlib.model.StyleSettings;
import com.sollario.configlib.util.TemplateConsts;
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.utilities.ColourUtils;

/**
 * The template reader's page and edition cards: the reader's carousel cards, labelled with the
 * page's title (its display name, else its name) when titles are shown, in the colour of the
 * browser style's headline font. With headline resizing on, long titles get a smaller text size.
 */
public class TemplatePageBrowserAdapter extends ImageCarouselAdapter {

    /** Titles longer than this are shrunk when headline resizing is on. */
    protected static final int LONG_TITLE = 24;

    protected StyleSettings mStyling;
    /** The reader's secondary font (null: the default). */
    protected Typeface mSecondaryFont;
    protected boolean mApplyHeadlineResizing;
    protected boolean mShowPageTitles = true;
    /** The label's text size in pixels as laid out, read from the first card bound (0 until then). */
    private float mLabelTextSizePx;

    public TemplatePageBrowserAdapter(ImageOptions options) {
        super(options);
    }

    public TemplatePageBrowserAdapter(ImageOptions options, View.OnClickListener itemClickListener) {
        super(options, itemClickListener);
        IStylingManager styling = ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getStylingManager() : null;
        mSecondaryFont = styling != null ? styling.getSecondaryFont() : null;
    }

    public void setStyle(StyleSettings style) {
        mStyling = style;
    }

    public void setApplyHeadlineResizing(boolean apply) {
        mApplyHeadlineResizing = apply;
    }

    public void setShowPageTitles(boolean show) {
        mShowPageTitles = show;
    }

    public boolean isShowPageTitles() {
        return mShowPageTitles;
    }

    /** The title a card shows: the display name, else the name, else the page number from 1. */
    protected String getTitle(PageBrowserPage page) {
        if (!TextUtils.isEmpty(page.displayName)) return page.displayName;
        if (!TextUtils.isEmpty(page.name)) return page.name;
        return String.valueOf(page.number + 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (!(holder instanceof PopupImageVH) || position >= mItems.size()) return;
        PageBrowserPage page = mItems.get(position);
        holder.itemView.setTag(com.sollario.reader_sdk.R.id.tag_itemConfig, page);
        PopupImageVH card = (PopupImageVH) holder;
        if (card.mLabel == null) return;
        if (!mShowPageTitles) {
            card.mLabel.setVisibility(View.GONE);
            return;
        }
        String title = getTitle(page);
        card.mLabel.setVisibility(View.VISIBLE);
        card.mLabel.setText(title);
        if (mLabelTextSizePx == 0) mLabelTextSizePx = card.mLabel.getTextSize();
        if (mApplyHeadlineResizing && title.length() > LONG_TITLE) {
            card.mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        } else {
            card.mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSizePx);
        }
        Font headline = mStyling != null && mStyling.getFontMap() != null
                ? mStyling.getFontMap().get(TemplateConsts.TemplateFonts.FONT_HEADLINE) : null;
        if (headline != null && !TextUtils.isEmpty(headline.getColor())) {
            int colour = ColourUtils.convertRgbToColour(headline.getColor());
            if (colour != 0) card.mLabel.setTextColor(colour);
        }
    }
}
