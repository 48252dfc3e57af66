/*
 * Maps one province entry of the picker data: a name and a list of cities, each city with its own
 * name and list of area names. The picker shows a province by its name through
 * getPickerViewText().
 */
package com.alronor.android.bean;

import app.picker.model.IPickerViewData;

import java.util.List;

/**
 * A province of the bundled province.json: {"name": ..., "city": [{"name": ..., "area": [...]}]}.
 */
public class CityJsonBean implements IPickerViewData {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * One city inside a province; its area list holds plain strings, not further objects.
     */
    public static class City {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
