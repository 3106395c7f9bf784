package com.selrator.content

import com.evrerel.view.menu.MenuItem

/**
 * The sections opened last from the menu.
 */
interface RecentSectionsRepository {

    fun addSection(section: MenuItem)

    val sections: List<MenuItem>
}
