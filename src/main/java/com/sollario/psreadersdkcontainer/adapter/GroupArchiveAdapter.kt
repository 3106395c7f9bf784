/*
 * Archive adapter for group items that keeps the replica edition archive behaviour but shows the
 * publication name as both title and subtitle, uses the group publication item layout for every
 * view type, and reports font weight 0 for every position.
 */
package com.sollario.psreadersdkcontainer.adapter

import android.view.View

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

open class GroupArchiveAdapter(
    archiveLayout: Int = R.layout.ps_item_archive,
    archiveLoadingLayout: Int = R.layout.ps_item_archive,
    archiveZeroLayout: Int = 0,
    archiveZeroLoadingLayout: Int = 0,
    clickListener: View.OnClickListener,
    blockedClickListener: View.OnClickListener
) :
    ReplicaEditionArchiveAdapter(
        archiveLayout,
        archiveLoadingLayout,
        archiveZeroLayout,
        archiveZeroLoadingLayout,
        clickListener,
        blockedClickListener
    ) {

    override fun getTitle(content: ReaderEdition?): String? {
        // When content or its publicationName is null, the parent's title is used instead.
        return content?.publicationName ?: return super.getTitle(content)
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        // Same publication name as the title, with the parent's subtitle as fallback.
        return content?.publicationName ?: return super.getSubTitle(content)
    }

    override fun getFontWeightForPosition(position: Int): Int {
        return 0
    }

    override fun getLayout(viewType: Int): Int {
        return R.layout.ps_item_group_publication;
    }
}
