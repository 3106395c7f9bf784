/*
 * Shows the games passed to newInstance as a vertical list, or an error message in place of the
 * list when there are none. newInstance copies the list into an ArrayList stored in the fragment
 * arguments, and gamesList reads it back from there on every access. controller is looked up from
 * the application each time it is read. onViewCreated binds the widgets first, then applies the
 * font and the empty-list visibility, then attaches the layout manager and adapter; setUpUI has to
 * run after setUpViews because it uses the lateinit widget fields.
 */
package com.selrator.games

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.maincontroller.R
import com.fensaza.VwoFmeHelper
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.text.TypefaceCache

/**
 * The games list comes in the arguments (see newInstance) and the controller from the application,
 * so the fragment manager can recreate the fragment with its no-argument constructor.
 */
class GamesLandingPageFragment : Fragment() {
    /**
     * Resolved on every access, so it works only while the fragment is attached; the cast throws
     * if the application does not implement IMainApp.
     */
    private val controller: MainAppController get() = (requireActivity().application as IMainApp).mainAppController
    @Suppress("UNCHECKED_CAST")
    private val gamesList: List<GameModel> get() = requireArguments().getSerializable(ARG_GAMES) as List<GameModel>
    private val vwoFmeHelper: VwoFmeHelper = VwoFmeHelper
    //region Widgets
    private lateinit var gamesRecyclerRV: RecyclerView
    private lateinit var noGamesErrorMessageTV: TextView
    //endregion

    //region Setup
    private fun setUpViews(view: View){
        noGamesErrorMessageTV = view.findViewById(R.id.TV_no_games_error_message)
        gamesRecyclerRV = view.findViewById(R.id.RV_games_recycler)
    }
    private fun setUpUI(){
        val typeFont = TypefaceCache.getTypeface(requireContext(), resources.getString(R.string.game_item_description_font))
        noGamesErrorMessageTV.typeface = typeFont

        //If there are no games show error message
        if(gamesList.isEmpty()){
            // With an empty list the recycler is hidden and the message shown; with games, both
            // keep the visibility set in the layout.
            gamesRecyclerRV.visibility = View.GONE
            noGamesErrorMessageTV.visibility = View.VISIBLE
        }
    }

    private fun setUpRecyclerView(view: View) {
        // Looks the recycler up again by the same id as gamesRecyclerRV; the adapter is attached
        // even for an empty list and then reports zero rows.
        view.findViewById<RecyclerView>(R.id.RV_games_recycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = GamesLandingRecyclerAdapter(gamesList, controller, vwoFmeHelper)
        }
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_games_landing_page, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Widgets must be bound before setUpUI reads them.
        setUpViews(view)
        setUpUI()
        setUpRecyclerView(view)
    }

    companion object {
        private const val ARG_GAMES = "games"

        @JvmStatic
        fun newInstance(gamesList: List<GameModel>) = GamesLandingPageFragment().apply {
            // The list is copied into an ArrayList because putSerializable needs a Serializable;
            // saving the fragment state also needs each GameModel to be serializable.
            arguments = Bundle().apply { putSerializable(ARG_GAMES, ArrayList(gamesList)) }
        }
    }
}
