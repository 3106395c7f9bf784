/* Stand-in for the Expandable RecyclerView library's group click listener: toggles the group at a flat position. */
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    boolean onGroupClick(int flatPos);
}
