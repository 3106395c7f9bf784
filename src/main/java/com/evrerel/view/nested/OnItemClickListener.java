/*
 * Receives a tap on a NestedListView row: the list, the row's view and its adapter position.
 */
package com.evrerel.view.nested;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(NestedListView list, View view, int position);
}
