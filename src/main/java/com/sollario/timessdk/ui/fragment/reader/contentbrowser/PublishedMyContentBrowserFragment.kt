package com.sollario.timessdk.ui.fragment.reader.contentbrowser

/**
 * "My content" of the published editions' reader.
 */
open class PublishedMyContentBrowserFragment : MyContentBrowserFragment()
