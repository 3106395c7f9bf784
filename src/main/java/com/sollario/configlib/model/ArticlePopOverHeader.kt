/*
 * A header's template actions; the list and its entries may be null.
 */
package com.sollario.configlib.model

data class ArticlePopOverHeader(val actions: List<TemplateAction?>? = null)
