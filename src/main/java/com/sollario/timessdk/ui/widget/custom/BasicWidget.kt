/*
 * Base for custom views that inflate the layout resource a subclass names into themselves while
 * being constructed. Every constructor calls initView, which skips inflation in the layout editor
 * and otherwise stores what inflateRootView returns. Both steps catch any Throwable and report it
 * to ReaderManager as a ContentException tagged with the class's simple name, so a failed
 * inflation leaves the root view null instead of crashing.
 */
package com.sollario.timessdk.ui.widget.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

abstract class BasicWidget : FrameLayout {
    private var mRootView: View? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * This is read from the superclass constructor, before any subclass fields are initialized, so
     * its value must not depend on subclass state.
     */
    abstract val layout: Int

    protected open fun inflateRootView(context: Context): View? {
        var rootView: View? = null
        try {
            // With this widget as the parent, the layout is attached to it, and the returned view
            // is the widget itself rather than the layout's top view.
            rootView = inflate(context, layout, this)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
        return rootView
    }

    protected open fun initView(context: Context) {
        try {
            // The edit-mode check keeps the editor preview from running inflation or error
            // reporting.
            if (!isInEditMode()) {
                setMRootView(inflateRootView(context))
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e
                )
            )
        }
    }

    protected open fun getMRootView(): View? {
        return mRootView
    }

    protected open fun setMRootView(mRootView: View?) {
        this.mRootView = mRootView
    }
}
