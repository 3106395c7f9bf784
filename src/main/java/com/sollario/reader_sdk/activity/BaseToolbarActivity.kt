package com.sollario.reader_sdk.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * A reader screen with an app bar: its layout's toolbar (ps_toolbar) becomes the action bar, then
 * the screen is set up (doPostOnCreate) and its content loaded (loadContent); each resume calls
 * doPostOnResume. Both are told whether the reader is initialised. The home button closes it.
 */
abstract class BaseToolbarActivity : AppCompatActivity() {

    protected lateinit var mToolbar: Toolbar
    protected var mContentLoadCallback: LoadingCallback? = object : LoadingCallback {
        override fun loaded(updated: Boolean) = onContentLoaded()
        override fun failed(ex: ContentException?) = ReaderManager.reportError(ex)
    }

    protected abstract fun getLayout(): Int

    protected abstract fun loadContent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(getLayout())
            setupToolbar(false)
            setupViews()
            setupComponents()
            doPostOnCreate(isReaderInitialized())
            loadContent()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun onResume() {
        super.onResume()
        doPostOnResume(isReaderInitialized())
    }

    /**
     * Makes the layout's toolbar the action bar; a layout without one gets a toolbar of its own
     * that is not shown.
     */
    protected open fun setupToolbar(shouldUpdate: Boolean) {
        if (!::mToolbar.isInitialized) {
            mToolbar = findViewById(R.id.ps_toolbar) ?: Toolbar(this)
            if (mToolbar.parent != null) {
                setSupportActionBar(mToolbar)
            }
        }
    }

    /** Finds the layout's views (after the toolbar, before doPostOnCreate). */
    protected open fun setupViews() {
    }

    /** Wires the screen's helpers once its views exist. */
    protected open fun setupComponents() {
    }

    /** The screen's content has loaded (through mContentLoadCallback). */
    protected open fun onContentLoaded() {
    }

    protected open fun doPostOnCreate(isInitialized: Boolean) {
    }

    protected open fun doPostOnResume(isInitialized: Boolean) {
    }

    protected fun isReaderInitialized(): Boolean = ReaderManagerInstance.getInstance()?.isInitialized == true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
