/*
 * A card view that shows a medal table. It has a header row with a title and gold, silver and
 * bronze icons, one row per country, and a link line, and tapping the card runs the given
 * listener. onFinishInflate must run before the other methods, because it looks up the link and
 * list views and creates the inflater; until then no rows are built. initMedalTable can be called
 * again to refill the table, and setFixedHeight sizes the card from blank rows made from the same
 * layouts.
 */
package com.evrerel.olympics

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.squareup.picasso.Picasso
import com.evrerel.flagship.json.CountryMedalItem
import com.evrerel.view.R

internal class OlympicsMedalsView : CardView {

    private var fullMedalLink: TextView? = null
    private var medalList: LinearLayout? = null
    private var inflater: LayoutInflater? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both lookups and the inflater stay null if this view is built in code rather than
        // inflated, so every later step does nothing.
        fullMedalLink = this.findViewById(R.id.full_medal_link)
        medalList = this.findViewById(R.id.medal_list)
        inflater = LayoutInflater.from(context)
    }

    fun initMedalTable(title: String?, linkText: String?, data: Array<CountryMedalItem?>?, clickListener: OnClickListener) {
        setOnClickListener(clickListener)
        fullMedalLink?.text = linkText

        // The header is kept as child 0 and only its title is updated. Country rows are removed
        // from the end down to index 1, so with 4 children, indexes 3, 2 and 1 go and headers
        // never stack.
        medalList?.run {
            val childCount = childCount
            if (childCount > 0) {
                getChildAt(0)?.findViewById<TextView>(R.id.title)?.text = title
                for (i in childCount - 1 downTo 1) {
                    removeViewAt(i)
                }
            } else {
                addView(getHeader(title))
            }
            // A null entry still adds a row: its rank is left unset while label and counts show
            // the text "null".
            data?.forEach { addView(getRow(it)) }
        }
    }

    /**
     * The row is inflated with the list as parent for its layout params but not attached, and
     * callers decide whether to add it.
     */
    private fun getRow(item: CountryMedalItem? = null): View? {
        val row = inflater?.inflate(R.layout.olympics_medals_row_item, medalList, false)
        val rank = row?.findViewById<TextView>(R.id.rank)
        val flagIcon = row?.findViewById<ImageView>(R.id.icon)
        val label = row?.findViewById<TextView>(R.id.country)
        val goldMedalCount = row?.findViewById<TextView>(R.id.gold_medal_count)
        val silverMedalCount = row?.findViewById<TextView>(R.id.silver_medal_count)
        val bronzeMedalCount = row?.findViewById<TextView>(R.id.bronze_medal_count)

        rank?.text = item?.rank?.toString()
        label?.text = item?.label.toString()
        goldMedalCount?.text = item?.gold.toString()
        silverMedalCount?.text = item?.silver.toString()
        bronzeMedalCount?.text = item?.bronze.toString()

        Picasso.with(context).load(item?.icon)?.into(flagIcon)

        return row
    }

    /**
     * With no title, setFixedHeight calls this only to measure the title's line height.
     */
    private fun getHeader(title: String? = null): View? {
        val header = inflater?.inflate(R.layout.olympics_medal_header_row_item, medalList, false)
        val label = header?.findViewById<TextView>(R.id.title)
        val goldMedalIcon = header?.findViewById<ImageView>(R.id.gold_medal_icon)
        val silverMedalIcon = header?.findViewById<ImageView>(R.id.silver_medal_icon)
        val bronzeMedalIcon = header?.findViewById<ImageView>(R.id.bronze_medal_icon)

        label?.text = title

        Picasso.with(context).load(R.drawable.gold).into(goldMedalIcon)
        Picasso.with(context).load(R.drawable.silver).into(silverMedalIcon)
        Picasso.with(context).load(R.drawable.bronze).into(bronzeMedalIcon)

        return header
    }

    /**
     * Converts dp to pixels and truncates, so 10 dp at density 2 gives 20.
     */
    private fun getDimen(value: Int) = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /**
     * Uses bottom minus top plus leading of the font metrics. For example, top -20, bottom 5 and
     * leading 0 give 25, and a missing view gives 0.
     */
    private fun getLineHeight(textView: TextView?, numLines: Int = 1): Int =
            (textView?.paint?.fontMetrics?.let { it.bottom - it.top + it.leading }?.toInt() ?: 0) * numLines

    // Height of the header row, one row per country and the link line, each with its vertical margins.
    fun setFixedHeight(numCountries: Int) {
        val margin = getDimen(10)

        val header = getHeader()
        val row = getRow()

        layoutParams.run {
            // layoutParams must already be set. For example, at density 1 with line heights under
            // 20 px and n countries, this is 10 + 20 + 5 + 40n + link height + 20.
            height = margin + getDimen(20).coerceAtLeast(getLineHeight(header?.findViewById(R.id.title))) +
                    (margin / 2) + (getDimen(20).coerceAtLeast(getLineHeight(row?.findViewById(R.id.country))) + (margin * 2)) *
                    numCountries + getLineHeight(fullMedalLink) + (margin * 2)
        }
    }
}
