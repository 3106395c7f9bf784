/*
 * Keeps a list of recently added menu sections in a SharedPreferences file, with one string entry
 * per item keyed by its id and holding its name. The items are read lazily on first use, and each
 * addSection updates that in-memory list and rewrites the whole file.
 */
package com.selrator.content

import android.content.Context
import com.evrerel.view.menu.MenuItem
import com.evrerel.view.menu.RegularItem

/**
 * Manages saved list of sections
 */
class SharedPrefsSectionsRepository @JvmOverloads constructor(context: Context,
                                    var capacity: Int = 0,
                                    prefFile: String? = null) : RecentSectionsRepository {

    /**
     * The application context avoids holding an Activity for the repository's lifetime.
     */
    private val context = context.applicationContext
    private val prefFile = prefFile ?: "recent_sections"
    private val items by lazy { readItems(context) }

    private fun readItems(context: Context): MutableList<MenuItem> {
        return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE)
                .all
                .map { RegularItem(it.key, it.value.toString()) }
                .toMutableList()
    }

    private fun saveList(list: List<MenuItem>) {
        val editor = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit()
        // Clearing first removes entries that were evicted or moved since the last save.
        editor.clear()
        list.forEach { editor.putString(it.id, it.name.toString()) }
        editor.apply()
    }

    override fun addSection(section: MenuItem) {
        // A section already present is moved to the end instead of duplicated. Otherwise, with
        // capacity 3 and three items stored, the item at index 0 is dropped before appending; a
        // capacity of 0 or less means no limit.
        val index = items.indexOfFirst { it.id == section.id }
        if (index >= 0) {
            items.removeAt(index)
        } else if (capacity > 0 && items.size == capacity) {
            items.removeAt(0)
        }
        items.add(section)
        saveList(items)
    }

    override val sections: List<MenuItem>
        get() {
            return items
        }
}
