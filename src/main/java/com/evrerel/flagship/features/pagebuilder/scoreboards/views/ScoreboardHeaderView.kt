/*
 * Renders one sports game as a header card (team logos, score or matchup line, status line, live
 * countdown) and keeps it refreshed on a timer. A host calls setScoreboard, which creates a
 * SportsService bound to this view; onCreate then hides content behind a spinner and either
 * fetches directly (simple view) or signals viewListener.onViewReady. updateNow cancels any timer,
 * request and spin, then rotates the refresh icon, and the end of that rotation calls fetchData.
 * Results return through onResponse or onFailure into updateViews, which draws the game state and
 * may call startTimer, whose completion calls updateNow again. numTries is shared by the failure
 * and render paths and stops rescheduling once it reaches MAX_RETIRES.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.ScoreboardActivity
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.SportsService
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils
import com.evrerel.flagship.features.sections.model.GameStatus
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import com.evrerel.view.LinearLayoutLifecycle
import com.lorvalor.android.sections.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ScoreboardHeaderView : LinearLayoutLifecycle, Animator.AnimatorListener, SportsService.NetworkListener {
    companion object {
        internal val TAG = ScoreboardHeaderView::class.java.simpleName
        private val HOME_TEAM_KEY = "home"
        /**
         * POLL_RATE and RETRY_RATE are counts of seconds, because startTimer emits one tick per
         * 1000 ms.
         */
        private val POLL_RATE = 60
        private val RETRY_RATE = 10
        private val MAX_RETIRES = 5
    }

    private var sportsService: SportsService? = null
    private var scoreboard: ScoreboardFeatureItem? = null
    private var gameStatus: GameStatus? = null
    private var nightModeEnabled: Boolean = false
    private var homeLogo: NetworkAnimatedImageView? = null
    private var awayLogo: NetworkAnimatedImageView? = null
    private var refreshIcon: ImageView? = null
    private var timerText: TextView? = null
    private var largeTopLine: TextView? = null
    private var smallTopLine: TextView? = null
    private var bottomLine: TextView? = null
    private var scoreContainer: FlexboxLayout? = null
    private var scoreWrapper: FrameLayout? = null
    private var detailsContainer: LinearLayout? = null
    private var detailsLink: TextView? = null
    private var progressBar: ProgressBar? = null
    private var timerSub: Subscription? = null
    private var viewListener: SportsService.ViewListener? = null
    private var imageLoader: AnimatedImageLoader? = null
    private var animator: ObjectAnimator? = null
    /**
     * Counts consecutive null results. updateViews increments it on null, and a successful game or
     * a new scoreboard resets it to 0.
     */
    private var numTries: Int = 0
    /**
     * Set by onAnimationCancel so that the onAnimationEnd which Android delivers after a cancel
     * does not start a fetch.
     */
    private var animationCanceled = false
    var cachedSportsGame: SportsGame? = null
    /**
     * Simple view fetches on its own and shows the details row; non-simple view hands readiness
     * and fresh responses to viewListener and uses flex weights in onMeasure.
     */
    private var isSimpleView = true
    /**
     * setFixedHeight sets this from the available width, and the pre-game branch of updateViews
     * reads it.
     */
    private var shouldShowSmallTopLine = true
    var detailsButton: FrameLayout? = null
        set
    var timerContainer: LinearLayout? = null
        set

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        homeLogo = findViewById(R.id.home_team_logo)
        awayLogo = findViewById(R.id.away_team_logo)
        timerContainer = findViewById(R.id.timer_container)
        refreshIcon = findViewById(R.id.refresh_icon)
        timerText = findViewById(R.id.timer_text)
        progressBar = findViewById(R.id.loading_progress)
        largeTopLine = findViewById(R.id.large_top_line)
        smallTopLine = findViewById(R.id.small_top_line)
        bottomLine = findViewById(R.id.bottom_line)
        detailsContainer = findViewById(R.id.game_details_container)
        detailsButton = findViewById(R.id.game_details_button)
        detailsLink = findViewById(R.id.game_details_text)
        scoreContainer = findViewById(R.id.score_container)
        scoreWrapper = findViewById(R.id.score_wrapper)
        // A full turn of the refresh icon over 600 ms. Its end, not its start, triggers fetchData,
        // so every refresh shows one spin before the request.
        animator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f).setDuration(600)
        animator?.addListener(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // In `a && b || c`, `&&` binds tighter, so landscape alone counts as two-pane. Two-pane
        // gives each logo a grow of 25 and the score 10, so logos share 50/60 of spare width;
        // otherwise the score takes 60/62.
        if (!isSimpleView) {
            val isTwoPaneMode = context is ScoreboardActivity && !(context as ScoreboardActivity)
                    .isPhone() || context.getResources().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            if (isTwoPaneMode) {
                (awayLogo?.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexGrow(25f)
                (homeLogo?.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexGrow(25f)
                (scoreWrapper?.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexGrow(10f)
            } else {
                (awayLogo?.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexGrow(1f)
                (homeLogo?.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexGrow(1f)
                (scoreWrapper?.layoutParams as? FlexboxLayout.LayoutParams)?.setFlexGrow(60f)
            }
        }
    }

    override fun onCreate() {
        // Only triggers a load (or onViewReady) when a scoreboard was set before onCreate;
        // otherwise it just shows the spinner.
        resetViews(scoreboard != null)
    }

    override fun onResume() {
        updateNow()
    }

    override fun onPause() {
        // Cancelling the animator sets animationCanceled, so its end callback will not fetch after
        // the pause.
        timerSub?.unsubscribe()
        sportsService?.cancel()
        animator?.cancel()
    }

    override fun onDestroy() {
        onPause()
    }

    /* SportsService.NetworkListener implementation */
    override fun onResponse(game: SportsGame?, isCached: Boolean) {
        updateViews(game, isCached)
    }

    /**
     * numTries + 1 accounts for the increment that updateViews(null) below performs. With numTries
     * 3, 4 < 5 schedules a retry in 10 s; with numTries 4 it gives up. startTimer drops any
     * running timer, so a retry timer started inside updateViews replaces this one rather than
     * adding a second.
     */
    override fun onFailure(e: Throwable?) {
        if (numTries + 1 < MAX_RETIRES) {
            Log.d(TAG, "Retry")
            startTimer(RETRY_RATE)
        } else {
            Log.d(TAG, "Failure retry rate exceeded")
        }
        updateViews(null)
    }

    /* Animator.AnimatorListener implementation */
    override fun onAnimationStart(animator: Animator?) {
        Log.d(TAG, "Starting rotate animation.")
        // Clears a stale cancel flag so this run's end can still fetch.
        animationCanceled = false
    }

    override fun onAnimationEnd(animator: Animator?) {
        if (animationCanceled) {
            animationCanceled = false
            return
        }
        fetchData()
    }

    override fun onAnimationCancel(animator: Animator?) {
        animationCanceled = true
    }

    override fun onAnimationRepeat(animator: Animator?) {}

    /**
     * Sizes the header from font metrics. If availableWidth is under 45% of screen width (e.g. 400
     * px on a 1080 px screen is 0.37), the large line drops to 22sp and the small top line is
     * hidden. The total is the details line (simple view only), the large line, three bottom lines
     * and two timer-row heights.
     */
    fun setFixedHeight(parent: ViewGroup?, availableWidth: Float) {
        var height = 0
        if (isSimpleView) {
            detailsContainer?.visibility = View.VISIBLE
            height += getLineHeight(detailsLink)
        } else {
            detailsContainer?.visibility = View.GONE
        }
        if (availableWidth / context.resources.displayMetrics.widthPixels < 0.45f) {
            largeTopLine?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            shouldShowSmallTopLine = false
        } else {
            largeTopLine?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            shouldShowSmallTopLine = true
        }
        height += getLineHeight(largeTopLine) + getLineHeight(bottomLine, 3f)
        // The timer row is one line of timer text plus 2dp above and below, as converted by
        // Utils.getDp.
        val innerHeight = getLineHeight(timerText) + Utils.getDp(
            context,
            2
        ) * 2// Adding 2dp padding to the top and bottom.
        timerContainer?.layoutParams?.height = innerHeight
        // Bottom padding equal to the timer row keeps the scores clear of the timer area.
        scoreContainer?.setPadding(0, 0, 0, innerHeight)
        // Counted twice, to match the timer row itself and the equal bottom padding given to the
        // score container.
        height += innerHeight * 2
        // The timer and padding sizes apply in both modes, but only a simple view forces its
        // parent's height.
        if (isSimpleView && parent != null) {
            parent.layoutParams?.height = height
        }
    }

    fun setIsSimpleView(isSimpleView: Boolean) {
        this.isSimpleView = isSimpleView
    }

    fun setScoreboard(sb: ScoreboardFeatureItem?, imgLoader: AnimatedImageLoader, isNightModeEnabled: Boolean) {
        // Cancels the previous item's request before any per-item state is reset. A null item goes
        // straight to the error rendering, which counts as a failure and can start retry timers
        // like any other failure.
        sportsService?.cancel()
        numTries = 0
        cachedSportsGame = null
        gameStatus = null
        scoreboard = null
        nightModeEnabled = isNightModeEnabled
        if (sb == null) {
            Log.d(TAG, "Item is not a valid scoreboard.")
            updateViews(null)
        } else {
            // A fresh service per item, with this view as its network listener. Nothing is fetched
            // here; loading starts from onCreate, onResume or updateNow.
            sportsService = SportsService(context, this)
            scoreboard = sb
            imageLoader = imgLoader
            homeLogo?.setPlaceholder(R.drawable.scoreboard_team_placeholder)
            homeLogo?.setErrorDrawable(R.drawable.scoreboard_team_placeholder)
            awayLogo?.setPlaceholder(R.drawable.scoreboard_team_placeholder)
            awayLogo?.setErrorDrawable(R.drawable.scoreboard_team_placeholder)
        }
        setBackgroundColor(if (nightModeEnabled) Color.BLACK else Color.WHITE)
    }

    fun setSportsServiceListener(viewListener: SportsService.ViewListener) {
        this.viewListener = viewListener
    }

    /**
     * Cancels the timer, request and spin first, so a manual refresh never overlaps a pending one.
     * onTick(0) shows "00" for a live game, and starting the animator leads to fetchData when the
     * spin ends.
     */
    fun updateNow() {
        timerSub?.unsubscribe()
        sportsService?.cancel()
        animator?.cancel()
        onTick(0)  // Resets the live countdown text
        animator?.start()
    }

    /**
     * interval emits 0, 1, 2… each second, and takeUntil also passes the element that meets the
     * predicate. With rate 10 it emits 0..9, so onTick shows 9 down to 0 and the timer completes
     * after about 10 s. On completion a non-live timer first resets to the spinner; a live poll
     * keeps the current score visible while updateNow refetches.
     */
    private fun startTimer(rate: Int, isLivePoll: Boolean = false) {
        timerSub?.unsubscribe()
        timerSub = Observable.interval(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .takeUntil { l -> l >= rate - 1 }
                .doOnCompleted {
                    if (!isLivePoll) {
                        resetViews(false)
                    }
                    updateNow()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ l -> onTick(rate - 1 - l) }, { e -> Log.d(TAG, "Timer error", e) })
    }

    /**
     * Only a live game shows the countdown; other statuses leave the timer text alone.
     */
    private fun onTick(secondsRemaining: Long) {
        if (gameStatus == GameStatus.LIVE) {
            timerText?.text = String.format(Locale.US, "%02d", secondsRemaining)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the timer's space, so the layout sized by setFixedHeight
     * does not shift.
     */
    private fun resetViews(shouldNotify: Boolean) {
        Log.d(TAG, "resetViews")
        timerContainer?.visibility = View.INVISIBLE
        progressBar?.visibility = View.VISIBLE
        largeTopLine?.visibility = View.GONE
        smallTopLine?.visibility = View.GONE
        bottomLine?.visibility = View.GONE
        if (shouldNotify) {
            if (isSimpleView) {
                fetchData()
            } else {
                viewListener?.onViewReady()
            }
        }
    }

    /**
     * The start time is read as epoch seconds (hence × 1000) and formatted in the default time
     * zone, e.g. "7:05 PM" becomes "7:05 p.m.".
     */
    private fun getStartTime(startTime: Long?): String? {
        return startTime?.let {
            SimpleDateFormat("h:mm a", Locale.US).format(Date(it * 1000)).replace("AM", "a.m.").replace("PM", "p.m.")
        }
    }

    /**
     * Names come from the scoreboard item first, then the game's team data, else empty; records
     * default to "0-0". The bold ranges assume the formatted text starts with the away name and
     * the home name starts right after the first newline. For "Away (3-2)\nHome (4-1)", index is
     * 11, and 0..4 and 11..15 are bolded.
     */
    private fun getSpanned(sportsGame: SportsGame): SpannableStringBuilder {
        val homeName = scoreboard?.homeTeamName ?: sportsGame.teams?.home?.name ?: ""
        val awayName = scoreboard?.awayTeamName ?: sportsGame.teams?.away?.name ?: ""
        val text = context.resources.getString(
            R.string.pre_game,
            awayName,
            sportsGame.header?.away?.record ?: "0-0",
            homeName,
            sportsGame.header?.home?.record ?: "0-0"
        )
        var spannable = SpannableStringBuilder(text)
        val index = text.indexOf("\n") + 1
        // indexOf returns -1 when there is no newline, giving index 0, so index >= 1 means a
        // newline was found.
        if (!TextUtils.isEmpty(homeName) && !TextUtils.isEmpty(awayName) && index >= 1) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, awayName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                index,
                homeName.length + index,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return spannable
    }

    /**
     * The single renderer for every result; a null game means the load failed. cachedSportsGame is
     * overwritten even with null.
     */
    fun updateViews(sportsGame: SportsGame?, isCached: Boolean = false) {
        Log.d(TAG, "updateViews")
        cachedSportsGame = sportsGame
        var countdown = POLL_RATE
        if (sportsGame == null) {
            numTries++
            if (gameStatus == GameStatus.LIVE) {
                Toast.makeText(
                    context,
                    context.getString(R.string.score_update_failed),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                largeTopLine?.text = "0 - 0"
                bottomLine?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context, R.drawable.scoreboard_error_icon
                    ), null, null, null
                )
                bottomLine?.text = context.getString(R.string.connection_error)
                largeTopLine?.visibility = View.VISIBLE
                bottomLine?.visibility = View.VISIBLE
                // A non-live failure retries every RETRY_RATE seconds until numTries reaches
                // MAX_RETIRES.
                if (numTries < MAX_RETIRES) {
                    startTimer(RETRY_RATE)
                } else {
                    Log.d(TAG, "Error retry rate exceeded.")
                }
            }
        } else {
            // Only fresh network results, not cached ones, are passed to the listener, and only in
            // non-simple view.
            if (scoreboard != null && !isCached && !isSimpleView) {
                viewListener?.onResponseReceived(scoreboard as ScoreboardFeatureItem, sportsGame)
            }
            numTries = 0
            gameStatus = sportsGame.status
            if (gameStatus == GameStatus.PRE_GAME) {
                homeLogo?.setImageUrl(scoreboard?.homeTeamLogo, imageLoader)
                awayLogo?.setImageUrl(scoreboard?.awayTeamLogo, imageLoader)
                smallTopLine?.text = getSpanned(sportsGame)
                bottomLine?.text = getStartTime(sportsGame.header?.startTime)
                if (shouldShowSmallTopLine) smallTopLine?.visibility = View.VISIBLE
                largeTopLine?.visibility = View.GONE
                // The sport is uppercased in the default locale and compared with the mlb string.
                // For any other sport, the pre-game details button is not clickable and the link
                // is greyed; in night mode the white arrow is drawn at alpha 127 of 255. MLB
                // pre-game keeps the link active.
                if (sportsGame.sport?.uppercase(java.util.Locale.getDefault()) != context.getString(R.string.mlb)) {
                    detailsButton?.isClickable = false
                    com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils.setNightMode(
                        nightModeEnabled,
                        arrayOf<TextView?>(detailsLink),
                        R.color.dark_gray,
                        R.color.wapo_views_gray
                    )
                    val arrow: Drawable?
                    if (nightModeEnabled) {
                        arrow = ContextCompat.getDrawable(context, R.drawable.liveblog_arrow_white)
                        arrow?.alpha = 127
                    } else {
                        arrow = ContextCompat.getDrawable(context, R.drawable.arrowgray)
                    }
                    detailsLink?.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null)
                } else {
                    detailsButton?.isClickable = true
                    com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils.setNightMode(
                        nightModeEnabled,
                        arrayOf<TextView?>(detailsLink)
                    )
                    detailsLink?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(
                            context,
                            if (nightModeEnabled) R.drawable.arrow_circle_right else R.drawable.arrow
                        ),
                        null
                    )
                }
            } else {
                // When the home team won, the logos and score order swap so the winner takes the
                // slots the away team otherwise uses. For a 5–3 home win, awayLogo shows the home
                // logo and the text is formatted with (5, 3); otherwise it would be (3, 5).
                if (scoreboard != null && sportsGame.winner == HOME_TEAM_KEY) {
                    awayLogo?.setImageUrl(scoreboard?.homeTeamLogo, imageLoader)
                    homeLogo?.setImageUrl(scoreboard?.awayTeamLogo, imageLoader)
                    largeTopLine?.text = context.resources.getString(
                        R.string.current_score,
                        sportsGame.header?.home?.score ?: 0,
                        sportsGame.header?.away?.score ?: 0
                    )
                } else {
                    homeLogo?.setImageUrl(scoreboard?.homeTeamLogo, imageLoader)
                    awayLogo?.setImageUrl(scoreboard?.awayTeamLogo, imageLoader)
                    largeTopLine?.text = context.resources.getString(
                        R.string.current_score,
                        sportsGame.header?.away?.score ?: 0,
                        sportsGame.header?.home?.score ?: 0
                    )
                }
                bottomLine?.text = sportsGame.header?.description
                largeTopLine?.visibility = View.VISIBLE
                detailsButton?.isClickable = true
                com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils.setNightMode(
                    nightModeEnabled,
                    arrayOf<TextView?>(detailsLink)
                )
                detailsLink?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(
                        context,
                        if (nightModeEnabled) R.drawable.arrow_circle_right else R.drawable.arrow
                    ),
                    null
                )
            }
            // Clears the error icon the failure path may have put on the bottom line.
            bottomLine?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            bottomLine?.visibility = View.VISIBLE
        }

        // Night-mode colours are applied to the text lines on every path, including failure.
        com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils.setNightMode(
            nightModeEnabled,
            arrayOf<TextView?>(largeTopLine, bottomLine, smallTopLine)
        )
        if (gameStatus == GameStatus.LIVE) {
            // A live game polls again in POLL_RATE seconds with the live flag, so the score stays
            // visible; polling stops once numTries reaches MAX_RETIRES.
            if (numTries < MAX_RETIRES) {
                startTimer(POLL_RATE, true)
            } else {
                Log.d(TAG, "Live retry rate exceeded.")
            }
            timerContainer?.visibility = View.VISIBLE
        } else {
            timerContainer?.visibility = View.INVISIBLE
            // Counts down to kickoff in seconds, keeping the 60 s default when the start time is
            // unknown or already past. A timer runs only when this is under an hour: a start 1800
            // s away refetches after 1800 s, while one 2 h away gets no timer and waits for the
            // next updateNow.
            if (gameStatus == GameStatus.PRE_GAME) {
                val now = Date().time / 1000
                val secondsUntilStart = (sportsGame?.header?.startTime ?: now) - now
                if (secondsUntilStart > 0L) {
                    countdown = secondsUntilStart.toInt()
                }
                if (countdown < 3600) {
                    startTimer(countdown)
                }
            }
        }
        // The spinner is hidden after every render, whether or not it succeeded.
        progressBar?.visibility = View.GONE
    }

    /**
     * Requests the game only when the item has both an event type and an id, then returns; the
     * answer arrives through onResponse or onFailure. A missing field or an exception thrown by
     * the call falls through to updateViews(null), which counts as a failure.
     */
    private fun fetchData() {
        Log.d(TAG, "fetchData")
        try {
            val item = scoreboard
            if (item?.eventType != null && item.eventId != null) {
                sportsService?.fetchGame(item.eventType!!, item.eventId!!)
                return
            }
            Log.d(TAG, "An error occurred.")
        } catch (e: Exception) {
            Log.e(TAG, "An error occurred", e)
        }
        updateViews(null)
    }

    /**
     * One line is bottom − top + leading, multiplied by numLines and truncated. With top −30,
     * bottom 8 and leading 2, one line is 40 and three lines are 120. A null view gives 0.
     */
    private fun getLineHeight(textView: TextView?, numLines: Float = 1f): Int {
        val fontMetrics = textView?.paint?.fontMetrics ?: return 0
        return ((fontMetrics.bottom - fontMetrics.top + fontMetrics.leading) * numLines).toInt()
    }
}
