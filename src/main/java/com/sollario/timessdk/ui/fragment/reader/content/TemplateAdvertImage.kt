/*
 * Shows an advert image on a reader page and opens the advert's link in a web view when the image
 * is tapped. setupViews finds the image and details views, and setupComponents attaches the click
 * handler. loadTemplate picks the first advert's config for the current orientation and loads an
 * image URL built from its "s3" remote config. If that load fails, it retries with the
 * published-edition content whose hash equals the config's contentUrl. The link reaches
 * handleClickedImage only through a view tag that loadTemplate sets, so taps do nothing until it
 * has run.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

open class TemplateAdvertImage : TemplatePageFragment() {
    protected open var mImageView: ImageView? = null;
    protected open var mImageUrl: String? = null;
    protected open var mImageDetails: View? = null;

    override fun decrypt(): Boolean= false

    override fun getLayout(): Int = R.layout.fragment_image

    override fun setupViews(root: View?) {
        super.setupViews(root);

        try{
            mImageView = root?.findViewById(R.id.layout_imageview);
            mImageDetails = root?.findViewById(R.id.image_details);
            // The details view starts hidden, and nothing in this class shows it again.
            mImageDetails?.visibility = View.GONE;
        }
        catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    override fun setupComponents() {
        super.setupComponents();

        try {
            // No listener is attached if setupViews did not find the image view.
            mImageView?.setOnClickListener { view ->
                handleClickedImage(view)
            };

        }
        catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    protected open fun handleClickedImage(view: View?) {
        try {
            // A missing tag, or one that is not a String, gives null, and the tap is ignored.
            val metaItem = view?.getTag(com.sollario.reader_sdk.R.id.tag_metaItem) as? String
            if(!metaItem.isNullOrEmpty()){
                val action = Action();
                action.name = Action.ActionName.OPEN_CUSTOM_VIEW;
                // Default parameters are added first, then the custom view and URI parameters are
                // set on top of them.
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action);
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "webview");
                action.addParam(Action.ActionParam.URI, if(metaItem.startsWith("http")) metaItem else "https://$metaItem");
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action);
            }
        }
        catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t));
        }
    }

    override fun loadTemplate() {
        mImageView?.let{
            // Configuration orientation 1 is portrait. Any other value, including undefined, picks
            // the "landscape" entry.
            val orientation = if(context?.resources?.configuration?.orientation == 1) "portrait" else "landscape"
            // Only the first advert is used. If there are no adverts, there is no config and
            // nothing loads.
            val config = mTemplatePage?.adverts?.getOrNull(0)?.orientation?.get(orientation)
            // A config with an empty contentUrl is skipped entirely, because the fallback load
            // below needs it.
            if(config != null && !TextUtils.isEmpty(config.contentUrl)) {

                val remoteConfig = config.remoteConfigs?.get("s3")
                val imageUrl = remoteConfig?.let {
                    "https://${remoteConfig.maskedDomain}/${remoteConfig.key}"
                } ?: ""

                val options = ImageOptions();
                options.placeholder = ReaderManagerInstance.getInstance().imageManager.placeholderDrawable;
                // Both tags are set before loading. The click handler later reads the metaItem
                // tag.
                mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl);
                mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_metaItem, config.url);
                ReaderManagerInstance.getInstance().imageManager.loadImage(mImageView, imageUrl, options, object : IContentManager.IContentListener<ByteContent?>{
                    override fun deliverContent(item: ByteContent?) {
                        Log.d("TemplateAdvertImage", "deliverContent: ")
                        // The progress bar is hidden only once a load finishes. After a first
                        // failure, it stays visible until the fallback completes.
                        hideProgressBar()
                    }

                    override fun failed(exception: ContentException) {
                        Log.e("TemplateAdvertImage", "failed: ", exception)

                        try{
                            // The placeholder is posted to the view, so it is applied on the
                            // view's message queue while the fallback load starts.
                            mImageView?.post{
                                mImageView?.setImageDrawable(ReaderManagerInstance.getInstance().imageManager.placeholderDrawable)
                            }

                            // If the edition has no content with a matching hash, url is null.
                            val url = SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditionsContentModel(mEditionGuid)?.firstOrNull {it.hash == config.contentUrl }?.url

                            mImageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, url);
                            ReaderManagerInstance.getInstance().imageManager.loadImage(mImageView, url, options, object : IContentManager.IContentListener<ByteContent?>{
                                override fun deliverContent(item: ByteContent?) {
                                    Log.d("TemplateAdvertImage", "deliverContent: ")
                                    hideProgressBar()
                                }

                                override fun failed(exception: ContentException) {
                                    Log.e("TemplateAdvertImage", "failed: ", exception)
                                    // Hiding the progress bar on both outcomes keeps it from
                                    // staying on screen after the final attempt.
                                    hideProgressBar()
                                }
                            })
                        }
                        catch (t: Throwable){
                            // errors in the fallback load are ignored
                        }
                    }

                })
            }
        }
    }

}
