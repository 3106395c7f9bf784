package com.sollario.reader_sdk.fragment.page.edition.pdf;

/**
 * The back cover of an edition in the pager: shown alone, on the left.
 */
public class PSPdfRearCoverFragment extends PSPdfPageFragment {
}
