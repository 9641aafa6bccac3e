/*
 * Parses one area object of a server reply into the area's name and the names of its cities. A
 * nested value class carries the URL and form text that AppUtils.getLocationInfo builds for
 * posting the user's location.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataParseException;

/**
 * An area and its cities: {"name": "...", "cities": ["...", ...]}.
 */
public class CityInfo {

    private String name;
    private List<String> cityNames = new ArrayList<String>();

    public CityInfo(JSONObject json) throws DataParseException {
        // Only name is required. A missing cities key, or one that is not an array, leaves the
        // list empty instead of failing.
        if (!json.has("name")) {
            throw new DataParseException("name");
        }
        name = json.optString("name");
        JSONArray cities = json.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            cityNames.add(cities.optString(i));
        }
    }

    public String getName() {
        return name;
    }

    public List<String> getCityNames() {
        // Returns the list itself, not a copy, so a caller's changes show in this object.
        return cityNames;
    }

    /**
     * Where the user's location is posted, and what is posted.
     */
    public static class LocationInfo {

        private String url;
        private String content;

        public LocationInfo(String url, String content) {
            this.url = url;
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
