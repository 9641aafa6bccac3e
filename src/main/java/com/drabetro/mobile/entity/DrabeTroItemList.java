/*
 * Holds a column's slides together with the total the server reports, which can differ from the
 * list's size.
 */
package com.drabetro.mobile.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A column's slides and the server's count of them.
 */
public class DrabeTroItemList {

    /**
     * Made once and never replaced; callers add slides through getList, which returns this list
     * itself.
     */
    private List<DrabeTroItem> list = new ArrayList<DrabeTroItem>();
    private int total;

    public List<DrabeTroItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
