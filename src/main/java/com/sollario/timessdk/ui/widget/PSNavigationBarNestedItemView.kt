/*
 * Navigation bar item whose content goes into a child container inside its nested layout. init
 * runs the base setup and then looks up that container. getContentView returns the container, or
 * returns the root view when the lookup found nothing or threw an exception.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R

open class PSNavigationBarNestedItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : PSNavigationBarItemView(context, attrs) {

    companion object
    {
        private val TAG = "PSNavigationBarNestedItemView"
    }

    protected var mChildContainer: ViewGroup? = null

    override fun getContentView(): View {
        // Falling back to mRootView keeps content placement working when the layout has no
        // container id.
        return mChildContainer ?: mRootView;
    }

    override fun getLayout(): Int {
        return R.layout.navigation_bar_nested
    }

    override fun init(context: Context)
    {
        super.init(context)
        try
        {
            if (mRootView != null)
            {
                mChildContainer = mRootView.findViewById(R.id.container)
            }
        }
        catch(t: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName, t))
        }
    }
}
