package com.sollario.timessdk.ui.fragment.reader.contentbrowser

/**
 * The editions browser of the published editions' reader (the published editions are handed to
 * it by the screen, setPages).
 */
open class PublishedEditionsBrowserFragment : EditionsBrowserFragment()
