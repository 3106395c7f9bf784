package com.sollario.timessdk.ui.fragment.published

import selnevel.loading.skeleton.drawer.ISkeletonDrawer

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.ColourUtils

/**
 * Members are protected open so subclasses can swap views or update steps. Each update method
 * catches its own exceptions, so a failure in one step does not stop the others.
 */
open class PublishedEditionLoadingScreen : BaseFragment() {

    /**
     * Kept in a field so that removeListener can pass the same instance that setupComponents
     * registered.
     */
    protected open var mListener: IPublishedEditionListener? = null

    protected open var mWatermarkImage: AppCompatImageView? = null

    protected open var mCoverImage: AppCompatImageView? = null

    protected open var mHeaderImage: AppCompatImageView? = null

    protected open var mEditionName: AppCompatTextView? = null

    protected open var mEditionDate: AppCompatTextView? = null

    protected open var mDownloadLabel: AppCompatTextView? = null

    protected open var mProgressBar: ProgressBar? = null

    protected open var mCopyrightText: AppCompatTextView? = null

    protected open var mConfigModel: ConfigModel? = null

    /**
     * The only call made on it is stopLoading, in resetEdition.
     */
    protected open var mSkeletonContainer: ISkeletonDrawer? = null

    /**
     * Only resetEdition replaces it, and only with a ReaderEdition. It supplies the publication
     * name, and as a TemplateEdition it also supplies the fallback date and the logo lookup.
     */
    open var mEdition: ReaderEdition? = null

    /**
     * When it has a thumbnail, that thumbnail takes precedence over the edition image for the
     * cover.
     */
    open var mPullout:TemplatePullout? = null

    /**
     * Its publishedGUID keys the listener registration and removal. Its name, editionDate and
     * image also feed the displayed text and the cover.
     */
    open var mPublishedEdition:PublishedEdition? = null

    override fun getLayout(): Int = R.layout.fragment_published_loadingscreen

    /**
     * The listener is unregistered before the views are dropped, and any exception is reported
     * rather than thrown, so super.onDestroy always runs.
     */
    override fun onDestroy() {
        try {

            removeListener()

            mCoverImage = null
            mHeaderImage = null
            mEditionName = null
            mEditionDate = null
            mDownloadLabel = null

        }catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
        super.onDestroy()
    }

