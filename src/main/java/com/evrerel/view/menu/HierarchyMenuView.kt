/*
 * Builds a scrollable one-column menu of text rows from two item lists and redraws the whole menu
 * on every change. setItems stores the lists and calls render, which clears the column, adds the
 * recent items as flat rows, then adds each section tree depth-first. The expanded set of ids
 * decides which parents show their children, and it survives later setItems calls. Tapping a
 * parent toggles its id there and renders again; tapping a leaf reports the item with the row's
 * running position.
 */
package com.evrerel.view.menu

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * The sections menu: the recent sections first, then the sections, an entry with entries under it opening and
 * closing them when tapped. A tap on any other entry goes to the click listener with its position in the menu.
 */
class HierarchyMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    var sectionClickListener: SectionClickListener? = null

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var sections: List<MenuItem> = emptyList()
    private var recent: List<MenuItem> = emptyList()
    /**
     * Ids of parents shown open. A recent row and a section row with the same id open and close
     * together.
     */
    private val expanded = mutableSetOf<String>()

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setItems(sections: List<MenuItem>?, recent: List<MenuItem>?) {
        this.sections = sections ?: emptyList()
        this.recent = recent ?: emptyList()
        render()
    }

    private fun render() {
        list.removeAllViews()
        // Positions count only the rows shown. With two recent items, then an open section A with
        // two children, then B, B gets 5; once A is closed, B gets 3.
        var position = 0
        for (item in recent) {
            addRow(item, 0, position++)
        }
        for (item in sections) {
            position = addTree(item, 0, position)
        }
    }

    private fun addTree(item: MenuItem, depth: Int, start: Int): Int {
        var position = start
        addRow(item, depth, position++)
        if (item.children.isNotEmpty() && item.id in expanded) {
            for (child in item.children) {
                position = addTree(child, depth + 1, position)
            }
        }
        return position
    }

    private fun addRow(item: MenuItem, depth: Int, position: Int) {
        val dp = { v: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics).toInt() }
        val row = TextView(context)
        row.text = if (item.children.isEmpty()) item.name else "${item.name} ${if (item.id in expanded) "\u25B4" else "\u25BE"}"
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        if (depth == 0) {
            row.setTypeface(row.typeface, Typeface.BOLD)
        }
        row.setPadding(dp(16f + 16f * depth), dp(12f), dp(16f), dp(12f))
        row.setOnClickListener {
            if (item.children.isNotEmpty()) {
                if (!expanded.remove(item.id)) {
                    expanded.add(item.id)
                }
                render()
            } else {
                sectionClickListener?.onSectionClick(item, position)
            }
        }
        list.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
