/*
 * Holds one address with its contact name and phone, builds display text from its parts, and
 * exposes the default flag under several names.
 */
package com.belsato.hapseemate.device;

/**
 * A delivery address of the shop. default is 0 for the default address, 1 for the others.
 */
public class AddressItem {
    /**
     * The constructor does not set this, so it stays 0 until setId. getItemId returns the same
     * value.
     */
    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String county;
    private String address;
    private String zipcode;
    private int defaultFlag;

    public AddressItem(String province, String city, String county, String address, String zipcode,
                       int defaultFlag, String name, String phone) {
        this.province = province;
        this.city = city;
        this.county = county;
        this.address = address;
        this.zipcode = zipcode;
        this.defaultFlag = defaultFlag;
        this.name = name;
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Province, city and county together. */
    public String getRegion() {
        // Null parts become "" and the parts join with no separator: province "A", city null and
        // county "C" give "AC".
        return (province == null ? "" : province) + (city == null ? "" : city) + (county == null ? "" : county);
    }

    public String getFullAddress() {
        // Appends the street line to getRegion, again with no separator and with null read as "".
        return getRegion() + (address == null ? "" : address);
    }

    /**
     * getDefault, getDefaultFlag and isDefault all return the same int, so isDefault yields 0 or 1
     * rather than a boolean.
     */
    public int getDefault() {
        return defaultFlag;
    }

    public void setDefault(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public int isDefault() {
        return defaultFlag;
    }
}
