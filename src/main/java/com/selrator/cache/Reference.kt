/*
 * Maps rows of the "Saved" table to source/target key pairs and back again. fromCursor reads
 * columns by name, and getContentValues writes the two key columns. The create statement makes the
 * pair the primary key, so each pair is stored only once.
 */
package com.selrator.cache

import android.content.ContentValues
import android.database.Cursor

class Reference(val from: String, val to: String) {
    companion object : Table<Reference> {
        val TableName = "Saved"
        val FromColumn = "fromKey"
        val ToColumn = "toKey"
        val IsRead = "isRead"
        val RowId = "rowid"

        val Columns = arrayOf(FromColumn, ToColumn)

        /**
         * Matching columns by name lets the cursor hold them in any order or include extra ones; a
         * missing or null key column throws IllegalArgumentException.
         */
        override fun fromCursor(cursor: Cursor): Reference {
            var fromVal: String? = null
            var toVal: String? = null
            (0..cursor.columnCount - 1).forEach { index ->
                val columnName = cursor.getColumnName(index)
                when (columnName) {
                    FromColumn -> fromVal = cursor.getString(index)
                    ToColumn -> toVal = cursor.getString(index)
                }
            }

            if (fromVal == null) {
                throw IllegalArgumentException("'from' value is null")
            }
            if (toVal == null) {
                throw IllegalArgumentException("'to' value is null")
            }

            return Reference(fromVal!!, toVal!!)
        }

        /**
         * trimMargin strips everything up to each "|"; the whitespace-only line left behind does
         * not affect the SQL.
         */
        override fun getCreateStatements() = listOf("""CREATE TABLE $TableName (
                    |   $FromColumn TEXT NOT NULL,
${"                "}
                    |   $ToColumn TEXT NOT NULL,
                    |   PRIMARY KEY ($FromColumn, $ToColumn)
                    )""".trimMargin())

        override fun getDropStatements() = listOf("DROP TABLE IF EXISTS $TableName")
    }

    /**
     * Fills the given ContentValues, or a new one sized for two values, with both keys and returns
     * it.
     */
    internal fun getContentValues(contentValues: ContentValues? = null) = (contentValues ?: ContentValues(2)).apply {
        put(FromColumn, from)
        put(ToColumn, to)
    }
}
