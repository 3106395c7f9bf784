package com.selrator.cache

import android.database.Cursor

/**
 * A table of the content database: how to create and drop it and how to read one row.
 */
interface Table<T> {

    fun fromCursor(cursor: Cursor): T

    fun getCreateStatements(): List<String>

    fun getDropStatements(): List<String>
}
