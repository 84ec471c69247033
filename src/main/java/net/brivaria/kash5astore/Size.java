/*
 * One size choice of a product: ids, name, the prices that apply when it is chosen, and the
 * colours available in that size.
 */
package net.brivaria.kash5astore;

import java.util.ArrayList;

public class Size {

    String id;
    String size_id;
    String size_name;
    String retail_price;
    String old_price;
    ArrayList<Color> colors;

    public Size(String id, String size_id, String size_name, String retail_price, String old_price,
                ArrayList<Color> colors) {
        this.id = id;
        this.size_id = size_id;
        this.size_name = size_name;
        this.retail_price = retail_price;
        this.old_price = old_price;
        this.colors = colors;
    }

    public String getSize_id() {
        return size_id;
    }

    public String getSize_name() {
        return size_name;
    }

    public ArrayList<Color> getColors() {
        return colors;
    }
}
