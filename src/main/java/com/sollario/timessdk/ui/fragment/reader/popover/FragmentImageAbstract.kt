package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.TouchImageView
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * Fragment used to preview images and text within a
 * dialog popover
 *
 * <BR/><BR/>
 */
abstract class FragmentImageAbstract<T> : BaseFragment(),ITrackableFragment {

    //////////////////////////////////////////////////////
    // Protected Properties
    //////////////////////////////////////////////////////
    protected open var mImageOptions: ImageOptions? = null
    protected open var mProgressBar: ProgressBar? = null
    protected open var mImageDetails: View? = null
    protected open var mImageTitle: AppCompatTextView? = null
    protected open var mImageDescription: AppCompatTextView? = null
    protected open var mImageView: TouchImageView? = null
    protected var mContent: T? = null

    //////////////////////////////////////////////////////
    // Abstract Methods
    //////////////////////////////////////////////////////


    /**
     * Loads Content
     */
    abstract fun loadContent()

    //////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////// */
    /**
     * @inheritDoc
     */
    override fun createPageViewedAction(): Action {
        val action = Action(Action.ActionName.PAGE_VIEWED, this.javaClass.simpleName)
        // mContent is null when no content argument was supplied; the action is still sent, with a
        // null CONTENT param.
        action.addParam(Action.ActionParam.CONTENT, mContent)
        return action
    }


    /* *********************************************************************************************
    * BaseFragment - LifeCycle Methods
    ********************************************************************************************* */

    /**
     * @inheritDoc
     */
    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        // Runs on every post-resume, so coming back to the popover counts as another page view.
        onPageViewed()
    }


    /**
     * @inheritDoc
     */
    override fun getLayout(): Int {
        return R.layout.fragment_image
    }

    /**
     * @inheritDoc
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the image view along with the view hierarchy, so the fragment does not hold the
        // destroyed view while detached.
        mImageView = null
    }


    /**
     * @inheritDoc
     */
    override fun onPageViewed() {
        try {
            ReaderManagerInstance.getInstance().getActionManager().notify(createPageViewedAction())
            Log.d(this.javaClass.simpleName,"onPageViewed: "+ mContent?.toString() )
            // FirebaseCrashlytics.getInstance() needs an initialised FirebaseApp, so the
            // breadcrumb is logged only when at least one app exists.
            val apps = FirebaseApp.getApps(ReaderManagerInstance.getInstance().getApplicationContext())
            if (apps.isNotEmpty()) {
                FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName+".onPageViewed: ")
            }
        } catch (e: Exception) {
            // Tracking failures are reported and swallowed, so recording a page view never crashes
            // the popover.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * @inheritDoc
     */
    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        try {
            // Any Throwable from a subclass's loadContent() is reported instead of propagating out
            // of onViewCreated.
            loadContent()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Not Visible Handler
     */
    override fun pageNotVisible() {

    }


    /**
     * @inheritDoc
     */
    override fun setupArguments(args: Bundle?) {
        if(args != null) {
            try {
                //Setup Content Parcelable
                @Suppress("UNCHECKED_CAST")
                (args.getParcelable<Parcelable>("arg_content") as? T)?.apply {
                    // T is erased at runtime, so the as? T cast cannot reject a parcelable of the
                    // wrong type; a mismatch only fails later where mContent is used. A missing or
                    // null argument leaves mContent unchanged.
                    mContent = this
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
            }
        }
    }


    /**
     * @inheritDoc
     */
    override fun setupViews(root: View) {
        super.setupViews(root)

        try {
            //Setup Object ImageOptions
            mImageOptions = ImageOptions().apply {
                placeholderResource = com.sollario.reader_sdk.R.drawable.pagebrowser_placeholder
                fallbackResource = com.sollario.reader_sdk.R.drawable.pagebrowser_fallback
                errorResource = com.sollario.reader_sdk.R.drawable.pagebrowser_fallback
                // Each chained lookup yields null when the SDK instance or one of its managers is
                // missing, so these drawables may be null.
                placeholder = SdkManagerInstance.getInstance()?.readerManager?.getImageManager()?.getPlaceholderDrawable()
                fallback = SdkManagerInstance.getInstance()?.readerManager?.getImageManager()?.getFallbackDrawable()
                error = SdkManagerInstance.getInstance()?.readerManager?.getImageManager()?.getErrorDrawable()
                placeholderUrl = SdkManagerInstance.getInstance()?.readerManager?.getConfigManager()?.getPageBrowserPlaceholderImage()
                errorScaleType = ImageView.ScaleType.FIT_CENTER
                placeholderScaleType = ImageView.ScaleType.FIT_CENTER
                loadedScaleType = ImageView.ScaleType.FIT_CENTER
                checkForDownloaded = true
            }
            //Setup TouchImageView, Parent View, Progress Bars
            mImageView = root.findViewById(R.id.layout_imageview)
            mImageDetails = root.findViewById(R.id.image_details)
            // Title and description are looked up inside image_details; if that view is absent,
            // both stay null.
            mImageDetails?.apply {
                mImageTitle = this.findViewById(R.id.image_title)
                mImageTitle?.setTextColor(Color.WHITE)
                mImageDescription = this.findViewById(R.id.image_description)
                mImageDescription?.setTextColor(Color.WHITE)
            }
            mProgressBar = root.findViewById(R.id.progress_bar)
        } catch (e: Throwable) {
            // A failure part way through leaves the views after it null, so subclasses must
            // null-check them.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

}
