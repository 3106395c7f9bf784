package com.evrerel.view

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A LinearLayout that follows the lifecycle of the screen showing it: while attached to a window it gets onCreate,
 * onResume, onPause and onDestroy as its activity (a LifecycleOwner) goes through them, starting from the state the
 * activity is in when the view is attached. Detaching pauses it.
 */
open class LinearLayoutLifecycle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var owner: LifecycleOwner? = null
    private var resumed = false

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate()
            Lifecycle.Event.ON_RESUME -> {
                resumed = true
                onResume()
            }
            Lifecycle.Event.ON_PAUSE -> {
                resumed = false
                onPause()
            }
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            else -> {}
        }
    }

    open fun onCreate() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        owner = findOwner(context)
        owner?.lifecycle?.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        owner?.lifecycle?.removeObserver(observer)
        owner = null
        if (resumed) {
            resumed = false
            onPause()
        }
        super.onDetachedFromWindow()
    }

    private fun findOwner(context: Context?): LifecycleOwner? = when (context) {
        is LifecycleOwner -> context
        is ContextWrapper -> findOwner(context.baseContext)
        else -> null
    }
}
