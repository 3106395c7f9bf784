/*
 * Prepares table cells for a grid. `flatTableMatrix` lays the rows out in row-major order.
 * `modifyTableItemsList` walks that flat list, finds each position's row by the column count and
 * decides what stays. An all-blank row is kept whole as a spacer. In other rows blank cells are
 * dropped and each remaining cell's width becomes the number of columns it covers. `bind` only
 * delegates to the base class.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.articles.models.TableCellModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R
import kotlin.math.floor

class TableContentViewHolder(view: View) : ArticleContentViewHolder(view) {

    val tableContentRecycler: RecyclerView = view.findViewById(R.id.table_recycler_view)

    /**
     * The width is the cell itself plus the blank cells after it up to the next non-blank one. For
     * a row [A, "", "", B], A gets 3 and B gets 1. `indexOf` starts counting from the first cell
     * equal to `item`.
     */
    private fun calculateMaxSpan(item: TableCellModel, row: List<TableCellModel>): Int {
        if (isRowSpacer(row)) return 1

        if (item.content.isBlank()) return 0

        var currentItemIndex = row.indexOf(item)
        var numberOfNextBlankItems = 1

        while (currentItemIndex < row.lastIndex) {
            val nextItemIndex = currentItemIndex + 1
            if (row[nextItemIndex].content.isNotBlank()) break
            numberOfNextBlankItems++
            currentItemIndex = nextItemIndex
        }
        return numberOfNextBlankItems
    }

    private fun getRowByItemPosition(
        tableMatrix: List<List<TableCellModel>>,
        columns: Int,
        itemPosition: Int
    ): List<TableCellModel> {
        // Position 7 with 3 columns gives row 2. This assumes `columns` is positive and that every
        // row of `tableMatrix` holds exactly `columns` cells.
        val rowNumber: Int = floor(itemPosition.div(columns.toDouble())).toInt()
        return tableMatrix[rowNumber]
    }

    private fun isRowSpacer(row: List<TableCellModel>): Boolean {
        return row.all { it.content.isBlank() }
    }

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        super.bind(item, position, helper)
    }

    /**
     * Keeps row order and then cell order within each row, which matches the position-to-row
     * mapping in `getRowByItemPosition`.
     */
    fun flatTableMatrix(matrix: List<List<TableCellModel>>): List<TableCellModel> {
        return matrix.flatMap { it }
    }

    fun modifyTableItemsList(
        tableList: List<TableCellModel>,
        tableMatrix: List<List<TableCellModel>>,
        columns: Int
    ): List<TableCellModel> {
        val modifiedTableItemList = mutableListOf<TableCellModel>()
        for (itemPosition in tableList.indices) {
            val row = getRowByItemPosition(tableMatrix, columns, itemPosition)
            if (isRowSpacer(row)) {
                modifiedTableItemList.add(tableList[itemPosition])
            } else {
                if (tableList[itemPosition].content.isNotBlank()) {
                    // The width is written onto the cell object itself, so the caller's lists see
                    // the change too.
                    tableList[itemPosition].width = calculateMaxSpan(tableList[itemPosition], row)
                    modifiedTableItemList.add(tableList[itemPosition])
                }
            }
        }
        return modifiedTableItemList
    }
}
