package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.readerui.R
import com.sollario.readerui.widget.PSDownloadButton

/**
 * A newsstand item (an edition, a magazine, a download): cover image, title, the popup title of
 * a search or article result, download and share buttons and, on the first archive item, the
 * month picker.
 */
open class ContentViewHolder(v: View, mItemClickListener: View.OnClickListener?) : BaseRecyclerViewVH(v, mItemClickListener) {

    /**
     * Told when the month picker of an archive item is used: the shown month, the hidden value
     * beside it and whether the choice was reset.
     */
    interface DatePickerClickListener {
        fun onClick(txtDate: TextView?, txtDateHidden: TextView?, resetDate: Boolean = false)
    }

    open var mImageView: ImageView? = null
    open var mContentTitle: TextView? = null
    open var mPopupTitle: TextView? = null
    open var mDownloadsBtn: PSDownloadButton? = null
    open var mShareButton: View? = null
    open var mDatePickerContainer: View? = null
    open var mDatePickerBtn1: View? = null
    open var mDatePickerBtn1Text: TextView? = null
    open var mDatePickerBtn2: TextView? = null
    open var mDatePickerBtnClear: View? = null
    open var text: TextView? = null
    open var subText: TextView? = null

    init {
        mImageView = v.findViewById(R.id.ps_item_image)
        mContentTitle = v.findViewById(R.id.ps_item_title)
        mPopupTitle = v.findViewById(R.id.ps_item_popupTitle)
        mDownloadsBtn = v.findViewById(R.id.ps_item_downloadButton)
        mShareButton = v.findViewById(R.id.ps_item_shareButton)
        mDatePickerContainer = v.findViewById(R.id.ps_item_datePicker_container)
        mDatePickerBtn1 = v.findViewById(R.id.ps_item_datePicker_btn1)
        mDatePickerBtn1Text = v.findViewById(R.id.ps_item_datePicker_btn1Text)
        mDatePickerBtn2 = v.findViewById(R.id.ps_item_datePicker_btn2)
        mDatePickerBtnClear = v.findViewById(R.id.ps_item_datePicker_btnClear)
        text = v.findViewById(R.id.ps_item_text)
        subText = v.findViewById(R.id.ps_item_subText)
    }
}
