/*
 * Base holder for scoreboard detail rows: setLabel shows the view type's text in the label, hides
 * the label when that text is empty, then passes it to Utils.setNightMode.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.pagebuilder.scoreboards.adapters.DetailAdapter
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.lorvalor.android.sections.R

open class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Nullable because a layout may lack this id; the safe calls below then do nothing.
     */
    private val label: TextView? = itemView.findViewById(R.id.label)

    fun setLabel(type: DetailAdapter.Companion.ViewType, isNightModeOn: Boolean) {
        if (type.value.isNotEmpty()) {
            label?.text = type.value
            label?.visibility = View.VISIBLE
        } else {
            label?.visibility = View.GONE
        }

        Utils.setNightMode(isNightModeOn, label)
    }
}
