/*
 * Plain data holder for one product row. The search screen uses the (id, title) form for its
 * header row and the five-string form for a match; the order details screen uses the nine-argument
 * form for one ordered line (name, size, colour, chosen options, prices, quantity, image).
 */
package net.brivaria.kash5astore;

import java.util.HashMap;

public class CategoryProduct {

    String id;
    String title;
    String image;
    String offer_price;
    String price;

    String item_name;
    String size_name;
    String color_name;
    HashMap<String, String> other_options;
    String unit_price;
    String quantity;
    String sub_total;

    public CategoryProduct(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public CategoryProduct(String id, String title, String image, String offer_price, String price) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.offer_price = offer_price;
        this.price = price;
    }

    // one ordered line; the last argument is the id, which callers pass as ""
    public CategoryProduct(String item_name, String size_name, String color_name, HashMap<String, String> other_options,
                           String unit_price, String quantity, String sub_total, String image, String id) {
        this.item_name = item_name;
        this.size_name = size_name;
        this.color_name = color_name;
        this.other_options = other_options;
        this.unit_price = unit_price;
        this.quantity = quantity;
        this.sub_total = sub_total;
        this.image = image;
        this.id = id;
        this.title = item_name;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public String getPrice() {
        return price;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getSize_name() {
        return size_name;
    }

    public String getColor_name() {
        return color_name;
    }

    public HashMap<String, String> getOther_options() {
        return other_options;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSub_total() {
        return sub_total;
    }
}
