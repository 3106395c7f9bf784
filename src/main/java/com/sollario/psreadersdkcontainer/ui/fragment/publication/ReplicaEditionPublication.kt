/*
 * Hosts one publication by creating a ReplicaPublicationFragment and copying
 * archiveDateAsEditionName into it.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.SinglePublicationFragment

open class ReplicaEditionPublication : SinglePublicationFragment() {

    /**
     * Read only when the child fragment is created, so later changes do not reach it.
     */
    var archiveDateAsEditionName = false
    override fun createPublicationFragment(): BasePublicationFragment {
       return ReplicaPublicationFragment().apply {
           archiveDateAsEditionName = this@ReplicaEditionPublication.archiveDateAsEditionName
       }
    }
}
