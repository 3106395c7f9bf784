package com.sollario.timessdk.ui.activity

import android.os.Bundle
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.db.Converters
import com.sollario.timessdk.ui.fragment.reader.TemplateReader

/**
 * The activity that opens a bookmarked template page: the template reader of the edition passed
 * through the courier, at the page of the extra "currentpageid".
 */
open class BookmarkedEditionReaderActivity : PSReaderContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!intent.hasExtra("content_options")) {
            val options = ContentOptions()
            options.pageType = "template"
            options.fragmentClass = TemplateReader::class.java
            intent.putExtra("content_options", Converters.fromContentOptionsToString(options))
        }
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is TemplateReader) fragment.mPostLoadArticleId = intent.getStringExtra("currentpageid")
        }
        super.onCreate(savedInstanceState)
    }
}
