package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.brightcove.player.view.BrightcoveExoPlayerVideoView

/**
 * The reader's video player view (video popovers and helper screens).
 */
open class PSBrightcoveVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BrightcoveExoPlayerVideoView(context, attrs)
