/*
 * Renders a helper-screen popover from the HelperScreen held in mContent, with its background,
 * title, description and one picture. setupViews runs the base setup first and then styles the
 * title and description from the SDK's helper-screen font settings. loadContent fills those views
 * from the content and starts the image load. loadContent runs again after every configuration
 * change, so the picture follows the current orientation. Both methods catch any throwable and
 * pass it to ReaderManager.reportError instead of letting it escape.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View

import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils

/**
 * Helper screen.
 */
open class FragmentHelperScreen : FragmentImageAbstract<HelperScreen>() {

    //region Member Variables
    protected open var mHelperScreenStyle: ExtendedStyleSettings? = null
    //endregion

    //region Base Implemented Methods
    override fun createPageViewedAction(): Action {
        // Starts from the base class's page-viewed action and only adds the event name, so every
        // parameter the base sets is kept.
        return super.createPageViewedAction().apply {
            addParam(Action.ActionParam.EVENT_NAME, "screen.Helper")
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreen
    }

    override fun loadContent() {
        try {
            // With no content, nothing below runs and the views keep their current state.
            mContent?.let {
                //Background Colour
                val backgroundColour = ColourUtils.convertRgbToColour(it.color)
                // If the styling manager is null, no background is applied.
                ReaderManagerInstance.getInstance().stylingManager
                    ?.applyBackgroundColor(mRootView, "reader_primary", backgroundColour)

                //Title
                mImageTitle?.let {
                    var title = mContent?.title
                    var titleVisibility = View.VISIBLE
                    // A null or empty title is shown as "" and the view is set to GONE, so it
                    // takes no space in the layout.
                    if (TextUtils.isEmpty(title)) {
                        title = ""
                        titleVisibility = View.GONE
                    }
                    mImageTitle?.text = title
                    // The title and the description both take their colour from textColor and use
                    // the same "reader_text_primary" key.
                    val titleColour = ColourUtils.convertRgbToColour(mContent?.textColor)
                    ReaderManagerInstance.getInstance().stylingManager
                        ?.applyTextColor(mImageTitle, "reader_text_primary", titleColour)
                    mImageTitle?.visibility = titleVisibility
                }

                //Description
                mImageDescription?.let {
                    // The description is set as given, null included. Setting LinkMovementMethod
                    // on this view makes links in the text clickable.
                    mImageDescription?.text = mContent?.description

                    val descriptionColour = ColourUtils.convertRgbToColour(mContent?.textColor)
                    ReaderManagerInstance.getInstance().stylingManager
                        ?.applyTextColor(mImageDescription, "reader_text_primary", descriptionColour)

                    //Links
                    it.movementMethod = LinkMovementMethod.getInstance()
                }

                //Image
                mImageView?.let {
                    // Phones always get the phone image. Other devices use largePortrait in
                    // portrait and largeLandscape in every other orientation, undefined included.
                    // For example, a tablet turned to landscape loads largeLandscape.
                    var imageUrl = if (DeviceUtils.isPhone(context)) {
                        mContent?.phone
                    } else {
                        when (resources.configuration.orientation) {
                            Configuration.ORIENTATION_PORTRAIT -> {
                                mContent?.largePortrait
                            }
                            else -> {
                                mContent?.largeLandscape
                            }
                        }
                    }
                    // When the chosen URL is null or empty, no load starts and the image view is
                    // left untouched.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        val opts = ImageOptions()
                        opts.placeholder =
                            ReaderManagerInstance.getInstance().imageManager.placeholderDrawable
                        // The URL is stored on the view under tag_imageUrl before the load is
                        // requested.
                        mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl)
                        ReaderManagerInstance.getInstance().imageManager.loadImage(
                            mImageView,
                            imageUrl,
                            opts,
                            object : IContentManager.IContentListener<ByteContent> {
                                // Both callbacks only log. Neither one changes the view or the
                                // fragment's state.
                                override fun deliverContent(content: ByteContent?) {
                                    Log.d("FragmentHelperScreen", "deliverContent: ")
                                }

                                override fun failed(ex: ContentException) {
                                    Log.e("FragmentHelperScreen", "failed: ", ex)
                                }
                            })
                    }
                }
            }
        } catch (ex: Throwable) {
            // Any throwable from the steps above, including those from the styling or image
            // manager, is wrapped as an EXCEPTION with this class's name. The method then returns
            // normally.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    FragmentHelperScreen::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Calls loadContent after the base handling so that the image variant matches the new
     * orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //Redraw drawables
        loadContent()
    }

    override fun setupViews(root: View) {
        // The styling below works on mImageTitle and mImageDescription, so it runs after the base
        // setup.
        super.setupViews(root)

        try {
            //Style components
            val stylingManager = SdkManagerInstance.getInstance()?.readerManager?.stylingManager

            // The if has an empty body and its result is unused; the chain runs only for its side
            // effects. It first caches the helper-screen style in mHelperScreenStyle, null
            // included. Then, only when a fontMap exists, it styles the title and description.
            if (SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.helperScreens.also {
                    mHelperScreenStyle = it
                }?.fontMap?.also { map ->
                    if (map.containsKey(TemplateConsts.TemplateFonts.FONT_TITLE)) {
                        map[TemplateConsts.TemplateFonts.FONT_TITLE]?.also { font ->
                            mImageTitle?.let {
                                // A font colour that converts to Color.TRANSPARENT counts as unset
                                // and keeps the view's current colour.
                                val colour = ColourUtils.convertRgbToColour(font.color)
                                if (colour != Color.TRANSPARENT) {
                                    it.setTextColor(colour)
                                }
                                if (!TextUtils.isEmpty(font.name)) {
                                    // If stylingManager is null here, getFont is not called and
                                    // the typeface is set to null.
                                    it.typeface = stylingManager?.getFont(font.name)
                                }

                                // A size of zero or below keeps the layout's size. A positive size
                                // goes through TextView's textSize, which is in scaled pixels, so
                                // a size of 18 becomes 18sp.
                                if (font.size > 0) {
                                    it.textSize = font.size.toFloat()
                                }
                            }
                        }
                    }
                    // The description follows the same colour, font and size rules as the title.
                    if (map.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                        map[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]?.also { font ->
                            mImageDescription?.let {
                                val colour = ColourUtils.convertRgbToColour(font.color)
                                if (colour != Color.TRANSPARENT) {
                                    it.setTextColor(colour)
                                }
                                if (!TextUtils.isEmpty(font.name)) {
                                    it.typeface = stylingManager?.getFont(font.name)
                                }

                                if (font.size > 0) {
                                    it.textSize = font.size.toFloat()
                                }
                            }
                        }
                    }
                } != null
            ) {}
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    FragmentHelperScreen::class.java.simpleName,
                    ex
                )
            )
        }
    }
    //endregion
}
