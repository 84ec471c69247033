/*
 * One custom option group of a product (checkbox, radio or select) and its values (Child), each
 * value with its localized names and the price it adds.
 */
package net.brivaria.kash5astore;

import java.util.ArrayList;

/**
 * All fields are strings and nothing here parses or checks them, so is_required and every price,
 * weight or quantity must be converted by whoever reads them.
 */
public class Option {

    String product_id;
    String option_id;
    String option_name;
    String option_type;
    String is_required;
    /**
     * The option's values, one Child each; nothing here sorts, copies or checks the list, and it
     * may be null if null was passed.
     */
    ArrayList<Child> childs;

    public Option(String product_id, String option_id, String option_name, String option_type,
                  String is_required, ArrayList<Child> childs) {
        this.product_id = product_id;
        this.option_id = option_id;
        this.option_name = option_name;
        this.option_type = option_type;
        this.is_required = is_required;
        this.childs = childs;
    }

    /**
     * Returns the list object passed to the constructor, not a copy, so a caller that adds or
     * removes values changes this option too.
     */
    public ArrayList<Child> getChilds() {
        return childs;
    }

    /**
     * Static, so a value can be built on its own before its Option exists and then placed in the
     * list.
     */
    public static class Child {

        String id;
        String option_value_name_en;
        String option_value_name_ar;
        String option_value_id;
        String weight;
        String sku_no;
        String quantity;
        String retail_price;
        String is_price_add;
        String is_deduct;
        String custom_option_id;

        /**
         * The two name arguments are the English and the Arabic name, in that order; swapping them
         * shows each name in the other language.
         */
        public Child(String id, String option_value_name_en, String option_value_name_ar, String option_value_id,
                     String weight, String sku_no, String quantity, String retail_price, String is_price_add,
                     String is_deduct, String custom_option_id) {
            this.id = id;
            this.option_value_name_en = option_value_name_en;
            this.option_value_name_ar = option_value_name_ar;
            this.option_value_id = option_value_id;
            this.weight = weight;
            this.sku_no = sku_no;
            this.quantity = quantity;
            this.retail_price = retail_price;
            this.is_price_add = is_price_add;
            this.is_deduct = is_deduct;
            this.custom_option_id = custom_option_id;
        }
    }
}
