/*
 * One colour choice of a product (or of one of its sizes): ids, name, swatch colour code or image,
 * and the prices that apply when it is chosen. Not android.graphics.Color.
 */
package net.brivaria.kash5astore;

public class Color {

    String id;
    String color_id;
    String color_name;
    String color_code;
    String color_image;
    String retail_price;
    String old_price;

    public Color(String id, String color_id, String color_name, String color_code, String color_image,
                 String retail_price, String old_price) {
        this.id = id;
        this.color_id = color_id;
        this.color_name = color_name;
        this.color_code = color_code;
        this.color_image = color_image;
        this.retail_price = retail_price;
        this.old_price = old_price;
    }

    public String getColor_id() {
        return color_id;
    }

    public String getColor_code() {
        return color_code;
    }

    public String getColor_image() {
        return color_image;
    }
}
