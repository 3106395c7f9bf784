/*
 * Fills one game row with fonts, title, description and a rounded image, and sets click handlers
 * that log an analytics tap and then open the game URL in a web view. When the helper reports the
 * game as under test, the row builds a VWO user context, tracks an event and asks asynchronously
 * for the games flag. It pulses the row if the pulse variant is enabled. currentGame holds the
 * last bound game so that a late flag answer for a recycled row does nothing, and bind clears any
 * animation left from the previous game.
 */
package com.selrator.games

import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.selrator.MainAppController
import com.selrator.maincontroller.R
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.fensaza.VwoFmeHelper
import com.fensaza.interfaces.IVwoListener
import com.fensaza.models.user.GetFlag
import com.fensaza.models.user.VWOUserContext
import com.evrerel.flagship.features.viewModel.GameModel
import com.evrerel.text.TypefaceCache

import java.util.HashMap
import java.util.Locale

class GamesLandingViewHolder(itemView: View, private val controller: MainAppController, private val vwoFmeHelper: VwoFmeHelper) : RecyclerView.ViewHolder(itemView) {
    private val gameImage: ImageView = itemView.findViewById(R.id.IV_game_item_image)
    private val gameTitle: TextView = itemView.findViewById(R.id.TV_game_item_title)
    private val gameDescription: TextView = itemView.findViewById(R.id.TV_game_item_description)
    private val openGameArrow: ImageView = itemView.findViewById(R.id.IV_game_item_open_arrow)
    private val gameItemBackground: ConstraintLayout = itemView.findViewById(R.id.CL_game_item_bg)
    /**
     * Context of the inflated row, reused for fonts and resources; one AnalyticsUtils is created
     * per holder.
     */
    private val _context = itemView.context
    private val analyticsUtils = AnalyticsUtils(_context)
    /**
     * Replaced on every bind and compared in the flag callback to detect that the row now shows
     * another game.
     */
    private var currentGame: GameModel? = null

    private fun executeVWOProcess(game: GameModel){
        // user context used for the VWO event and flag evaluation
        val userContext = VWOUserContext()

        // prepare custom variables to be referenced at the time of VWO event trigger or campaign evaluation
        var customVariables: MutableMap<String, Any> = HashMap()
        // Subscriber status is stored under the key name supplied by the helper.
        customVariables.put(vwoFmeHelper.getSUBSCRIBER(),
            PaywallHelper.getInstance().accessHelper.isPreminumUser)

        //Set user ID to the logged in user's ID, or to the no-user placeholder if nobody is logged in
        val profileUUID = if (DataHelper.getLoggedInUser() != null) {
            // The logged-in user's id when there is one, otherwise the helper's no-user id, so the
            // context always gets an id.
            DataHelper.getLoggedInUser().userId
        } else{
            vwoFmeHelper.getNOUserIDFound()
        }

        userContext.id = profileUUID
        userContext.customVariables = customVariables

        //Track VWO event for this game
        vwoFmeHelper.trackGameVWOEvent(game.gameTitle, userContext)

        // Check if a certain feature is enabled or not and render or do stuff based on that
        val vwoInstance = vwoFmeHelper.getVWO_FME_INSTANCE()
        // Without a VWO instance only the event is tracked and no flag is requested, so the row
        // never pulses.
        if (vwoInstance != null) {
            vwoInstance.getFlag(vwoFmeHelper.getGAMES(), userContext, object : IVwoListener {
                override fun onSuccess(data: Any?) {
                    // A safe cast: any other type of data gives null and the callback ends
                    // silently.
                    val feature = data as? GetFlag
                    // If the holder was rebound before the answer arrived, currentGame no longer
                    // equals game and the animation is skipped.
                    if (feature != null && currentGame == game) {
                        try {
                            //If PULSE-GAME flag is enabled we play the animation
                            if (vwoFmeHelper.isABTestEnabled(feature, vwoFmeHelper.getPULSEGAME())) {
                                //Initialize Animation Pulse
                                itemView.run {
                                    val pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse)
                                    itemView.startAnimation(pulseAnimation)
                                }
                            }
                        } catch (e: Exception) {
                            // Errors from the flag check or the animation load are only logged, so
                            // the callback does not throw.
                            Log.e(vwoFmeHelper.getTAG(), e.toString())
                        }
                    }
                }

                override fun onFailure(error: String?) {
                    // On failure the row simply stays unanimated.
                    Log.e(vwoFmeHelper.getTAG(), "Invalid Flag: $error")
                }
            })
        }
    }
    private fun openGame(game: GameModel){
        // Locale.ROOT keeps the uppercasing the same on every device locale, e.g. "chess" becomes
        // "CHESS".
        controller.navigation.openWebView(itemView.context, game.gameTitle.uppercase(Locale.ROOT), game.gameUrl, null, "", true)
    }
    private fun openGameWebView(game: GameModel){
        // The tap is recorded before navigation starts.
        analyticsUtils.trackGameTapped(game.gameTitle)
        openGame(game)
    }
    /**
     * The arrow and the background do the same thing; the listeners are replaced on each bind so
     * they capture the game now shown.
     */
    private fun setupOnClickListeners(game: GameModel){
        openGameArrow.setOnClickListener {
            openGameWebView(game)
        }
        gameItemBackground.setOnClickListener {
            openGameWebView(game)
        }
    }
     fun bind(game: GameModel) {
         currentGame = game
         // Stops a pulse still running from the game this recycled view showed before.
         itemView.clearAnimation()
         val typeTitle = TypefaceCache.getTypeface(_context, _context.resources.getString(R.string.games_landing_title_font))
         val typeDescription = TypefaceCache.getTypeface(_context, _context.resources.getString(R.string.game_item_description_font))
         gameTitle.typeface = typeTitle
         gameDescription.typeface = typeDescription
         gameTitle.text = game.gameTitle
         gameDescription.text = game.gameDescription
         setupOnClickListeners(game)
         // The same placeholder is used while loading and on failure, with a 25-pixel corner
         // radius.
         Glide.with(itemView.context).
         load(game.gameImage).placeholder(R.drawable.game_item_img_placeholder).error(R.drawable.game_item_img_placeholder)
            .transform(RoundedCorners(25)).into(gameImage)

        //If the game is under a VWO test experiment we execute VWO stuff
        if(vwoFmeHelper.isGameUnderTest(game.gameTitle)) {
            // Only games under test trigger the VWO event and flag request.
            executeVWOProcess(game)
        }
    }
}
