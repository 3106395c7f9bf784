package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageGroup;

/**
 * A double page spread of an edition in the pager; the spread is shown from its left page.
 */
public class PSPdfDPSPageFragment extends PSPdfPageFragment {

    @Override
    protected BaseReaderPage pageToShow(PageGroup group) {
        if (group == null) return null;
        return group.hasLeft() ? group.getLeft() : group.getRight();
    }
}
