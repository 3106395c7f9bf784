/*
 * Plain mutable holder for one table cell: its content, whether it is a header cell, and its
 * width. Every field starts null, and each getter returns its field unchanged.
 */
package com.evrerel.flagship.json;

public class TableCellItem {

    private String content;
    private Boolean isHeader;
    private Integer width;

    public String getContent() {
        return content;
    }

    public Boolean getIsHeader() {
        return isHeader;
    }

    public Integer getWidth() {
        return width;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsHeader(Boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
