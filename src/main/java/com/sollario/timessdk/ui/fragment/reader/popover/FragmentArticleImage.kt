package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.timessdk.SdkManagerInstance

/**
 * One image of the article media gallery: the image file of the edition on the device, with its
 * caption and copyright below.
 */
open class FragmentArticleImage : FragmentImageAbstract<TemplateImage>() {
    protected var mEditionGuid: String? = null

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        mEditionGuid = args?.getString("arg_edition_id")
    }

    override fun loadContent() {
        val image = mContent ?: return
        mImageTitle?.text = image.imageCaption
        mImageDescription?.text = image.imageCopyright
        val path = SdkManagerInstance.getInstance()?.checkAsset(false, image.image, image.imageSmall, mEditionGuid) ?: image.image
        mImageView?.let { ReaderManagerInstance.getInstance().imageManager.loadImage(it, path, mImageOptions) }
        mProgressBar?.visibility = View.GONE
    }
}
