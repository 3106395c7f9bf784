package com.sollario.configlib.util

object TemplateConsts {

    /**
     * The text roles of a styled screen.
     */
    enum class TemplateFonts {
        FONT_TITLE, FONT_SUBTITLE, FONT_HEADLINE, FONT_SUBHEADLINE, FONT_DESCRIPTION
    }

    /**
     * The reader's text sizes: the scale factors of the text size settings and their names.
     */
    object TemplateTextSize {
        fun sizeToName(size: Float): String {
            return when (size) {
                0.85f -> "textSizeSmall"
                1.5f -> "textSizeLarge"
                2f -> "textSizeXLarge"
                else -> "textSizeMedium"
            }
        }
    }
}
