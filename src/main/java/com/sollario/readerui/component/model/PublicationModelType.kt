/*
 * Lists the string values a publication type can take, including the replica value that
 * PublicationModel uses by default.
 */
package com.sollario.readerui.component.model

object PublicationModelType {
    const val TYPE_KIOSK = "kiosk"
    const val TYPE_SINGLE = "single"
    const val TYPE_GROUP = "group"
    const val TYPE_APP = "app"
    const val TYPE_EDITION = "edition"
    const val TYPE_REPLICA = "replica"

    @Retention(AnnotationRetention.SOURCE)
    annotation class PublicationModelType
}
