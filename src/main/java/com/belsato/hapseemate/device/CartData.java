/*
 * Holds the cart as two lists, single products and combos. Their entries share one base type with
 * read-only product fields and three editable ones. The getters hand back the live lists, so
 * adding to or removing from them changes this cart.
 */
package com.belsato.hapseemate.device;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop cart as the server sends it: single products and service combos.
 */
public class CartData {

    /**
     * Both lists start empty rather than null, and neither has a setter here.
     */
    private List<CartItem> cartItems = new ArrayList<>();
    private List<CartComboItem> comboItems = new ArrayList<>();

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public List<CartComboItem> getComboItems() {
        return comboItems;
    }

    /** What a product and a combo in the cart both have. */
    public static class Item {
        /**
         * Only quantity, num and selected have setters. The other fields keep their defaults (0,
         * null, 0.0) unless they are set outside these methods.
         */
        private int id;
        private int cartId;
        private int productId;
        private int comboId;
        private int skuId;
        private String type;
        private String name;
        private String description;
        private String imagePath;
        private String model;
        private String category;
        private String specName;
        private double price;
        /**
         * quantity, num and count are separate fields, so setting one leaves the other two
         * unchanged.
         */
        private int quantity;
        private int stock;
        private int num;
        private int count;
        private boolean selected;

        public int getId() {
            return id;
        }

        public int getCartId() {
            return cartId;
        }

        public int getProductId() {
            return productId;
        }

        public int getComboId() {
            return comboId;
        }

        public int getSkuId() {
            return skuId;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getModel() {
            return model;
        }

        public String getCategory() {
            return category;
        }

        public String getSpecName() {
            return specName;
        }

        public double getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getStock() {
            return stock;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getCount() {
            return count;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * CartItem and CartComboItem add nothing to Item. An entry is told apart by the list that
     * holds it and by its type field.
     */
    public static class CartItem extends Item {
    }

    public static class CartComboItem extends Item {
    }
}
