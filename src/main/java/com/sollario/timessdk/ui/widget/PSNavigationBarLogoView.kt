/*
 * Image navigation bar item that only supplies the logo layout. All other behaviour comes from
 * PSNavigationBarItemImageView.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemImageView
import com.sollario.timessdk.R

open class PSNavigationBarLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : PSNavigationBarItemImageView(context, attrs) {

    override fun getLayout(): Int {
        return R.layout.navigation_bar_logo
    }
}
