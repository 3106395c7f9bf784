package com.sollario.reader_sdk.fragment.page.edition.pdf;

/**
 * The front cover of an edition in the pager: shown alone, on the right.
 */
public class PSPdfCoverFragment extends PSPdfPageFragment {
}
