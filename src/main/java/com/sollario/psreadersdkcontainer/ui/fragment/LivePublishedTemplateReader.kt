package com.sollario.psreadersdkcontainer.ui.fragment

import com.sollario.timessdk.ui.fragment.reader.TemplateReader

/**
 * The reader of a downloaded published (template) edition opened from the library.
 */
open class LivePublishedTemplateReader : TemplateReader()
