/*
 * Holds one order line as a serializable bean, so it can travel as a Serializable extra between
 * screens. Several setters with different names write the same field: type comes from setItemType
 * or setOrderType, the name from setName or setProductName, and the count from setQuantity,
 * setComboQuantity or setCount. Whichever setter ran last wins. Only type, name, quantity, price
 * and imageUrl have getters, so the id, model, stock and service fields can be set here but not
 * read back through the shown methods.
 */
package com.belsato.hapseemate.device;

import java.io.Serializable;

/**
 * One line of an order as the shop screens hand it on: what is bought (product, combo or
 * service), how many and at what price. Type "0" and "1" tell the order page which kinds the
 * order holds; the count, whatever name a screen sets it under, is the one quantity.
 */
public class OrderItem implements Serializable {
    /**
     * The type is a String, so the order kinds "0" and "1" have to be compared as text, not as
     * numbers.
     */
    private String type;
    private String name;
    private String description;
    /**
     * The count is kept as text and no setter parses or checks it. For example, setCount("2")
     * followed by setComboQuantity("3") leaves "3" for both getQuantity and getAltQuantity.
     */
    private String quantity;
    private double price;
    private String imageUrl;
    /**
     * The int ids read 0 until their setter is called, so an unset id can't be told apart from an
     * id of 0.
     */
    private int productId;
    private int comboId;
    private int skuId;
    private int colorId;
    private int brandId;
    private int itemId;
    private String model;
    private String stock;
    private String specName;
    private String category;
    private String serviceType;
    private String logo;
    private String goodsId;
    private String option;
    private String deviceId;

    public String getType() {
        return type;
    }

    /**
     * setItemType and setOrderType both write type; a later call of either replaces the earlier
     * one.
     */
    public void setItemType(String type) {
        this.type = type;
    }

    public void setOrderType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getProductName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Returns the same field as getQuantity; there is no second count.
     */
    public String getAltQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setComboQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setCount(String quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setComboId(int comboId) {
        this.comboId = comboId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
