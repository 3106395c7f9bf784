/*
 * Shows a helper screen with a Brightcove video, built on FragmentBrightcovePlayer, with a title,
 * a caption and a scrollable details area. setupArguments reads the HelperScreen from the
 * "arg_popup" key of the bundle into mHelperScreen. setupViews finds the details views and hides
 * them while the player is full screen. setupComponents styles the title and caption from config
 * and fills them from mHelperScreen, so it only shows content when those fields are already set.
 * The check on the details scroll view is scheduled after setupComponents and again on each
 * orientation change.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import com.brightcove.player.event.EventListener
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

/**
 * Base Helper screen with video
 */
open class FragmentHelperScreenBrightcovePlayer : FragmentBrightcovePlayer() {

    //region View References
    protected open var mScroll: ScrollView? = null
    /**
     * The details container is hidden when the player enters full screen and shown again when it
     * exits.
     */
    protected open var mImageDetails: ViewGroup? = null
    /**
     * This stays null when the bundle has no HelperScreen under "arg_popup", and then the title
     * and caption are left unfilled.
     */
    protected open var mHelperScreen: HelperScreen? = null
    //endregion

    //region Member Variables
    protected open var mImageTitle: TextView? = null
    /**
     * Cached from config in setupComponents, null included.
     */
    protected open var mHelperScreenStyle: ExtendedStyleSettings? = null
    //endregion

