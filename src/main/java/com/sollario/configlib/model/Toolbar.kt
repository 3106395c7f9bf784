package com.sollario.configlib.model

/**
 * A header or footer set: one ToolbarConfig per page kind (article, page, advert, pdf, ...) plus
 * the settings shared by them. The parser stores the left item padding as padding and the day
 * alternatives as alternativeHeader; readers use leftItemPadding and alternative.
 */
data class Toolbar(
    var article: ToolbarConfig? = null,
    var backgroundColor: String? = null,
    var bookmarkArticle: ToolbarConfig? = null,
    var buttonColor: String? = null,
    var highlightColor: String? = null,
    var items: List<ToolbarItem?>? = null,
    var keylineBottom: Keyline? = null,
    var padding: Padding? = null,
    var pageScaledPadding: Padding? = null,
    var page: ToolbarConfig? = null,
    var advert: ToolbarConfig? = null,
    var replicaArticle: ToolbarConfig? = null,
    var replicaPage: ToolbarConfig? = null,
    var rightItemPadding: Padding? = null,
    var roundedCorners: MutableList<Any?>? = null,
    var shadowOpacity: Double? = null,
    var shadowRadius: Int? = null,
    var alternativeHeader: Alternative? = null,
    var popOverHeader: ArticlePopOverHeader? = null,
    var footerColor: String? = null,
    var headerLogo: String? = null,
    var homeHeight: String? = null,
    var keylineTop: Keyline? = null,
    var naturalHeight: String? = null,
    var readerHeader: ArticlePopOverHeader? = null,
    var middleItemPadding: Padding? = null,
    var pdf: ToolbarConfig? = null,
    var showBackIcon: Boolean? = null,
    var puzzleArticle: ToolbarConfig? = null
) {
    val leftItemPadding: Padding?
        get() = padding

    val alternative: Alternative?
        get() = alternativeHeader
}
