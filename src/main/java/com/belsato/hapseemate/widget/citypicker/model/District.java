package com.belsato.hapseemate.widget.citypicker.model;

/**
 * A district of a city and its postal code.
 */
public class District {
    private final String name;
    private final String zipCode;

    public District(String name, String zipCode) {
        this.name = name;
        this.zipCode = zipCode;
    }

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }
}
