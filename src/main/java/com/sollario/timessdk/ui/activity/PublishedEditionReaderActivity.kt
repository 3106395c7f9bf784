package com.sollario.timessdk.ui.activity

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity

/**
 * The activity that reads a published (template) edition: the reader fragment of the intent's
 * content options, for its edition.
 */
open class PublishedEditionReaderActivity : PSReaderContainerActivity()
