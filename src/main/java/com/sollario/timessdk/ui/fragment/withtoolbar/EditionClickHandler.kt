package com.sollario.timessdk.ui.fragment.withtoolbar

import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment

/**
 * An edition (or one of its pullouts) tapped in the editions browser is loaded in the reader.
 */
class EditionClickHandler(private val fragment: EditionsWithToolbarFragment) : EditionsBrowserFragment.EditionBrowserClickHandler {
    override fun clickedEdition(edition: IBrowsable?, pullout: TemplatePullout?) {
        fragment.loadEdition(edition, pullout)
    }
}
