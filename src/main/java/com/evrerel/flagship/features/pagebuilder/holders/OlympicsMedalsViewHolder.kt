/*
 * Shows an Olympics medal table in a section cell with an optional label. bind stores the medal
 * model, hands its title, link text and rows to OlympicsMedalsView with this holder as click
 * listener, and sizes the view by row count; onClick reads the stored model to open its link.
 */
package com.evrerel.flagship.features.pagebuilder.holders

import android.text.TextUtils
import android.view.View

import com.evrerel.flagship.features.pagebuilder.CellLabelView
import com.evrerel.flagship.features.pagebuilder.ModelHelper
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import com.evrerel.flagship.features.sections.model.Feature
import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.OlympicsMedalsFeatureItem
import com.evrerel.olympics.OlympicsMedalsView
import com.lorvalor.android.sections.R

class OlympicsMedalsViewHolder(view: View) : SectionLayoutView.VH(view), View.OnClickListener {

    private val labelView: CellLabelView
    private var olympicsMedalsModel: OlympicsMedalsFeatureItem? = null
    private val olympicsMedalsView: OlympicsMedalsView

    init {
        labelView = itemView.findViewById(R.id.label)
        olympicsMedalsView = itemView.findViewById(R.id.olympics_medals_view)
    }

    override fun bind(item: Item?, position: Int) {
        super.bind(item, position)
        // Uses the first entry of the Feature's items; any other item or entry type leaves the
        // model null, so the table gets null title, text and rows.
        olympicsMedalsModel = (item as? Feature)?.items?.first() as? OlympicsMedalsFeatureItem
        olympicsMedalsView.initMedalTable(olympicsMedalsModel?.medals?.title, olympicsMedalsModel?.linkText,
                olympicsMedalsModel?.medals?.data, this)
        // A null model or null data gives 0 rows.
        val size = olympicsMedalsModel?.medals?.data?.size ?: 0
        olympicsMedalsView.setFixedHeight(size)

        val label = item?.label
        if (TextUtils.isEmpty(label?.text)) {
            labelView.visibility = View.GONE
        } else {
            labelView.visibility = View.VISIBLE
            // item is non-null here, since the non-empty label text came from it.
            val itemAlignment = ModelHelper.getItemAlignment(item!!)
            labelView.setLabel(label, itemAlignment, environment.isNightModeEnabled)
        }
    }

    override fun onClick(view: View?) {
        // Passes null when no model or link was bound.
        environment.onWebClicked(olympicsMedalsModel?.link?.url)
    }
}
