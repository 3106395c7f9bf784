package com.evrerel.view.menu

/** An entry of the sections menu: its id (the section path), its name, and the entries under it. */
open class MenuItem @JvmOverloads constructor(
    val id: String,
    val name: CharSequence,
    val children: List<MenuItem> = emptyList()
)

/** A menu entry without entries under it. */
class RegularItem(id: String, name: CharSequence) : MenuItem(id, name)

interface SectionClickListener {
    fun onSectionClick(item: MenuItem, position: Int)
}
