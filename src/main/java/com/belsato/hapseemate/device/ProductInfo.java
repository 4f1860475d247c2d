package com.belsato.hapseemate.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop product as the server sends it: name, number, price, stock, kind (0 normal, 1 combo,
 * 2 hot) and its other facts as a JSON text.
 */
public class ProductInfo {

    /** One colour of a product: the colour and the product id that has it. */
    public static class ColorItem {
        private int colorId;
        private String productId;

        public int getColorId() {
            return colorId;
        }

        public String getProductId() {
            return productId;
        }
    }

    private int productId;
    private String name;
    private String no;
    private double price;
    private int stock;
    private int type;
    private int selectedColorId;
    private String infoJson;
    private List<ColorItem> colors = new ArrayList<>();

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public double getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public int getType() {
        return type;
    }

    public int getSelectedColorId() {
        return selectedColorId;
    }

    public List<ColorItem> getColors() {
        return colors;
    }

    public String getInfoJson() {
        return infoJson;
    }
}
