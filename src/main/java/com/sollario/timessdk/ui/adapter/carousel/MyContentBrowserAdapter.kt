/*
 * Shows bookmarked pages in a carousel, with one layout for view type 4 and another for every
 * other type. getViewHolder builds a BookmarkViewHolder and styles it once. It sets the icon tint,
 * the secondary typeface and default text colours, then applies per-view overrides from the
 * template font map. onBindViewHolder lets the base adapter bind first. It then tags the icon with
 * the row position and fills the section and edition text from the PageBrowserPage. Failures while
 * styling, binding or finding views are reported through ReaderManager instead of propagating.
 */
package com.sollario.timessdk.ui.adapter.carousel

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.sollario.configlib.model.Font
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.ImageCarouselAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * The listener given to the second constructor is the one BookmarkViewHolder later attaches to
 * each icon.
 */
open class MyContentBrowserAdapter : TemplatePageBrowserAdapter {
    constructor(options: ImageOptions?) : super(options)
    constructor(options: ImageOptions?, itemClickListener: View.OnClickListener?) : super(
        options,
        itemClickListener
    )

    /**
     * View type 4 gets the PDF-page bookmark layout; any other value gets the article-page layout.
     */
    override fun getLayout(viewType: Int): Int {
        return if (viewType == 4) {
            R.layout.item_template_pdfpage_bookmark
        } else {
            R.layout.item_template_articlepage_bookmark
        }
    }

    /**
     * Styling is applied when a holder is created, not on bind, so recycled rows keep it and later
     * changes to mStyling reach only new holders.
     */
    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = BookmarkViewHolder(view, mItemClickListener)

