/*
 * Builds the province tree as a SAX parser reports start tags. Each city is appended to the last
 * province read, and each district to the last city of that province. Tags other than these three
 * are ignored, and the tag name compared is qName.
 */
package com.belsato.hapseemate.widget.citypicker.parser;

import com.belsato.hapseemate.widget.citypicker.model.City;
import com.belsato.hapseemate.widget.citypicker.model.District;
import com.belsato.hapseemate.widget.citypicker.model.Province;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the area file (province_data.xml): province elements holding city elements holding
 * district elements, each with a name attribute, districts also with a zipcode.
 */
public class AreaXmlHandler extends DefaultHandler {

    private final List<Province> provinces = new ArrayList<>();

    public List<Province> getProvinces() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Read for every tag; it is null when the tag has no name attribute.
        String name = attributes.getValue("name");
        if ("province".equals(qName)) {
            provinces.add(new Province(name));
        } else if ("city".equals(qName)) {
            // Needs a province before any city; with none yet, get(-1) throws
            // IndexOutOfBoundsException.
            provinces.get(provinces.size() - 1).getCities().add(new City(name));
        } else if ("district".equals(qName)) {
            List<City> cities = provinces.get(provinces.size() - 1).getCities();
            // Likewise needs a province holding at least one city before any district arrives.
            cities.get(cities.size() - 1).getDistricts().add(new District(name, attributes.getValue("zipcode")));
        }
    }
}
