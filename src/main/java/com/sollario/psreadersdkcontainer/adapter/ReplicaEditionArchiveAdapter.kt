/*
 * Customises the shared archive list so each edition row shows a formatted date and the first row
 * can use its own layout. getItemViewType and getLayout work as a pair: the first position gets
 * view type 0 or 7, which getLayout maps to the zero or zero-loading layout, falling back to the
 * base layout when that id is 0. getTitle and getSubTitle both take the edition's displayName,
 * then name, then date, and either return it raw or run it through the inherited mInputDateFormat
 * and mOutputDateFormat, ending with the SDK's short-date formatter. onBindViewHolder then sets
 * the primary font on both text views, with a weight chosen per position.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * archiveLoadingLayout defaults to the same layout as archiveLayout; the two zero layouts are kept
 * here, and only the other layouts and the listeners go to ArchiveAdapter.
 */
open class ReplicaEditionArchiveAdapter(archiveLayout: Int = R.layout.ps_item_archive,
                                        archiveLoadingLayout: Int = R.layout.ps_item_archive,
                                        archiveZeroLayout: Int = R.layout.ps_item_archivezero_noshadow,
                                        archiveZeroLoadingLayout: Int = R.layout.ps_item_archivezero_loading_noshadow,
                                        clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener,
                                        datePickerListener: ContentViewHolder.DatePickerClickListener? = null):
        ArchiveAdapter(archiveLayout, archiveLoadingLayout, clickListener, blockedClickListener, datePickerListener) {

    /**
     * When true, getTitle and getSubTitle return the chosen name string unparsed and skip every
     * date format.
     */
    var archiveDateAsEditionName: Boolean = false
    /**
     * Being open, subclasses may override these; a value of 0 means the first row uses the base
     * layout.
     */
    protected open var archiveZeroLayout: Int = archiveZeroLayout
    protected open var archiveZeroLoadingLayout: Int = archiveZeroLoadingLayout

    /**
     * Override and style
     */
    protected open fun getFontWeightForPosition(position: Int): Int {
        // Only position 0 is bold; every other row is normal.
        return if(position == 0) Typeface.BOLD else Typeface.NORMAL
    }

    override fun getItemViewType(position: Int): Int {
        if(position == 0) {
            // The loading variant wins when its id is set and the base class's mLoadingItem is 0;
            // otherwise a non-zero archiveZeroLayout gives type 0. If both ids are 0, the first
            // row gets the base class's type like any other row.
            if (archiveZeroLoadingLayout != 0 && mLoadingItem == 0) {
                return 7
            } else if (archiveZeroLayout != 0) {
                return 0
            }
        }

        return super.getItemViewType(position)
    }

    override fun getLayout(viewType: Int): Int {
        return when(viewType) {
            //First item layouts
            0 -> {
                // takeIf turns an id of 0 into null, so the elvis falls back to the base layout
                // for this type.
                archiveZeroLayout.takeIf { it != 0 } ?: super.getLayout(viewType)
            }
            7 -> {
                //Show loading layout!
                archiveZeroLoadingLayout.takeIf { it != 0 } ?: super.getLayout(viewType)
            }
            else -> super.getLayout(viewType)
        }
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        // Picks the first non-null of displayName, name and date; this is null when content is
        // null or all three are null.
        val entityTimestamp = content?.displayName ?: (content?.name ?: content?.date)
        if(archiveDateAsEditionName) {
            return (content?.displayName ?: (content?.name ?: content?.date))
        }
        try {
            // Only the part before the first " - " is parsed, and ordinal suffixes followed by a
            // space are stripped: "3rd May 2020 - 9th May 2020" becomes "3 May 2020". A suffix at
            // the very end of the string has no trailing space and is kept.
            val dates = entityTimestamp?.split(" - ")
            val firstDate = dates?.get(0)
            val firstPremierDateDate : Date? = if(entityTimestamp != null && dates != null && firstDate != null && mInputDateFormat != null) {
                mInputDateFormat!!.parse(firstDate.replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 "))
            } else {
                null
            }
            if(firstPremierDateDate != null) {
                // A successful parse returns here, so the input format is left unchanged.
                return if (mOutputDateFormat != null) mOutputDateFormat!!.format(firstPremierDateDate) else null
            }
        } catch (e:Throwable) {
            // Reached on any exception from splitting, parsing or formatting. Unless the
            // second-format attempt returns, the shared mInputDateFormat is then replaced by an
            // empty-pattern format, which also changes what later getTitle and getSubTitle calls
            // parse with.
            if(entityTimestamp != null) {
                // The second pattern comes from a string resource and is applied to the whole
                // timestamp, not the split first part.
                try {
                    //Try second format!
                    val checkSimpleDateFormat = SimpleDateFormat(ReaderManagerInstance.getInstance()
                            .applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputFormatSecond), Locale.getDefault())
                    //Local second input format so the global one isn't replaced yet!
                    return if (mOutputDateFormat != null) {
                        mOutputDateFormat!!.format(checkSimpleDateFormat.parse(entityTimestamp)!!)
                    } else {
                        null
                    }
                } catch (e: Throwable){
                    //Log Warning!
                    Log.w(BasicContentAdapter.TAG, "Unable to parse [" + entityTimestamp + "]")
                }
            }
            //Overwrite InputFormat!
            mInputDateFormat = SimpleDateFormat("", Locale.getDefault())
        }

        // Last resort: the SDK's short-date formatter on the same chosen string; the result is
        // null when SdkManagerInstance has no instance.
        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate((content?.displayName ?: (content?.name ?: content?.date)))
    }

    override fun getTitle(content: ReaderEdition?): String? {
        //Date!
        val entityTimestamp = content?.displayName ?: (content?.name ?: content?.date)
        if(archiveDateAsEditionName) {
            return entityTimestamp
        }
        try {
            // Unlike getSubTitle, the whole string is parsed with no split or suffix stripping; a
            // null timestamp or a parse failure throws, is swallowed, and leads to the SDK
            // formatter below.
            val firstPremierDateDate: Date? = if(mInputDateFormat != null) mInputDateFormat!!.parse(entityTimestamp) else null

            if (firstPremierDateDate != null) {
                return if (mOutputDateFormat != null) {
                    mOutputDateFormat!!.format(firstPremierDateDate)
                } else {
                    null
                }
            }
        } catch (e: Throwable) {}

        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(entityTimestamp)
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)
        // Any failure loading R.font.primary or setting typefaces is only printed, so the row
        // keeps whatever the base bind set.
        try {
            //Apply theming!
            val font = ResourcesCompat.getFont(contentViewHolder.itemView.context, R.font.primary)

            if(contentViewHolder.text != null) {
                // Both views get the same weight from getFontWeightForPosition.
                contentViewHolder.text?.setTypeface(font, getFontWeightForPosition(position))
            }
            if(contentViewHolder.subText != null) {
                contentViewHolder.subText?.setTypeface(font, getFontWeightForPosition(position))
            }
        } catch (e: Throwable){
            e.printStackTrace()
        }
    }
}
