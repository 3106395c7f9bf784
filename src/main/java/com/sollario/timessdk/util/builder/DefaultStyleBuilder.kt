/*
 * Builds a default reader AppStyle from Android string and integer resources plus fixed font
 * family names. buildDefault creates the AppStyle, fills its ReaderSettings by calling five
 * protected open builders, then sets one flag from the reader SDK's application resources. Each
 * builder reads colours and sizes through mContext and returns a StyleSettings or
 * ExtendedStyleSettings for one screen. A subclass can override any single builder to restyle that
 * screen and leave the others alone. Any throwable raised while assembling is reported through
 * ReaderManager, and the caller gets null instead of a partly built style.
 */
package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.AppStyle
import com.sollario.configlib.model.ButtonStyle
import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.ReaderSettings
import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.util.TemplateConsts.TemplateFonts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.util.insertValues

/**
 * Every builder resolves its resources through mContext. The property is a protected var, so a
 * subclass can read it or replace it, and each later call then takes its values from the new
 * context.
 */
open class DefaultStyleBuilder(protected var mContext: Context) {

    /**
     * Returns the complete default style, or null if any builder or resource lookup throws.
     * Callers must handle null, because no partial AppStyle is ever returned.
     */
    open fun buildDefault(): AppStyle? {
        return try {
            //Prepare default AppStyle
            val defaultStyle = AppStyle()
            // The five styles are passed to ReaderSettings by position. Swapping two calls with
            // the same return type would still compile but would give a screen another screen's
            // style.
            defaultStyle.reader = ReaderSettings(
                    buildEditionBrowser(),
                    buildPageBrowser(),
                    buildBookmarkBrowser(),
                    buildLoadingScreen(),
                    buildHelperScreens()
            )
            // This flag comes from the ReaderManagerInstance singleton's application context, not
            // from mContext. If the instance, its context or its resources is null, the elvis
            // operator falls back to true.
            defaultStyle.reader?.apply {
                useEditionNameLoadingScreen = ReaderManagerInstance.getInstance()?.getApplicationContext()?.resources?.getBoolean(R.bool.useEditionNameLoadingScreen)
                        ?: true
            }
            defaultStyle
        } catch (t: Throwable) {
            // javaClass.simpleName gives the runtime class, so an error raised in a subclass is
            // reported under the subclass name. Because Throwable is caught, Errors are swallowed
            // here as well as Exceptions.
            ReaderManager.reportError(ContentException(reason = ContentException.Reason.EXCEPTION, message = this.javaClass.simpleName, throwable = t))
            null
        }
    }

