/*
 * Contract for every front-page smart cell: a priority the manager compares, plus the view holder
 * creation and binding that the adapter delegates to the cell.
 */
package com.ixrovex.universalnews.smartcell;

import android.view.ViewGroup;

import com.ixrovex.universalnews.frontpages.FrontPageContentItemAdapter;

public abstract class SmartCell {

    public abstract int getPriority();

    public abstract FrontPageContentItemAdapter.ViewHolder getViewHolder(ViewGroup parent, int viewtype);

    public abstract void onBindViewHolder(FrontPageContentItemAdapter.ViewHolder holder, int position);

}
