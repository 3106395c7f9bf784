/*
 * Base for building share text. Default body and subject templates are loaded from string
 * resources when the object is constructed. Subclasses turn a template into final text in
 * setShareText and choose a body per SharedTypes. replacePlaceholders fills the triple-brace
 * tokens.
 */
package com.sollario.timessdk.util

import android.content.Context
import com.sollario.timessdk.R

abstract class ShareTemplate(val context: Context) {
    protected var readerMsgDefault = context.getString(R.string.ps_defaults_sharing_reader_body)
    protected var readerArticleMsgDefault = context.getString(R.string.ps_defaults_sharing_reader_article_body)
    protected var readerSubjectDefault = context.getString(R.string.ps_defaults_sharing_reader_subject)
    protected var msgDefault = context.getString(R.string.ps_defaults_sharing_article_body)
    /**
     * The default subject is just the headline token.
     */
    protected var subjectDefault = "{{{HEADLINE}}}"

    abstract fun setShareText(msg: String): String

    abstract fun createMessage(sharedType: SharedTypes): String

    open fun createSubject(sharedType: SharedTypes): String {
        // sharedType is ignored here, so every share type gets the reader subject unless a
        // subclass overrides this.
        return setShareText(readerSubjectDefault)
    }

    open fun replacePlaceholders(
        msg: String,
        appname: String,
        publicationName: String = "",
        subscribeUrl: String = "",
        storeLink: String = "",
        headline: String = "",
        shareLink: String = "",
        publishedName: String = "",
        editionName: String = "",
        pageNum: String = ""
    ): String {
        // Each replace covers all occurrences, and any argument left at its default removes its
        // token. Later replaces also scan values inserted earlier: a headline containing
        // "{{{SHARE_LINK}}}" ends up holding the link. ARCHIVE_NAME is filled from publishedName.
        return msg.replace("{{{APP_NAME}}}", appname)
            .replace("{{{PUBLICATION_NAME}}}", publicationName)
            .replace("{{{SUBSCRIBE_URL}}}", subscribeUrl)
            .replace("{{{APP_STORE_PLAY_STORE_LINK}}}", storeLink)
            .replace("{{{HEADLINE}}}", headline)
            .replace("{{{SHARE_LINK}}}", shareLink)
            .replace("{{{ARCHIVE_NAME}}}", publishedName)
            .replace("{{{EDITION_NAME}}}", editionName)
            .replace("{{{PAGE_NUM}}}", pageNum)
    }
}
