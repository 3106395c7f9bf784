package com.sollario.reader_sdk.fragment.simple;

import com.sollario.reader_sdk.fragment.WebViewFragment;

/**
 * A PDF link opened from the reader (argument "url"): shown by the web view, which hands the
 * document to the system's viewer.
 */
public class PdfFragment extends WebViewFragment {
}
