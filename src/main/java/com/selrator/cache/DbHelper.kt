/*
 * Creates the Content and Reference tables when the database is first made. On an upgrade it drops
 * both and rebuilds them, so every cached row is lost.
 */
package com.selrator.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the content database with its tables; a new version drops and recreates them.
 */
class DbHelper(context: Context, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version) {

    private val tables: List<Table<*>> = listOf(CacheEntry, Reference)

    override fun onCreate(db: SQLiteDatabase) {
        tables.forEach { table -> table.getCreateStatements().forEach { db.execSQL(it) } }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Dropping first keeps CREATE TABLE from failing on tables that already exist.
        tables.forEach { table -> table.getDropStatements().forEach { db.execSQL(it) } }
        onCreate(db)
    }
}
