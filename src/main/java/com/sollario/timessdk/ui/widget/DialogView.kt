/*
 * Compound view that inflates a dialog layout into itself and exposes its title, text and two
 * button text views as public fields for callers to fill in and wire up. Each constructor inflates
 * the layout, and the text view fields are filled only once onFinishInflate runs.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.sollario.timessdk.R

class DialogView : LinearLayoutCompat
{
    var mContainer: View? = null

    var mPositiveTV: TextView? = null
    var mNegativeTV: TextView? = null

    var mTitleTV: TextView? = null
    var mTextTV: TextView? = null

    fun getLayout(): Int
    {
        return R.layout.view_dialog
    }

    constructor(context:Context) : super(context)
    {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        initViews(context)
    }

    protected fun initViews(context: Context)
    {
        // Skipped in the layout editor preview, where mContainer stays null.
        if (!isInEditMode)
        {
            mContainer = LinearLayoutCompat.inflate(context, getLayout(), this)
        }
    }

    override fun onFinishInflate()
    {
        super.onFinishInflate()
        // Each field stays null if the layout has no view with that id.
        mTitleTV = findViewById(R.id.dialog_title)
        mTextTV = findViewById(R.id.dialog_text)
        mPositiveTV = findViewById(R.id.dialog_positive)
        mNegativeTV = findViewById(R.id.dialog_negative)
    }
}
