/*
 * Shows a fixed list of TableCellModel cells in a RecyclerView. Each holder is inflated from
 * table_cell_view and bound with its cell, the shared helper and the grid layout manager.
 */
package com.evrerel.flagship.features.articles.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.holders.TableCellContentViewHolder
import com.lorvalor.android.articles.R

/**
 * Count and bindings follow the given list directly, and nothing here signals changes to it.
 */
class TableCellAdapter(private val items: List<TableCellModel>, private val helper: RecyclerAdapterHelper,
        private val gridLayoutManager: GridLayoutManager) : RecyclerView.Adapter<TableCellContentViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TableCellContentViewHolder, position: Int) {
        holder.bind(items[position], helper, gridLayoutManager)
    }

    /**
     * viewType is ignored because every cell uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableCellContentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.table_cell_view, parent, false)
            return TableCellContentViewHolder(view)
    }
}