    /**
     * Does nothing unless both the listener and the guid are non-null. The guid is read at call
     * time, so removal matches the registration only if mPublishedEdition is the object that was
     * used in setupComponents.
     */
    protected open fun removeListener(){
        try {
            mListener?.let { listener ->
                this.mPublishedEdition?.publishedGUID?.let { guid ->
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.getDownloadsManager()?.removeListener(guid, listener)
                }
            }
        }catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Input that is null or not a ReaderEdition leaves mEdition unchanged, but the skeletons are
     * still stopped and the views still refreshed.
     */
    fun resetEdition(readerEdition: PageCollection?){
        try {

            when(readerEdition){
                is ReaderEdition -> {
                    this.mEdition = readerEdition
                }
            }

            // Each view is cast with as?, so stopLoading is called only on views that implement
            // ISkeletonDrawer; plain AppCompat views are skipped without error.
            val skeleton = mSkeletonContainer as? ISkeletonDrawer
            skeleton?.stopLoading()

            val mCoverImage = mCoverImage as? ISkeletonDrawer
            mCoverImage?.stopLoading()

            val mHeaderImage = mHeaderImage as? ISkeletonDrawer
            mHeaderImage?.stopLoading()

            val mEditionName = mEditionName as? ISkeletonDrawer
            mEditionName?.stopLoading()

            val mPublishedDate = mEditionDate as? ISkeletonDrawer
            mPublishedDate?.stopLoading()

            val mDownloadText = mDownloadLabel as? ISkeletonDrawer
            mDownloadText?.stopLoading()

            // All three update steps read mEdition, so they run after it is assigned. The header
            // looks up the logo from it as a TemplateEdition, the name uses its publicationName,
            // and the cover uses mPullout or mPublishedEdition.
            updateHeaderImage()
            updateEditionName()
            updateCoverImage()

        }catch (t:Throwable){
            // Unlike most methods here, failures in this method are only printed, not passed to
            // ReaderManager.reportError.
            t.printStackTrace()
        }
    }

    /**
     * Every view reference here is filled in by setupViews. If a view is missing, its block is
     * skipped through the null-safe calls.
     */
    override fun setupComponents() {
        super.setupComponents()

        try {

            SdkManagerInstance.getInstance()?.let { sdk ->

                //config
                sdk.configModel?.let { config ->

                    mConfigModel = config

                    // updateEditionName runs inside this block once mConfigModel has been set,
                    // because it reads that field. If styling or reader is null, it is not called
                    // here, and the name waits for resetEdition.
                    config.styling?.let { styling ->

                        styling.reader?.let { reader ->

                            updateEditionName()

                            reader.loadingScreen?.let { loadingScreenSettings ->

                                loadingScreenSettings.fontMap?.let { fontMap ->

                                    if(fontMap.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {

                                        fontMap[TemplateConsts.TemplateFonts.FONT_DESCRIPTION]?.let { font ->

                                            mCopyrightText?.let { copyrightText ->

                                                val color = ColourUtils.convertRgbToColour(font.color)
                                                // A converted value of 0 is skipped, so the text
                                                // keeps its layout colour; a colour that converts to
                                                // 0 can therefore never be applied.
                                                if (color != 0) {
                                                    copyrightText.setTextColor(color)
                                                }

                                                // Whatever getFont returns for a non-empty name
                                                // replaces the current typeface, including a null
                                                // result.
                                                if (!TextUtils.isEmpty(font.name)) {
                                                    copyrightText.typeface = SdkManagerInstance.getInstance()
                                                        ?.readerManager
                                                        ?.stylingManager
                                                        ?.getFont(font.name)
                                                }

                                                // The textSize setter takes scaled pixels, so a font
                                                // size of 12 becomes 12sp.
                                                if (font.size > 0) {
                                                    copyrightText.textSize = font.size.toFloat()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // copyright
                    config.app?.let { app ->

                        app.copyright?.let { copyright ->

                            if (this.resources.getBoolean(R.bool.flag_showEditionLoadingCopyright)) {

                                if(copyright.isNotEmpty()) {
                                    mCopyrightText?.text = copyright
                                }
                            }
                        }
                    }
                }
            }

            // The date line is chosen in this order: the custom edition name, then the formatted
            // editionDate string, then the TemplateEdition's epochPubDate. If none of them
            // applies, the text is left as it is.
            if(mPublishedEdition?.useCustomEditionName == true){

                mEditionDate?.text = mPublishedEdition?.name

            } else {

                if (mPublishedEdition?.editionDate?.isNotEmpty() == true) {

                    mEditionDate?.let { view ->

                        val displayDate =
                            SdkManagerInstance.getInstance()?.formatTimeStampToDate(mPublishedEdition?.editionDate)

                        view.text = displayDate

                    }

                } else if (mEdition is TemplateEdition) {

                    (mEdition as? TemplateEdition)?.epochPubDate?.let { date ->

                        mEditionDate?.let { view ->

                            val displayDate = SdkManagerInstance.getInstance()?.formatTimeStampToDate(date)
                            view.text = displayDate
                        }
                    }
                }
            }

            // The header is loaded here with whatever mEdition is at this point, and loaded again
            // in resetEdition once the edition content is known.
            updateHeaderImage()

            mWatermarkImage?.let { image ->

                var watermarkUrl: String? = null

                // A null or empty watermarkURL skips loading, leaving the image view unchanged.
                SdkManagerInstance.getInstance()?.configModel?.let { config ->
                    config.app?.let { app ->

                        app.watermarkURL?.let {
                            watermarkUrl = it
                        }
                    }
                }

                if(!TextUtils.isEmpty(watermarkUrl)) {

                    // The URL is stored under tag_imageUrl before loading, the same pattern used
                    // for the cover and header images.
                    image.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, watermarkUrl)
                    ReaderManagerInstance.getInstance()?.imageManager?.loadImage(image, watermarkUrl)
                }
            }

            // Only progress and first-stage completion change the screen. Failures, file lists and
            // second-stage completion are ignored here, so this screen does not react to a failed
            // download itself.
            mListener = object:IPublishedEditionListener{

                override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
                    // Stage values are used, not the overall current and total, so the bar
                    // restarts with each stage; for example, stageProgress 3 of stageTotal 10
                    // shows 3 out of a max of 10.
                    updateProgress(stageProgress, stageTotal)
                }

                override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                    //ignore
                }

                override fun failed(ex: ContentException?) {
                    //ignore
                }

                override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                    //ignore
                }

                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                    updateDownloadLabel()
                }
            }

            // Without a publishedGUID no listener is registered, and the bar and label never
            // receive updates.
            mListener?.let { listener ->
                this.mPublishedEdition?.publishedGUID?.let { guid ->
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.getDownloadsManager()?.addListener(guid, listener)
                }
            }

        }catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)

        root?.let {

            try {

                // The root background takes the styling manager's "reader_primary" colour.
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(it, "reader_primary")

                mWatermarkImage = root.findViewById(R.id.published_loading_watermark)
                mCoverImage = root.findViewById(R.id.published_loading_coverImage)
                mHeaderImage = root.findViewById(R.id.published_loading_headerImage)

                // The three text views take "reader_text_primary", with their current colour
                // passed as the fallback.
                mEditionName = root.findViewById<AppCompatTextView>(R.id.published_loading_editionName)?.also { textView ->
                    textView.setTextColor(ReaderManagerInstance.getInstance().stylingManager.getColor(
                        "reader_text_primary", textView.currentTextColor))
                }

                mEditionDate = root.findViewById<AppCompatTextView>(R.id.published_loading_editionDate)?.also {
                    it.setTextColor(ReaderManagerInstance.getInstance().stylingManager.getColor(
                        "reader_text_primary", it.currentTextColor))
                }

                mDownloadLabel = root.findViewById<AppCompatTextView>(R.id.published_loading_downloadLabel)?.also {
                    it.setTextColor(ReaderManagerInstance.getInstance().stylingManager.getColor(
                        "reader_text_primary", it.currentTextColor))
                }

                mProgressBar = root.findViewById(R.id.published_loading_progressBar)

                mProgressBar?.let { progressBar ->

                    val brandColor =
                        SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor?.let { color ->
                            if (color.isNotEmpty()) {
                                ColourUtils.convertRgbToColour(color)
                            } else null
                        }

                    // When the brand colour is missing or empty, 0 is passed as the
                    // default to getColor.
                    val progressColor = brandColor ?: 0
                    val defaultColor = ReaderManagerInstance.getInstance().stylingManager.getColor(
                        "progress_bar", progressColor
                    )

                    // A result of 0, such as when the brand colour is missing and 0 is the
                    // fallback, leaves the bar untinted. Only a LinearProgressIndicator gets the
                    // track and indicator colours; a plain ProgressBar is never tinted.
                    if (defaultColor != 0 && progressBar is LinearProgressIndicator) {
                        progressBar.trackColor =
                            ContextCompat.getColor(root.context,R.color.defaults_loadingScreens_track_color)
                        progressBar.setIndicatorColor(defaultColor)
                    }
                }

                mCopyrightText = root.findViewById(R.id.published_loading_copyright)

                SdkManagerInstance.getInstance()?.let { sdk ->

                    if (!sdk.shouldDownloadWhileReading()) {

                        // When the edition is not downloaded while reading, the label is switched
                        // to the opening text immediately, instead of waiting for
                        // firstStageComplete.
                        updateDownloadLabel()
                    }
                }

            }catch (t:Throwable){
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            }
        }
    }

    /**
     * Failures are only printed. An empty or null URL skips loading and keeps the current image.
     */
    protected open fun updateCoverImage(){
        try {

            mCoverImage?.let { image ->

                // pullout thumbnail first, edition image as fallback
                val url:String? = mPullout?.thumbnail?:mPublishedEdition?.image

                if (!TextUtils.isEmpty(url)) {
                    image.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url)
                    ReaderManagerInstance.getInstance()?.imageManager?.loadImage(image, url)
                }
            }

        }catch (t:Throwable){
            t.printStackTrace()
        }

    }

    /**
     * post runs the change on the view's UI thread, so listener callbacks can call this method
     * from any thread. getString needs the fragment attached, and the inner catch reports the
     * error if it is detached by the time the block runs.
     */
    protected open fun updateDownloadLabel(){

        try {
            mDownloadLabel?.post {
                try {
                    mDownloadLabel?.text = getString(R.string.published_loading_opening)
                }catch (t:Throwable){
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
                }
            }

        }catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * With useEditionNameLoadingScreen on, the name is the edition's publicationName, or else the
     * published edition's name; if both are null, the text is set to null. With the flag off or
     * the config missing, the default string resource is shown.
     */
    protected open fun updateEditionName(){
        try {

            //edition name
            var hadEditionName = false
            mConfigModel?.let { configModel ->
                configModel.styling?.let { styling ->
                    styling.reader?.let { reader ->
                        if (reader.useEditionNameLoadingScreen) {
                            hadEditionName = true

                            mEditionName?.text = mEdition?.publicationName?:mPublishedEdition?.name
                        }
                    }
                }
            }
            if(!hadEditionName){
                mEditionName?.text = getString(R.string.loading_screen_default_edition_name)
            }

        }catch (t:Throwable){
            t.printStackTrace()
        }
    }

    /**
     * getLogo receives null when mEdition is not a TemplateEdition. An empty result leaves the
     * header image as it is.
     */
    protected open fun updateHeaderImage(){
        try {

            mHeaderImage?.let { image ->

                // update header image
                val url = SdkManagerInstance.getInstance()?.getLogo(mEdition as? TemplateEdition)
                if (!TextUtils.isEmpty(url)) {
                    image.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url)
                    ReaderManagerInstance.getInstance()?.imageManager?.loadImage(image, url)
                }
            }

        }catch (t:Throwable){
            t.printStackTrace()
        }
    }

    /**
     * The update is posted to the UI thread, and mProgressBar is read again inside the block. For
     * example, current 4 and total 8 set max to 8 and then progress to 4.
     */
    protected open fun updateProgress(current:Int, total:Int){
        try {
            mProgressBar?.let{ progressBar ->
                progressBar.post {
                    // max first, so the progress is not clamped to the previous max
                    mProgressBar?.max = total
                    mProgressBar?.progress = current
                }
            }
        }catch (t:Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }
}
