/*
 * Shows a live scoreboard header inside a card in a section cell, with an optional label. bind
 * stores the first ScoreboardFeatureItem of the Feature, fixes the card height from the cell
 * width, fills the header and registers this holder for clicks on its details button and timer
 * container; onClick tells them apart by view id. unbind removes those listeners, so they are set
 * again on each bind.
 */
package com.evrerel.flagship.features.pagebuilder.holders

import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.cardview.widget.CardView

import com.evrerel.flagship.features.pagebuilder.CellLabelView
import com.evrerel.flagship.features.pagebuilder.ModelHelper
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import com.evrerel.flagship.features.pagebuilder.scoreboards.views.ScoreboardHeaderView
import com.evrerel.flagship.features.sections.SectionActivity
import com.evrerel.flagship.features.sections.model.Feature
import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.lorvalor.android.sections.R

class ScoreboardViewHolder(view: View) : SectionLayoutView.VH(view), View.OnClickListener {

    companion object {
        val TAG: String = ScoreboardViewHolder::class.java.simpleName
    }

    private val labelView: CellLabelView
    private val scoreboardCard: CardView
    private var scoreboard: ScoreboardFeatureItem? = null
    private val scoreboardHeaderView: ScoreboardHeaderView

    init {
        labelView = itemView.findViewById(R.id.label)
        scoreboardCard = itemView.findViewById(R.id.scoreboard_card)
        scoreboardHeaderView = itemView.findViewById(R.id.scoreboard_header)
    }

    override fun bind(item: Item?, position: Int) {
        super.bind(item, position)
        scoreboard = (item as? Feature)?.items?.first() as? ScoreboardFeatureItem

        // Uses availableWidth while isInInitState holds, else the cell width, or 0 when cellInfo
        // or its width is null.
        val width = if (isInInitState) availableWidth else cellInfo?.width?:0
        scoreboardHeaderView.setFixedHeight(scoreboardCard, width)
        scoreboardHeaderView.setScoreboard(scoreboard, environment.imageLoader, environment.isNightModeEnabled)
        //hook up game details button
        scoreboardHeaderView.detailsButton?.setOnClickListener(this)
        scoreboardHeaderView.timerContainer?.setOnClickListener(this)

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
        when (view?.id) {
            R.id.game_details_button -> {
                // Opening details needs both the bound scoreboard and the header's
                // cachedSportsGame; it does nothing when the context is not a SectionActivity.
                if (scoreboard != null && scoreboardHeaderView.cachedSportsGame != null) {
                    (itemView.context as? SectionActivity)?.openScoreboardActivity(scoreboard!!, scoreboardHeaderView.cachedSportsGame!!)
                } else {
                    Log.d(TAG, "Scoreboard is not ready.")
                }
            }
            // A tap on the timer container refreshes the timer at once.
            R.id.timer_container-> {
                //force an update of the timer
                scoreboardHeaderView.updateNow()
            }
        }
    }

    override fun unbind() {
        super.unbind()
        // Cleared so the header's views stop calling back into this holder after it is unbound.
        scoreboardHeaderView.detailsButton?.setOnClickListener(null)
        scoreboardHeaderView.timerContainer?.setOnClickListener(null)
    }
}
