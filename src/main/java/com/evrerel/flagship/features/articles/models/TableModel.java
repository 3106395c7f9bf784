/*
 * Describes a table as a separate header row plus a list of body rows, where each inner list holds
 * one row of cells in order. Mime, type and subtype strings sit beside the cells. Lists are stored
 * and returned by reference, and every field is null until set.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

import java.util.List;

public class TableModel extends ArticleModelItem {

    /**
     * Kept apart from rows, so rows holds only body rows and the header is reached through its own
     * accessor.
     */
    private List<TableCellModel> headerRow;
    private String mime;
    /**
     * Nothing here makes the rows the same length as each other or as the header row.
     */
    private List<List<TableCellModel>> rows;
    private String subType;
    private String type;

    public List<TableCellModel> getHeaderRow() {
        return headerRow;
    }

    public String getMime() {
        return mime;
    }

    public List<List<TableCellModel>> getRows() {
        return rows;
    }

    public String getSubType() {
        return subType;
    }

    public String getType() {
        return type;
    }

    public void setHeaderRow(List<TableCellModel> headerRow) {
        this.headerRow = headerRow;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setRows(List<List<TableCellModel>> rows) {
        this.rows = rows;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setType(String type) {
        this.type = type;
    }

}
