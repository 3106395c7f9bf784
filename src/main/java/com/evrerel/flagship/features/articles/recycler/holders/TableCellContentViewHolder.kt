/*
 * Renders one table cell. It parses the cell's HTML, passes it through the helper to get clickable
 * links and the article text style, and colours it as a header or a body cell. Its maximum width
 * is then limited by how many grid columns the cell spans.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import com.lorvalor.android.articles.R

class TableCellContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tableCellText: TextView = itemView.findViewById(R.id.table_row_text)
    private val cellContainer: LinearLayout = itemView.findViewById(R.id.table_cell_container)

    /**
     * Width of a single table column in pixels; `bind` multiplies it by the cell's span to cap the
     * text width.
     */
    private val columnWidthInPx =
        itemView.context.resources.getDimension(R.dimen.table_column_width).toInt()
    private val columnWidthInDp = pxToDp(columnWidthInPx)

    /**
     * Both spans cover the whole text. With `SPAN_EXCLUSIVE_EXCLUSIVE`, text later inserted at
     * either end would not take the style. The appearance span is set first and the global font
     * adjustment span after it.
     */
    private fun buildCellTextWithStyling(cellText: CharSequence, helper: RecyclerAdapterHelper): SpannableStringBuilder {
        val spannableText = helper.makeLinkClickable(cellText)
        val textStyle = helper.getTextItemStyle()

        // Apply text style
        spannableText.setSpan(
                WpTextAppearanceSpan(itemView.context, textStyle),
                0, spannableText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Apply the global font adjustment span
        spannableText.setSpan(
                GlobalFontAdjustmentSpan(),
                0, spannableText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableText
    }

    /**
     * Divides by the screen density and truncates, e.g. 300 px at density 2.0 gives 150.
     */
    private fun pxToDp(px: Int): Int {
        return (px / itemView.context.resources.displayMetrics.density).toInt()
    }

    fun bind(
            tableContent: TableCellModel,
            helper: RecyclerAdapterHelper,
            gridLayoutManager: GridLayoutManager
    ) {
        // The span size comes from the grid's lookup for this adapter position. Wider cells get
        // half of it rounded up: 1 stays 1, 3 becomes 2, 4 becomes 2. With a 200 px column, a span
        // of 3 caps the text at 400 px.
        val spanCount = gridLayoutManager.spanSizeLookup.getSpanSize(adapterPosition)
        val itemSpan = if (spanCount > 1) Math.ceil(spanCount / 2.0).toInt() else spanCount
        // Only a `true` value marks a header; any other value is treated as a body cell.
        val isHeader = tableContent.isHeader == true
        val headerBackgroundColor =
                itemView.context.resources.getColor(R.color.table_header_background_color)
        val contentBackgroundColor =
                itemView.context.resources.getColor(R.color.table_background_color)

        // The container takes the header colour for header cells and none otherwise, as inflated,
        // and the text background is set on every bind.
        if (isHeader) {
            cellContainer.setBackgroundColor(headerBackgroundColor)
        } else {
            cellContainer.background = null
        }

        val cellContentText = buildCellTextWithStyling(Html.fromHtml(tableContent.content, Html.FROM_HTML_MODE_COMPACT), helper)
        val horizontalMargins =
                itemView.context.resources
                        .getDimension(R.dimen.table_text_horizontal_margins)
                        .toInt()
        val verticalMargins =
                itemView.context.resources
                        .getDimension(R.dimen.table_text_vertical_margins)
                        .toInt()
        // The content is parsed as HTML in compact mode before it is styled, so its links are the
        // helper's clickable spans. LinkMovementMethod is what makes them respond to taps.
        tableCellText.text = cellContentText
        tableCellText.movementMethod = LinkMovementMethod.getInstance()

        // New params are built on every bind. They wrap the content and apply the horizontal
        // dimension to left and right and the vertical one to top and bottom.
        val cellLayoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tableCellText.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        tableCellText.maxWidth = columnWidthInPx * itemSpan
        tableCellText.setBackgroundColor(if (isHeader) headerBackgroundColor else contentBackgroundColor)
        cellLayoutParams.setMargins(
                horizontalMargins,
                verticalMargins,
                horizontalMargins,
                verticalMargins
        )
        tableCellText.layoutParams = cellLayoutParams
    }
}
