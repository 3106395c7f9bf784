package com.sollario.configlib.model

/**
 * Styling of the app's screens; built by the default style builder, not read from the config.
 */
class AppStyle {
    var reader: ReaderSettings? = null
}
