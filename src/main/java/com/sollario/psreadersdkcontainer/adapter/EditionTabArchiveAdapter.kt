/*
 * Builds the pager Fragment for each publication in the inherited contents list, choosing a group,
 * feed-edition or replica-edition fragment from the item's pubType. Each branch passes the
 * publication model and a Bundle with "args_use_grid" set to true. The two edition branches also
 * copy archiveDateAsEditionName. The three protected factory methods let subclasses supply their
 * own fragment subclasses. If creation throws, the error is printed and the base adapter's
 * makeFragment builds the page instead.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationGroup
import com.sollario.readerui.component.adapter.PublicationPagerAdapter

open class EditionTabArchiveAdapter(fragmentManager: FragmentManager) : PublicationPagerAdapter(fragmentManager) {

    /**
     * Copied into feed and replica edition fragments only when they are created, so changing it
     * affects only fragments made afterwards.
     */
    var archiveDateAsEditionName = false

    override fun makeFragment(position: Int): Fragment {
        try {
            // Inside this block "this" is the publication at position; an out-of-range position
            // throws into the catch below and falls back to the base fragment.
            with(contents[position]) {
                val publicationFragmentArgs = Bundle()
                publicationFragmentArgs.putBoolean("args_use_grid", true)
                // Matching ignores case, so "Kiosk" or "GROUP" selects the group fragment, and any
                // type not listed gets a replica edition fragment.
                return when (pubType.lowercase()) {
                    "kiosk", "group" -> {
                        val fragment = createFragmentForGroup()
                        fragment.setPublicationModel(this)
                        fragment.arguments = publicationFragmentArgs
                        fragment
                    }
                    "app", "edition" -> {
                        val fragment = createFragmentForFeedEdition()
                        fragment.setPublicationModel(this)
                        fragment.arguments = publicationFragmentArgs
                        fragment.archiveDateAsEditionName = archiveDateAsEditionName
                        fragment
                    }
                    else -> {
                        val fragment = createFragmentForReplicaEdition()
                        fragment.setPublicationModel(contents[position])
                        fragment.archiveDateAsEditionName = archiveDateAsEditionName
                        fragment.arguments = publicationFragmentArgs
                        fragment
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached only after fragment creation threw, because every branch above returns.
        return super.makeFragment(position)
    }

    /**
     * Override to customise how this adapter handles initialising Fragment for each Item in the Data
     */
    protected open fun createFragmentForReplicaEdition(): ReplicaEditionPublication {
        return ReplicaEditionPublication();
    }

    /**
     * Override to customise how this adapter handles initialising Fragment for each Item in the Data
     */
    protected open fun createFragmentForGroup(): ReplicaPublicationGroup {
        return ReplicaPublicationGroup();
    }

    /**
     * Override to customise how this adapter handles initialising Fragment for each Item in the Data
     */
    protected open fun createFragmentForFeedEdition(): FeedEditionPublication {
        return FeedEditionPublication()
    }
}
