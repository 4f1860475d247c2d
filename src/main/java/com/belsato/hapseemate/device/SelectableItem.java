package com.belsato.hapseemate.device;

/**
 * One option of a service (a storage length, or a number of SMS "a" or voice "b" notices) as the
 * server lists it, and whether it is the one picked.
 */
public class SelectableItem {
    private int id;
    private String name;
    private String description;
    private float price;
    private String option;
    private int brandId;
    private String serviceType;
    private String specName;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public String getOption() {
        return option;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSpecName() {
        return specName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
