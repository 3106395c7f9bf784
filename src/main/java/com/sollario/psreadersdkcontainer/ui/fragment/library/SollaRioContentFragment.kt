/*
 * Abstract base fragment that shows editions in a RecyclerView grid with an empty-state panel, and
 * leaves the adapter, content loading, refresh and click handling to subclasses. setupViews finds
 * the recycler and the empty-state views. setupComponents creates one action listener, registers
 * it with the SDK action manager, and attaches the adapter, grid layout and spacing decoration.
 * Each post-resume enables that listener, calls loadContent, restyles the empty state and applies
 * the background colour; onPause disables the listener and onDestroy removes it. updateNoContent
 * shows the empty panel only when the adapter holds zero items, and most steps catch and print any
 * Throwable.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.DeviceUtils

abstract class SollaRioContentFragment : BaseFragment() {

    protected open var mRecyclerView: RecyclerView? = null
    /**
     * Editions are keyed by edition GUID, and addContent writes here, so adding an edition whose
     * GUID is already present replaces the earlier entry.
     */
    protected open var mEditions: HashMap<String, PageCollection> = hashMapOf()
    protected open var mLayoutManager: RecyclerView.LayoutManager? = null
    protected open var mNoContentView: View? = null
    protected open var mNoContentTitle: TextView? = null
    protected open var mNoContentLabel: TextView? = null
    protected open var mNoContentIcon: ImageView? = null

    /**
     * Created once in setupComponents and then reused; the same instance is passed to add, enable,
     * disable and remove so that each call refers to one registration.
     */
    protected open var mActionListener: IActionListener? = null

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)

        try {
            // Re-enables the observer that onPause disabled; registration itself happened once in
            // setupComponents.
            SdkManagerInstance.getInstance()?.readerManager?.let { mgr ->
                mgr.actionManager?.enableObserver(mActionListener)
            }

            // isInitialized is not checked, so content is reloaded on every post-resume, not only
            // the first.
            this.loadContent()

            /**
             * No Content
             */
            setupNoContentView()

            applyColourScheme()
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }

    }

    override fun onDestroy() {
        try {
            SdkManagerInstance.getInstance()?.readerManager?.let { mgr ->
                mgr.actionManager?.removeObserver(mActionListener)
            }
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onPause() {
        // Only disables the listener without unregistering it, so the next doOnPostResume can
        // enable the same instance again.
        SdkManagerInstance.getInstance()?.readerManager?.let { mgr ->
            mgr.actionManager?.disableObserver(mActionListener)
        }
        super.onPause()
    }

    // The base implementation handles no actions; subclasses override to react to them
    protected open fun actionHandler(action: Action?): Boolean {
        action?.name
        return false
    }

    abstract fun itemClicked(viewClicked: View?)

    abstract fun setupAdapter(): RecyclerView.Adapter<*>?

    protected open fun setupLayoutManager(): RecyclerView.LayoutManager? {
        try{
            val ctx = context
            // The starting value of 3 is always overwritten below: portrait gives 2 on a phone and
            // 3 otherwise, and any other orientation gives 3 on a phone and 4 otherwise.
            var columnCount: Int = 3

            // Column count depends on orientation and whether the device is a phone
            when(resources.configuration.orientation){
                ORIENTATION_PORTRAIT -> {
                    columnCount =  if(DeviceUtils.isPhone(context)){ 2 } else { 3 }
                }
                else -> {
                    columnCount =  if(DeviceUtils.isPhone(context)){ 3 } else { 4 }
                }
            }

            // The manager is stored in mLayoutManager as well as returned; if an exception is
            // thrown, null is returned and mLayoutManager keeps its earlier value.
            mLayoutManager = GridLayoutManager(ctx, columnCount)

            return mLayoutManager
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }

        return null
    }

    protected open fun addContent(edition: PageCollection){
        try {
            mEditions[edition.getEditionGuid()] = edition
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }
    }

    abstract fun loadContent()

    protected open fun setupNoContentView(){
        try {

            // Each styling step is posted to its own view's queue so it runs later on the UI
            // thread. The title and label take their text colour from the SDK reader manager, and
            // the icon tint comes from ReaderManagerInstance with Color.BLACK as the third
            // argument.
            mNoContentTitle?.post {

                SdkManagerInstance.getInstance()?.readerManager?.let { mgr ->
                    mgr.stylingManager?.let { manager ->
                        manager.applyTextColor(mNoContentTitle, "reader_text_primary")
                    }
                }
            }

            mNoContentLabel?.post {
                SdkManagerInstance.getInstance()?.readerManager?.let { mgr ->
                    mgr.stylingManager?.let { manager ->
                        manager.applyTextColor(mNoContentLabel, "reader_text_primary")
                    }
                }
            }

            mNoContentIcon?.post {
                ReaderManagerInstance.getInstance().stylingManager?.let { manager ->
                    manager.applyImageTint(mNoContentIcon, "reader_icon_primary", Color.BLACK)
                }
            }


        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }
    }

    fun updateNoContent() {
        // The check is posted so it runs on the UI thread after pending work. The panel becomes
        // visible only when an adapter exists and reports zero items, so a null adapter hides it
        // just as a non-empty one does.
        mRecyclerView?.post {
            try {
                when {
                    mRecyclerView?.adapter != null && mRecyclerView?.adapter?.getItemCount() == 0 -> {
                        mNoContentView?.setVisibility(View.VISIBLE)
                        setupNoContentView()
                    }
                    else -> {
                        mNoContentView?.setVisibility(View.GONE)
                    }
                }
            }
            catch(ex: Throwable){
                ex.printStackTrace()
            }
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            if (isAdded) {

                // The null check stops repeated setupComponents calls from creating and
                // registering a second listener.
                if (mActionListener == null) {
                    mActionListener = IActionListener { action ->
                        actionHandler(action)
                    }

                    SdkManagerInstance.getInstance()?.readerManager?.let { mgr ->
                        mgr.actionManager?.addObserver(mActionListener)
                    }
                }

                mRecyclerView?.adapter = setupAdapter()
                mRecyclerView?.layoutManager = setupLayoutManager()

                mRecyclerView?.let { rv ->
                    if (rv.getItemDecorationCount() == 0 && rv.context != null) {
                        rv.context.resources?.let { res ->
                            res.getDimensionPixelSize(R.dimen.padding_large).let { offset ->
                                val itemDecoration: ItemOffsetDecoration =
                                    ItemOffsetDecoration(offset, offset, true)
                                mRecyclerView?.addItemDecoration(itemDecoration)
                            }
                        }
                    }
                }

                setupLayoutManager()
            }
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }
    }

    abstract fun updateContent()

    override fun setupViews(root: View?) {
        super.setupViews(root)

        try {
            if (root != null) {
                // Initialize views
                mRecyclerView = root.findViewById(R.id.sollaRio_contentRecycler)
                mNoContentView = root.findViewById(R.id.sollaRio_noContentAvailable)
                // The title, label and icon are looked up only inside the no-content container; if
                // that container is missing, they keep their previous values and no styling is
                // applied here.
                mNoContentView?.let { noContentView ->
                    mNoContentTitle = noContentView.findViewById(R.id.sollaRio_noContentAvailable_title)
                    mNoContentLabel = noContentView.findViewById(R.id.sollaRio_noContentAvailable_label)
                    mNoContentIcon = noContentView.findViewById(R.id.sollaRio_noContentAvailable_icon)

                    setupNoContentView()
                }
            }
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }
    }

    protected open fun applyColourScheme(){
        try{
            // The background is posted to the root view's queue, and applyBackgroundColor receives
            // the "reader_primary" key together with the ps_background_fragment_todaysPaper colour
            // resolved from the SDK application context.
            mRootView?.post {
                ReaderManagerInstance.getInstance().stylingManager?.let { manager ->
                    manager.applyBackgroundColor(mRootView, "reader_primary", ContextCompat.getColor(ReaderManagerInstance.getInstance().applicationContext, R.color.ps_background_fragment_todaysPaper))
                }
            }
        }
        catch(ex: Throwable){
            ex.printStackTrace()
        }
    }


}
