/*
 * Holds article endpoint URLs, with articleRequestUrl kept deprecated beside articleUrl.
 */
package com.selrator.config

class Articles {
    @Deprecated("Key name correction. Define and use 'articleUrl' key instead.")
    var articleRequestUrl: String? = null
        private set
    var articleUrl: String? = null
        private set
    var fusionArticleUrl: String? = null
        private set
}
