/*
 * Holds a province's name and the live list of its cities, which AreaXmlHandler fills by appending
 * to the list getCities returns.
 */
package com.belsato.hapseemate.widget.citypicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province and its cities.
 */
public class Province {
    private final String name;
    private final List<City> cities = new ArrayList<>();

    public Province(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
