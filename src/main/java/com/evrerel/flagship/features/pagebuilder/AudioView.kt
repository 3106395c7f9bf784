/*
 * A LinearLayout whose audio and night-mode setters do nothing here, so subclasses choose which
 * ones to override.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evrerel.flagship.features.sections.model.Audio

/**
 *  Audio view
 */
open class AudioView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {
    open fun setAudio(audio: Audio) {
        //no-op
    }

    open fun setNightMode(isNightMode: Boolean) {

    }
}
