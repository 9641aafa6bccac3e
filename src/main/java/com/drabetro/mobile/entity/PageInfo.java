/*
 * Holds a paged list's position; hasNextPage compares the rows loaded so far with the server's
 * total.
 */
package com.drabetro.mobile.entity;

/**
 * Where a paged list stands: the page last loaded, the page size and the server's total.
 */
public class PageInfo {

    private int page;
    private int pageSize;
    private int total;

    public PageInfo(int page, int pageSize, int total) {
        this.page = page;
        this.pageSize = pageSize;
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public boolean hasNextPage() {
        // Page 2 with size 20 and total 45: 40 < 45, so true. Page 3: 60 is not below 45, so
        // false.
        return page * pageSize < total;
    }
}
