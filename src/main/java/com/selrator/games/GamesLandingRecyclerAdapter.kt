/*
 * Maps a fixed list of games to RecyclerView rows. Each row view is inflated from
 * game_landing_item and wrapped in a GamesLandingViewHolder that shares this adapter's controller
 * and VwoFmeHelper. Binding hands the game at the row's position to that holder.
 */
package com.selrator.games

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrator.MainAppController
import com.selrator.maincontroller.R
import com.fensaza.VwoFmeHelper
import com.evrerel.flagship.features.viewModel.GameModel

class GamesLandingRecyclerAdapter(private val items : List<GameModel>, private val controller: MainAppController, private val vwoFmeHelper: VwoFmeHelper) : RecyclerView.Adapter<GamesLandingViewHolder>() {

    /**
     * The list is never changed here, so the row count stays fixed for the adapter's lifetime.
     */
    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: GamesLandingViewHolder, position: Int) {
        holder.bind(items[position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamesLandingViewHolder {
        return GamesLandingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.game_landing_item, parent, false), controller, vwoFmeHelper)
    }
}
