package com.sollario.timessdk.ui.activity

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.withtoolbar.PublishedEditionsWithToolbarFragment

/**
 * The activity that reads a published (template) edition: the published editions' toolbar
 * screen for the intent's edition. That screen loads its editions into the class manager's
 * popups class, so the reader the opener names in the content options (a template reader when
 * it names none) is set there first.
 */
open class PublishedEditionReaderActivity : PSReaderContainerActivity() {

    override fun readerFragmentClass(options: ContentOptions?): Class<*> {
        ReaderManagerInstance.getInstance().classManager.popupsClass = options?.fragmentClass ?: TemplateReader::class.java
        return PublishedEditionsWithToolbarFragment::class.java
    }
}
