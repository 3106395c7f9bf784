/*
 * Holds one table cell's width, content and header flag. The two-argument constructor leaves the
 * header flag null. toModel copies a TableCellItem into both this object and a freshly built one.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.json.TableCellItem;

public class TableCellModel {

    private String content;
    /**
     * A Boolean rather than a boolean, so the header flag can be null, and unboxing it without a
     * check would throw.
     */
    private Boolean isHeader;
    private Integer width;

    public TableCellModel() {
    }

    /**
     * isHeader stays null here, not false, so callers must handle the null case.
     */
    public TableCellModel(Integer width, String content) {
        this.width = width;
        this.content = content;
    }

    public TableCellModel(Integer width, String content, Boolean isHeader) {
        this.width = width;
        this.content = content;
        this.isHeader = isHeader;
    }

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

    /**
     * Overwrites this instance's width, content and header flag with the item's values, then
     * returns a new cell holding the same values. The receiver is changed as a side effect, and a
     * null item throws before anything is assigned.
     */
    public TableCellModel toModel(TableCellItem item) {
        this.width = item.getWidth();
        this.content = item.getContent();
        this.isHeader = item.getIsHeader();
        return new TableCellModel(width, content, isHeader);
    }

    /**
     * content is wrapped in single quotes, so an empty string prints as '' while null prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "TableCellModel{" +
                "width=" + width +
                ", content='" + content + '\'' +
                ", isHeader=" + isHeader +
                '}';
    }
}
