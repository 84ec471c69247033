/*
 * Plain data holders for a titled group of products. SectionDataModel carries an id, a title and a
 * list of SectionItem entries, and SectionItem carries one product's display fields as strings.
 * Nothing here parses or validates anything: every field is stored as given and exposed through
 * getters and setters. The item list is kept by reference, so changes made through getSectionItems
 * or by the caller after construction are shared.
 */
package net.brivaria.kash5astore;

import java.util.ArrayList;

public class SectionDataModel {

    String id;
    String title;
    /**
     * Stored as passed, possibly null; no copy is made.
     */
    ArrayList<SectionItem> sectionItems;

    public SectionDataModel(String id, String title, ArrayList<SectionItem> sectionItems) {
        this.id = id;
        this.title = title;
        this.sectionItems = sectionItems;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SectionItem> getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(ArrayList<SectionItem> sectionItems) {
        this.sectionItems = sectionItems;
    }

    /**
     * Static nested, so items can be created without a SectionDataModel instance. Prices and the
     * stock flag are strings like every other field, so any numeric handling is left to callers.
     */
    public static class SectionItem {

        String id;
        String image;
        String title; String imageUrl_large; String is_stock; String caption_title;
        String caption_color; String retail_price; String old_price;

        /**
         * The nine-argument form, and the only constructor that sets imageUrl_large. Its order
         * puts title before imageUrl_large and image, with is_stock last.
         */
        public SectionItem(String id, String title, String imageUrl_large, String image,
                           String caption_title, String caption_color,
                           String retail_price, String old_price, String is_stock) {
            super();
            this.id = id;
            this.title = title;
            this.imageUrl_large = imageUrl_large;
            this.image = image;
            this.caption_title = caption_title;
            this.caption_color = caption_color;
            this.retail_price = retail_price;
            this.old_price = old_price;
            this.is_stock = is_stock;
        }

        /**
         * The eight-argument form, with image before title and is_stock fourth; imageUrl_large
         * stays null. Every parameter is a String, so mixing up the two orders still compiles, and
         * callers must match the order exactly.
         */
        public SectionItem(String id, String image, String title, String is_stock,
                           String caption_title, String caption_color,
                           String retail_price, String old_price) {
            super();
            this.id = id;
            this.image = image;
            this.title = title;
            this.is_stock = is_stock;
            this.caption_title = caption_title;
            this.caption_color = caption_color;
            this.retail_price = retail_price;
            this.old_price = old_price;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIs_stock() {
            return is_stock;
        }

        public void setIs_stock(String is_stock) {
            this.is_stock = is_stock;
        }

        public String getCaption_title() {
            return caption_title;
        }

        public void setCaption_title(String caption_title) {
            this.caption_title = caption_title;
        }

        public String getCaption_color() {
            return caption_color;
        }

        public void setCaption_color(String caption_color) {
            this.caption_color = caption_color;
        }

        public String getRetail_price() {
            return retail_price;
        }

        public void setRetail_price(String retail_price) {
            this.retail_price = retail_price;
        }

        public String getOld_price() {
            return old_price;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }

        /**
         * Returns null for items built with the eight-argument constructor.
         */
        public String getImageUrl_large() {
            return imageUrl_large;
        }

        public void setImageUrl_large(String imageUrl_large) {
            this.imageUrl_large = imageUrl_large;
        }
    }
}
