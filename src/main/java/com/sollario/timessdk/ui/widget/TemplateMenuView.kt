package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet

import com.sollario.reader_sdk.component.menu.PSMenuView
import com.sollario.timessdk.R

/**
 * Same as PSMenuView apart from the layout resource it inflates.
 */
class TemplateMenuView : PSMenuView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context,attrs: AttributeSet?) : super(context, attrs)

    //Override for custom layout
    override fun getLayout(): Int {
        return R.layout.menu_templates_layout
    }


}