        //Apply our styling to view holder
        try {
            if (viewHolder.mIcon != null && mStyling != null) {
                // Color.parseColor throws on a string it cannot parse; that lands in the catch
                // below and skips all remaining styling for this holder.
                if (!TextUtils.isEmpty(mStyling!!.highlightColor)) {
                    ReaderManagerInstance.getInstance().getStylingManager()?.applyImageTint(
                        viewHolder.mIcon,
                        "reader_icon_primary",
                        Color.parseColor(mStyling!!.highlightColor)
                    )
                } else {
                    ReaderManagerInstance.getInstance().getStylingManager()?.applyImageTint(
                        viewHolder.mIcon,
                        "reader_icon_primary"
                    )
                }
            }
            // The secondary font is applied first; the font-map blocks below may replace it on the
            // headline, section and edition views.
            if (viewHolder.headline != null) {
                viewHolder.headline!!.setTypeface(mSecondaryFont)
            }
            if (viewHolder.pageNumber != null) {
                viewHolder.pageNumber!!.setTypeface(mSecondaryFont)
            }
            if (viewHolder.mSectionName != null) {
                viewHolder.mSectionName!!.setTypeface(mSecondaryFont)
            }
            if (viewHolder.mEditionName != null) {
                viewHolder.mEditionName!!.setTypeface(mSecondaryFont)
            }

            // Default colours go on first because the font-map calls below colour the same views
            // again, and the later call wins.
            ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                viewHolder.headline,
                "reader_text_primary"
            )
            ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                viewHolder.mSectionName,
                "reader_text_primary"
            )
            ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                viewHolder.mEditionName,
                "reader_text_primary"
            )
            ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                viewHolder.pageNumber,
                "reader_text_primary"
            )

            // Each font-map entry restyles one view: FONT_HEADLINE the headline, FONT_SUBHEADLINE
            // the section name and FONT_DESCRIPTION the edition name. A missing entry leaves that
            // view with the defaults set above.
            if (mStyling != null && mStyling!!.fontMap != null) {
                var font: Font? = mStyling!!.fontMap!![TemplateConsts.TemplateFonts.FONT_HEADLINE]
                if (font != null) {
                    ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                        viewHolder.headline,
                        "reader_text_primary",
                        Color.parseColor(font.color)
                    )

                    if (viewHolder.headline != null) {
                        // TextView.setTextSize(float) reads the value as sp, so a font size of 18
                        // gives 18sp text.
                        viewHolder.headline!!.textSize = font.size.toFloat()
                    }

                    // This typeface replaces the secondary font set earlier, resolved by the
                    // font's name through the SDK's styling manager.
                    viewHolder.headline?.apply {
                      typeface =  SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(font.name)
                    }
                }

                // The same font variable is reused for the next entry, so each block reads only
                // the entry just fetched.
                font = mStyling!!.fontMap!![TemplateConsts.TemplateFonts.FONT_SUBHEADLINE]
                if (font != null) {
                    ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                        viewHolder.mSectionName,
                        "reader_text_primary",
                        Color.parseColor(font.color)
                    )
                    if (viewHolder.mSectionName != null) {
                        viewHolder.mSectionName!!.textSize = font.size.toFloat()
                    }
                    viewHolder.mSectionName?.apply {
                        typeface =  SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(font.name)
                    }
                }

                font = mStyling!!.fontMap!![TemplateConsts.TemplateFonts.FONT_DESCRIPTION]
                if (font != null) {
                    ReaderManagerInstance.getInstance().getStylingManager()?.applyTextColor(
                        viewHolder.mEditionName,
                        "reader_text_primary",
                        Color.parseColor(font.color)
                    )
                    if (viewHolder.mEditionName != null) {
                        viewHolder.mEditionName!!.textSize = font.size.toFloat()
                    }
                    viewHolder.mEditionName?.apply {
                        typeface =  SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(font.name)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t
                )
            )
        }
        return viewHolder
    }

    /**
     * The base adapter binds the shared fields first; only BookmarkViewHolder rows get the extra
     * section, edition and position data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        //Apply Bookmark specific details
        try {
            if (holder is BookmarkViewHolder) {
                // The position is stored on the icon, so the view passed to the click listener
                // carries the row it belongs to.
                holder.mIcon?.setTag(
                    com.sollario.reader_sdk.R.id.tag_metaPosition,
                    position
                )

                // The cast throws for any item that is not a PageBrowserPage. The error is
                // reported, and the section and edition views keep the text they had from an
                // earlier bind.
                val page = items[position] as PageBrowserPage
                holder.mSectionName?.apply {
                    text = page.meta
                }
                holder.mEditionName?.apply {
                    text = page.date
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t
                )
            )
        }
    }

    /**
     * Inner class, so init can reach the enclosing adapter's mItemClickListener.
     */
    inner class BookmarkViewHolder(itemView: View, onClickListener: View.OnClickListener?) :
        ImageCarouselAdapter.PopupImageVH(itemView, onClickListener) {
        var mIcon: AppCompatImageView? = null
        var mSectionName: TextView? = null
        var mEditionName: TextView? = null

        /**
         * A layout may lack any of these views; the field then stays null, and getViewHolder and
         * onBindViewHolder check for that.
         */
        override fun init(itemView: View?) {
            super.init(itemView)
            try {
                mSectionName = itemView?.findViewById<TextView>(R.id.item_template_sectionName)
                mEditionName = itemView?.findViewById<TextView>(R.id.item_template_editionName)
                mIcon = itemView?.findViewById(R.id.item_template_icon)

                if(mIcon != null) {
                    // After bind the icon holds REMOVE_BOOKMARK under tag_itemAction and the row
                    // position under tag_metaPosition, both read off the view given to the shared
                    // click listener.
                    mIcon?.setTag(com.sollario.reader_sdk.R.id.tag_itemAction, Action.ActionName.REMOVE_BOOKMARK)
                }
                if(mIcon != null) {
                    mIcon?.setOnClickListener(this@MyContentBrowserAdapter.mItemClickListener)
                }

            } catch (t: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName, t
                    )
                )
            }
        }
    }
}
