/*
 * Holds a read article URL, an optional date and a mutable read time.
 */
package com.lorvalor.android.wapocontent

import java.util.Date

data class ReadIndicatorDataHolder(val readArticleUrl: String, val date: Date?, var readDate: Long)
