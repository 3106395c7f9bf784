package com.lorvalor.android.wapocontent

/** Priority of a load: its group first (foreground before background), then the older request first. */
data class Priority(val group: Group, val timestamp: Long) : Comparable<Priority> {

    enum class Group {
        FOREGROUND,
        BACKGROUND
    }

    override fun compareTo(other: Priority): Int {
        val byGroup = group.ordinal.compareTo(other.group.ordinal)
        return if (byGroup != 0) byGroup else timestamp.compareTo(other.timestamp)
    }
}
