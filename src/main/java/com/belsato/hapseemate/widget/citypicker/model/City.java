/*
 * Holds a city's name and the live list of its districts; getDistricts returns that list itself,
 * which AreaXmlHandler fills by appending.
 */
package com.belsato.hapseemate.widget.citypicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of a province and its districts.
 */
public class City {
    private final String name;
    private final List<District> districts = new ArrayList<>();

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<District> getDistricts() {
        return districts;
    }
}