    //region Base Implemented Methods
    override fun createPageViewedAction(): Action {
        // Builds a new action rather than extending the base one, carrying mContent and a video
        // event name instead of the image screen's "screen.Helper".
        return Action(Action.ActionName.PAGE_VIEWED, this.javaClass.simpleName).apply {
            addParam(Action.ActionParam.CONTENT, mContent)
            addParam(Action.ActionParam.EVENT_NAME, "screen.Video.VideoView")
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helpscreen_brightcove
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // This is worked out before super runs, so it compares the new orientation with
        // mCurrentOrientation as it stood before this change was handled.
        val orientationChanges = mCurrentOrientation != newConfig.orientation

        super.onConfigurationChanged(newConfig)

        if (orientationChanges) {
            //Verify scroll bars again
            try {
                // The scroll check is scheduled again only when the orientation actually changed.
                // A failure here is reported and the configuration change still completes.
                updateDetailsScrollbars()
            } catch (ex: Exception) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this@FragmentHelperScreenBrightcovePlayer.javaClass.simpleName,
                        ex
                    )
                )
            }
        }
    }

    override fun onPageViewed() {
        try {
            // Sends the page-viewed action straight to the action manager; super.onPageViewed is
            // not called.
            ReaderManagerInstance.getInstance().actionManager.notify(createPageViewedAction())
            val apps =
                FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext as Context)
            // Crashlytics is only used when at least one FirebaseApp has been set up.
            if (!apps.isEmpty()) {
                // If there is no helper screen, the title appears as "null" in the log line.
                FirebaseCrashlytics.getInstance()
                    .log("${this@FragmentHelperScreenBrightcovePlayer.javaClass.simpleName}.onPageViewed: ${mHelperScreen?.title}")
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@FragmentHelperScreenBrightcovePlayer.javaClass.simpleName,
                    ex
                )
            )
        }
    }

    override fun setupArguments(bundle: Bundle?) {
        super.setupArguments(bundle)
        bundle?.let {
            try {
                if (it.containsKey("arg_popup")) {
                    // Anything that is not a HelperScreen is ignored, and mHelperScreen keeps its
                    // previous value.
                    var item: Any? = it.getParcelable("arg_popup")
                    if (item is HelperScreen) {
                        mHelperScreen = item
                    }

                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        FragmentBrightcovePlayer::class.java.simpleName,
                        ex
                    )
                )
            }
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            //Style components
            val stylingManager = SdkManagerInstance.getInstance()?.readerManager?.stylingManager

            // This uses the same side-effect-only if as the image helper screen, with a few
            // differences. The title colour is always passed to applyTextColor, with no
            // transparent check and no null-safe call on the styling manager. The description font
            // styles mCaption instead of a separate description view.
            if (SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.helperScreens.also {
                    mHelperScreenStyle = it
                }?.fontMap?.also { map ->
                    if (map.containsKey(TemplateConsts.TemplateFonts.FONT_TITLE)) {
                        map[TemplateConsts.TemplateFonts.FONT_TITLE]?.also { font ->
                            mImageTitle?.let {
                                val colour = ColourUtils.convertRgbToColour(font.color)
                                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(
                                    it,
                                    "reader_text_primary",
                                    colour
                                )
                                if (!TextUtils.isEmpty(font.name)) {
                                    it.typeface = stylingManager?.getFont(font.name)
                                }

                                if (font.size > 0) {
                                    it.textSize = font.size.toFloat()
                                }
                            }
                        }
                    }
                    if (map.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                        map[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]?.also { font ->
                            mCaption?.let {
                                // For the caption, font and size are applied before the colour. A
                                // missing caption skips all three.
                                val colour = ColourUtils.convertRgbToColour(font.color)
                                if (!TextUtils.isEmpty(font.name)) {
                                    it.typeface = stylingManager?.getFont(font.name)
                                }

                                if (font.size > 0) {
                                    it.textSize = font.size.toFloat()
                                }

                                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(
                                    it,
                                    "reader_text_primary",
                                    colour
                                )
                            }
                        }
                    }
                } != null
            ) {}


            //View Population
            mHelperScreen?.let {

                //Title
                mImageTitle?.let {
                    // A null or empty title is set to "" and hidden with GONE.
                    var title = mHelperScreen?.title
                    var titleVisibility = View.VISIBLE
                    if (TextUtils.isEmpty(title)) {
                        title = ""
                        titleVisibility = View.GONE
                    }
                    mImageTitle?.text = title
                    mImageTitle?.visibility = titleVisibility
                }

                //Description
                mCaption?.let {
                    // The caption gets the description as given and clickable links. The scroll
                    // check is then scheduled, so it runs against the filled-in text.
                    mCaption?.text = mHelperScreen?.description

                    //Links
                    it.movementMethod = LinkMovementMethod.getInstance()
                }
            }

            //Verify scrollbar
            updateDetailsScrollbars()
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    FragmentBrightcovePlayer::class.java.simpleName,
                    ex
                )
            )
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)

        try {
            //Find views
            root?.let {
                // The title and scroll view are looked up inside the details container. If root or
                // the container is missing, they stay null and every later use of them is skipped.
                mImageDetails = it.findViewById(R.id.helperScreen_itemDetails)
                mImageTitle = mImageDetails?.findViewById(R.id.image_title)
                mScroll = mImageDetails?.findViewById(R.id.image_details_scroll)
            }

            //Listen for Full Screen changes, so we can hide/show the image data
            var listener = EventListener { e ->
                try {
                    // A single listener handles both full-screen events by their type, and any
                    // other type is ignored. Its own failures are reported, so none is thrown back
                    // into the player.
                    when (e?.type) {
                        "enterFullScreen" -> {
                            mImageDetails?.let {
                                showHideView(it, View.GONE)
                            }
                        }
                        "exitFullScreen" -> {
                            mImageDetails?.let {
                                showHideView(it, View.VISIBLE)
                            }
                        }
                        else -> {
                            //Do nothing
                        }
                    }
                } catch (ex2: Throwable) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            this@FragmentHelperScreenBrightcovePlayer.javaClass.simpleName,
                            ex2
                        )
                    )
                }
            }
            // The listeners are only registered if the video view already exists when setupViews
            // runs.
            mBrightcoveVideoView?.let {
                it.addListener("enterFullScreen", listener)
                it.addListener("exitFullScreen", listener)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    FragmentBrightcovePlayer::class.java.simpleName,
                    ex
                )
            )
        }
    }
    //endregion

    //region Methods
    //Attaches a layout listener to the details scroll view after a short delay
    protected open fun updateDetailsScrollbars() {
        // Nothing is scheduled when mScroll is null. Failures while scheduling are reported rather
        // than thrown.
        try {
            mScroll?.let {
                // After 500 ms, mScroll is read again, so nothing is added if it was cleared in
                // the meantime. Each call registers a new DetailsScrollbarsLayoutListener built
                // with this fragment.
                it.postDelayed({
                    mScroll?.let {
                        it.viewTreeObserver?.let {
                            it.addOnGlobalLayoutListener(DetailsScrollbarsLayoutListener(this))
                        }
                    }
                }, 500)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@FragmentHelperScreenBrightcovePlayer.javaClass.simpleName,
                    ex
                )
            )
        }
    }
    //endregion
}
