/*
 * A plain holder, filled through setters, that names a column by id and name and gives the local
 * file its package was saved to. Until set, columnId is 0 and the strings are null.
 */
package com.drabetro.mobile.entity;

/**
 * A column's offline package, downloaded to filePath.
 */
public class OfflinePage {

    private int columnId;
    private String columnName;
    private String filePath;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
