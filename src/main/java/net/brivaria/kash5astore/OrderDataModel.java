/*
 * Plain data holder for one order-history row (nine-string constructor) or one shopping-cart line
 * (eleven-argument constructor with the chosen size, colour and options in Attribute_txt).
 */
package net.brivaria.kash5astore;

import java.util.HashMap;

/**
 * Which constructor built an instance decides which fields hold data; the rest stay null, so a
 * history row gives null from getImageUrl or getQuantity and a cart line gives null from
 * getOrder_status or getCreated_at.
 */
public class OrderDataModel {

    /**
     * Set by both constructors, so it is the one id every row has.
     */
    String id;

    // order history
    String order_id;
    String name;
    String mobile;
    String order_status;
    String total_amount;
    String is_paid;
    String pay_mode;
    String created_at;

    // cart line
    String product_id;
    String imageUrl;
    Attribute_txt attribute_txt;
    String unitprice;
    String color_id;
    String size_id;
    String quantity;
    String available_quantity;
    String subtotal;

    /**
     * Fills only id and the order-history fields; product_id, attribute_txt, prices and quantities
     * stay null.
     */
    public OrderDataModel(String id, String order_id, String name, String mobile, String order_status,
                          String total_amount, String is_paid, String pay_mode, String created_at) {
        this.id = id;
        this.order_id = order_id;
        this.name = name;
        this.mobile = mobile;
        this.order_status = order_status;
        this.total_amount = total_amount;
        this.is_paid = is_paid;
        this.pay_mode = pay_mode;
        this.created_at = created_at;
    }

    /**
     * The title is stored in name, so getName serves both kinds of row; mobile, order_status,
     * total_amount, is_paid, pay_mode and created_at stay null here.
     */
    public OrderDataModel(String id, String product_id, String title, String imageUrl, Attribute_txt attribute_txt,
                          String unitprice, String color_id, String size_id, String quantity,
                          String available_quantity, String subtotal) {
        this.id = id;
        this.product_id = product_id;
        this.name = title;
        this.imageUrl = imageUrl;
        this.attribute_txt = attribute_txt;
        this.unitprice = unitprice;
        this.color_id = color_id;
        this.size_id = size_id;
        this.quantity = quantity;
        this.available_quantity = available_quantity;
        this.subtotal = subtotal;
    }

    public String getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getName() {
        return name;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Null for a row built by the order-history constructor, so a caller mixing both kinds must
     * check before reading its fields.
     */
    public Attribute_txt getAttribute_txt() {
        return attribute_txt;
    }

    public String getUnitprice() {
        return unitprice;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Kept as a string next to quantity; nothing here compares the two or limits quantity by it.
     */
    public String getAvailable_quantity() {
        return available_quantity;
    }

    /**
     * The chosen size, colour and other options (option name to its values) of a cart line.
     */
    public static class Attribute_txt {

        String size_name;
        String color_name;
        /**
         * Option name to its chosen values; the map given is kept, not copied, and as a HashMap it
         * has no fixed order of options.
         */
        HashMap<String, String> hashMap_options;

        public Attribute_txt(String size_name, String color_name, HashMap<String, String> hashMap_options) {
            this.size_name = size_name;
            this.color_name = color_name;
            this.hashMap_options = hashMap_options;
        }
    }
}
