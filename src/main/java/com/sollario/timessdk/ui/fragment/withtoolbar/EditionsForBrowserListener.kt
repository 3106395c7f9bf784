package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners.SimpleResult
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.util.ListEditionsListener

/**
 * Hands the editions listed for the browser on to it (none when the list failed).
 */
class EditionsForBrowserListener(private val listener: SimpleResult<List<IBrowsable?>?>) : ListEditionsListener {
    override fun editionsObtained(templateEditions: List<TemplateEdition>?) {
        listener.result(templateEditions)
    }

    override fun failed(ex: ContentException?) {
        listener.result(null)
    }
}
