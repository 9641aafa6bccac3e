/*
 * Pairs a city name with its area; toString gives only the name, so a plain adapter shows just the
 * city.
 */
package com.drabetro.mobile.special;

/**
 * 城市列表的一项：城市名和所属地区。
 */
public class CityItem {
    public String name;
    public String area;

    public CityItem(String name, String area) {
        this.name = name;
        this.area = area;
    }

    @Override
    public String toString() {
        return name;
    }
}