    /**
     * Builds the helper screens style: a background colour, an exit button and two fonts. The exit
     * button reads its text colour resource twice, for textColor and for the textStyle font
     * colour, so the two always match. Its label "Exit" is a literal and is not read from a
     * resource.
     */
    protected open fun buildHelperScreens(): ExtendedStyleSettings {
        return ExtendedStyleSettings(
                backgroundColor = mContext.getString(R.string.defaults_helperScreens_backgroundColour),
                exitButton = ButtonStyle(
                        backgroundColor = mContext.getString(R.string.defaults_helperScreens_exitButton_backgroundColor),
                        textColor = mContext.getString(R.string.defaults_helperScreens_exitButton_textColor),
                        textStyle = Font(
                                color = mContext.getString(R.string.defaults_helperScreens_exitButton_textColor),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_helperScreens_exitButton_textSize)
                        ),
                        defaultText = "Exit"
                ),

                //Set default fonts
                fontMap = hashMapOf<TemplateFonts, Font>().insertValues(listOf(
                        TemplateFonts.FONT_TITLE to Font(
                                mContext.getString(R.string.defaults_helperScreens_title_color),
                                name = "TimesModern-Bold",
                                size = mContext.resources.getInteger(R.integer.defaults_helperScreens_title_textSize)
                        ),
                        TemplateFonts.FONT_DESCRIPTION to Font(
                                mContext.getString(R.string.defaults_helperScreens_desc_color),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_helperScreens_desc_textSize)
                        )
                ))
        )
    }

    /**
     * Builds the page browser style, with a toolbar that shows the back icon and a mix of
     * TimesModern and Lato fonts. The highlight colour and the subheadline colour use the same
     * textSecondaryColour resource. The subheadline, title and subtitle all take their size from
     * pageBrowser_title_textSize, so changing that integer resizes all three; only the headline
     * has its own size resource.
     */
    protected open fun buildPageBrowser(): StyleSettings {
        return StyleSettings(
                mContext.getString(R.string.defaults_backgroundColour),
                highlightColor = mContext.getString(R.string.defaults_textSecondaryColour),
                toolbar = Toolbar(showBackIcon = true),
                fontMap = hashMapOf<TemplateFonts, Font>().insertValues(listOf(
                        TemplateFonts.FONT_HEADLINE to Font(
                                mContext.getString(R.string.defaults_pageBrowser_headline_color),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_pageBrowser_headline_textSize)
                        ),
                        TemplateFonts.FONT_SUBHEADLINE to Font(
                                mContext.getString(R.string.defaults_textSecondaryColour),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)
                        ),
                        TemplateFonts.FONT_TITLE to Font(
                                mContext.getString(R.string.defaults_pageBrowser_title_color),
                                name = "Lato-Bold",
                                size = mContext.resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)
                        ),
                        TemplateFonts.FONT_SUBTITLE to Font(
                                mContext.getString(R.string.defaults_pageBrowser_subtitle_color),
                                name = "Lato-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_pageBrowser_title_textSize)
                        )
                ))
        )
    }

    /**
     * Builds the edition browser style. No toolbar argument is given here, unlike the page and
     * bookmark browsers, so whatever StyleSettings uses for a missing toolbar applies. This is
     * also the only browser whose highlight comes from defaults_highlightColour.
     */
    protected open fun buildEditionBrowser(): StyleSettings {
        return StyleSettings(
                mContext.getString(R.string.defaults_backgroundColour),
                highlightColor = mContext.getString(R.string.defaults_highlightColour),
                //Set default fonts
                fontMap = hashMapOf<TemplateFonts, Font>().insertValues(listOf(
                        TemplateFonts.FONT_TITLE to Font(
                                mContext.getString(R.string.defaults_editionBrowser_title_color),
                                name = "Lato-Bold",
                                size = mContext.resources.getInteger(R.integer.defaults_editionBrowser_title_textSize)
                        ),
                        TemplateFonts.FONT_SUBTITLE to Font(
                                mContext.getString(R.string.defaults_editionBrowser_title_color),
                                name = "Lato-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_editionBrowser_title_textSize)
                        ),
                        TemplateFonts.FONT_HEADLINE to Font(
                                mContext.getString(R.string.defaults_editionBrowser_headline_color),
                                name = "Lato-Bold",
                                size = mContext.resources.getInteger(R.integer.defaults_editionBrowser_headline_textSize)
                        ),
                        TemplateFonts.FONT_SUBHEADLINE to Font(
                                mContext.getString(R.string.defaults_editionBrowser_subheadline_color),
                                name = "Lato-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_editionBrowser_subheadline_textSize)
                        )
                ))
        )
    }

    /**
     * Builds the bookmark browser style. The tabs_noSection colour is used for both the highlight
     * and the toolbar background, so the two stay the same colour.
     */
    protected open fun buildBookmarkBrowser(): StyleSettings {
        return StyleSettings(
                mContext.getString(R.string.defaults_backgroundColour),
                highlightColor = mContext.getString(R.string.defaults_tabs_noSection),
                toolbar = Toolbar(backgroundColor = mContext.getString(R.string.defaults_tabs_noSection), showBackIcon = true),
                fontMap = hashMapOf<TemplateFonts, Font>().insertValues(listOf(
                        TemplateFonts.FONT_TITLE to Font(
                                mContext.getString(R.string.defaults_bookmarksBrowser_title_color),
                                name = "Lato-Bold",
                                size = mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_title_textSize)
                        ),
                        TemplateFonts.FONT_SUBTITLE to Font(
                                mContext.getString(R.string.defaults_bookmarksBrowser_title_color),
                                name = "Lato-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_title_textSize)
                        ),
                        TemplateFonts.FONT_HEADLINE to Font(
                                mContext.getString(R.string.defaults_bookmarksBrowser_headline_color),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_headline_textSize)
                        ),
                        TemplateFonts.FONT_SUBHEADLINE to Font(
                                mContext.getString(R.string.defaults_bookmarksBrowser_subheadline_color),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_subheadline_textSize)
                        ),
                        TemplateFonts.FONT_DESCRIPTION to Font(
                                mContext.getString(R.string.defaults_bookmarksBrowser_subheadline_color),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_bookmarksBrowser_subheadline_textSize)
                        )
                ))
        )
    }

    /**
     * Builds the loading screen style. It has the same structure as the helper screens style but
     * has no exit button. Its background reads the helperScreens background resource, so editing
     * that one string changes both screens.
     */
    protected open fun buildLoadingScreen(): ExtendedStyleSettings {
        return ExtendedStyleSettings(
                backgroundColor = mContext.getString(R.string.defaults_helperScreens_backgroundColour),
                fontMap = hashMapOf<TemplateFonts, Font>().insertValues(listOf(
                        TemplateFonts.FONT_TITLE to Font(
                                mContext.getString(R.string.defaults_loadingScreens_title_color),
                                name = "TimesModern-Bold",
                                size = mContext.resources.getInteger(R.integer.defaults_loadingScreens_title_textSize)
                        ),
                        TemplateFonts.FONT_DESCRIPTION to Font(
                                mContext.getString(R.string.defaults_loadingScreens_desc_color),
                                name = "TimesModern-Regular",
                                size = mContext.resources.getInteger(R.integer.defaults_loadingScreens_desc_textSize)
                        )
                ))
        )
    }
}
