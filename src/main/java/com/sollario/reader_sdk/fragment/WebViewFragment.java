package com.sollario.reader_sdk.fragment;

import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment;

/**
 * A link opened from the reader's toolbars or menu: the page of the argument "url" in the
 * reader's web view.
 */
public class WebViewFragment extends PopupWebViewFragment {
}
