/*
 * Table item for a list of items: an optional header row, rows of cells, a mime string and a
 * subtype, read from the JSON keys header, rows, mime and subtype. The getters return the stored
 * lists themselves, so changes made through them change this item.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableItem extends BaseItem {

    /**
     * Holds the string "table", the item type that tables carry in the JSON.
     */
    public final static String JSON_NAME = "table";

    @SerializedName("header")
    private List<TableCellItem> headerRow;

    @SerializedName("mime")
    private String mime;

    /**
     * The outer list keeps the rows in order, and each inner list holds that row's cells from left
     * to right.
     */
    @SerializedName("rows")
    private List<List<TableCellItem>> rows;

    @SerializedName("subtype")
    private String subType;

    public List<TableCellItem> getHeaderRow() {
        return headerRow;
    }

    public String getMime() {
        return mime;
    }

    public List<List<TableCellItem>> getRows() {
        return rows;
    }

    public String getSubType() {
        return subType;
    }

    public void setHeaderRow(List<TableCellItem> headerRow) {
        this.headerRow = headerRow;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setRows(List<List<TableCellItem>> rows) {
        this.rows = rows;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
