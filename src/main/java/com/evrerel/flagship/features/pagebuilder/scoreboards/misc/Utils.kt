/*
 * Static helpers that build TableRow-based scoreboard layouts in code and recolor text for night
 * mode. Sizes given in dp are converted to pixels through getDp, which the line and text builders
 * use for their 5 dp padding and line height. getTextView returns a CustomTextView carrying
 * TableRow layout params, so callers add it to a row from getTableRow.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.misc

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evrerel.flagship.features.pagebuilder.scoreboards.views.CustomTextView
import com.lorvalor.android.sections.R
import java.util.EnumSet

class Utils {

    companion object {

        /**
         * Wraps a colored line of the given dp height in its own row and appends that row to
         * target; span lets the line stretch across that many table columns.
         */
        fun addHorizontalLine(context: Context, target: ViewGroup, span: Int, height: Int, color: Int) {
            val sidePadding = getDp(context, 5)
            val tableRow = getTableRow(context)
            val line = View(context)
            line.layoutParams = TableRow.LayoutParams(MATCH_PARENT, getDp(context, height), 1f).also {
                it.setMargins(sidePadding, 0, sidePadding, sidePadding)
                it.span = span
            }
            line.setBackgroundColor(color)
            tableRow.addView(line)
            target.addView(tableRow)
        }

        /**
         * Truncates toward zero, e.g. 5 dp at density 2.75 gives 13.75, so 13 px.
         */
        fun getDp(context: Context, value: Int): Int {
            val scale = context.resources.displayMetrics.density
            return (value * scale).toInt()
        }

        fun getTableRow(context: Context, shouldMatchParent: Boolean = false): TableRow {
            return TableRow(context).apply {
                layoutParams = TableRow.LayoutParams(if (shouldMatchParent) MATCH_PARENT else WRAP_CONTENT, WRAP_CONTENT)
            }
        }

        fun getTextView(context: Context, text: String?, isBold: Boolean = false, color: Int = Color.BLACK,
                        gravity: Int = Gravity.END, margins: EnumSet<Margin> = Margin.ALL_OPTS): CustomTextView {
            val sidePadding = getDp(context, 5)
            return CustomTextView(context).also {
                val layoutParams = TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    // gravity is set on both the layout params and the view itself
                    this.gravity = gravity
                    // Each side named in margins gets 5 dp and every other side gets 0.
                    setMargins(if (margins.contains(Margin.LEFT)) sidePadding else 0,
                            if (margins.contains(Margin.TOP)) sidePadding else 0,
                            if (margins.contains(Margin.RIGHT)) sidePadding else 0,
                            if (margins.contains(Margin.BOTTOM)) sidePadding else 0)
                }
                it.gravity = gravity
                it.text = text ?: ""
                it.layoutParams = layoutParams
                it.setTextColor(color)
                if (isBold)
                    // Bold keeps the view's current typeface family and changes only its style.
                    it.setTypeface(it.typeface, Typeface.BOLD)
            }
        }

        /**
         * Colors are resource ids resolved through each view's own context; null entries are
         * skipped.
         */
        fun setNightMode(isOn: Boolean, items: Array<TextView?>,
                         onColor: Int = R.color.articles_text_color_night_mode,
                         offColor: Int = R.color.articles_text_color) {
            for (tv in items) {
                tv?.setTextColor(
                    ContextCompat.getColor(tv.context,
                        if (isOn)
                            onColor
                        else
                            offColor))
            }
        }

        /**
         * The vararg form copies the views into an array and delegates, always using the default
         * colors.
         */
        fun setNightMode(isOn: Boolean, vararg items: TextView?) = setNightMode(isOn, arrayOf(*items))

        enum class Margin {
            LEFT, TOP, RIGHT, BOTTOM;

            companion object {
                /**
                 * Default for getTextView, giving margins on all four sides.
                 */
                val ALL_OPTS: EnumSet<Margin> = EnumSet.allOf(Margin::class.java)
            }
        }
    }
}
