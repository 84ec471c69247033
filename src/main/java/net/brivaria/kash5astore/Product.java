/*
 * Holds one catalog product as plain string fields, built by one of two constructors that fill
 * different field sets, plus nested Color, Size, Category and Tag records. The nested types share
 * state with Product through static lists: every Color, Size, Category or Tag constructor appends
 * the new object (for Tag, its string) to prodColors, prodSizes, prodCategories or prodTags. These
 * lists belong to the class, not to any one product, so every Product's getters return whatever
 * was constructed since the list was last replaced through setProdColors or setProdSizes.
 * prodCategories and prodTags have no replacing setter here, so they only grow.
 */
package net.brivaria.kash5astore;

import java.util.ArrayList;

/**
 * All fields are strings, including prices, quantity and flags, so any numeric or boolean use
 * needs parsing by the caller; only is_saved_to_wishlist is an int.
 */
public class Product {
    //unique id number for the product
    String id;
    //english title
    String title_en;
    //arabic title
    String title_ar;
    //sku no
    String sku_no;
    //item code
    String item_code;
    //english details
    String details_en;
    //arabic details
    String details_ar;
    //retail price
    String retail_price;
    //old price
    String old_price;
    //is attribute
    String is_attribute;
    //quantity
    String quantity;
    //urls for the product image
    String image;
    //urls for the product image rollover
    String rollover_image;
    //countdown datetime
    String countdown_datetime;
    //countdown price
    String countdown_price;
    //caption en
    String caption_en;
    //caption ar
    String caption_ar;
    //caption color
    String caption_color;
    //wish list
    int is_saved_to_wishlist;
    //color
    static ArrayList<Color> prodColors = new ArrayList<>();
    //tags
    static ArrayList<String> prodTags = new ArrayList<>();
    //size
    static ArrayList<Size> prodSizes = new ArrayList<>();
    //category
    static ArrayList<Category> prodCategories = new ArrayList<>();
    //retail price ranges
    static String retailPriceRanges;

    /**
     * These five fields are filled only by the fourteen-argument constructor; the
     * eighteen-argument one leaves them null, just as the fourteen-argument one leaves title_en,
     * title_ar, both details, the countdown fields, caption_en and caption_ar null.
     */
    String title;

    String is_stock;

    String caption_title;

    /**
     * Kept apart from rollover_image: the fourteen-argument constructor writes only here, so
     * getRollover_image returns null for products built that way, and the eighteen-argument
     * constructor writes only rollover_image.
     */
    String rolloverImage;

    String is_wish_item;

    /**
     * Fills the bilingual form: titles, details and captions in both languages plus the countdown
     * fields. Arguments are stored as given with no null or format checks.
     */
    public Product(String id, String title_en, String title_ar, String sku_no, String item_code, String details_en,
                   String details_ar, String retail_price, String old_price, String is_attribute,
                   String quantity, String image, String rollover_image, String countdown_datetime,
                   String countdown_price, String caption_en, String caption_ar, String caption_color) {
        this.id = id;
        this.title_en = title_en;
        this.title_ar = title_ar;
        this.sku_no = sku_no;
        this.item_code = item_code;
        this.details_en = details_en;
        this.details_ar = details_ar;
        this.retail_price = retail_price;
        this.old_price = old_price;
        this.is_attribute = is_attribute;
        this.quantity = quantity;
        this.image = image;
        this.rollover_image = rollover_image;
        this.countdown_datetime = countdown_datetime;
        this.countdown_price = countdown_price;
        this.caption_en = caption_en;
        this.caption_ar = caption_ar;
        this.caption_color = caption_color;
    }

    /**
     * Fills the single-title form. Parameter order differs from the other constructor
     * (is_attribute comes third, sku_no seventh), and since every argument is a string only the
     * count of fourteen versus eighteen tells the overloads apart, so a misordered call still
     * compiles.
     */
    public Product(String id, String title, String is_attribute, String is_stock,String caption_title, String caption_color,
                   String sku_no, String quantity, String item_code, String retail_price, String old_price,
                   String image, String rolloverImage, String is_wish_item) {
        this.id = id;
        this.title = title;
        this.is_attribute = is_attribute;
        this.is_stock = is_stock;
        this.caption_title = caption_title;
        this.caption_color = caption_color;
        this.sku_no = sku_no;
        this.quantity = quantity;
        this.item_code = item_code;
        this.retail_price = retail_price;
        this.old_price = old_price;
        this.image = image;
        this.rolloverImage = rolloverImage;
        this.is_wish_item = is_wish_item;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public String getSku_no() {
        return sku_no;
    }

    public void setSku_no(String sku_no) {
        this.sku_no = sku_no;
    }

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getDetails_en() {
        return details_en;
    }

    public void setDetails_en(String details_en) {
        this.details_en = details_en;
    }

    public String getDetails_ar() {
        return details_ar;
    }

    public void setDetails_ar(String details_ar) {
        this.details_ar = details_ar;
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

    public String getIs_attribute() {
        return is_attribute;
    }

    public void setIs_attribute(String is_attribute) {
        this.is_attribute = is_attribute;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRollover_image() {
        return rollover_image;
    }

    public void setRollover_image(String rollover_image) {
        this.rollover_image = rollover_image;
    }

    public String getCountdown_datetime() {
        return countdown_datetime;
    }

    public void setCountdown_datetime(String countdown_datetime) {
        this.countdown_datetime = countdown_datetime;
    }

    public String getCountdown_price() {
        return countdown_price;
    }

    public void setCountdown_price(String countdown_price) {
        this.countdown_price = countdown_price;
    }

    public String getCaption_en() {
        return caption_en;
    }

    public void setCaption_en(String caption_en) {
        this.caption_en = caption_en;
    }

    public String getCaption_ar() {
        return caption_ar;
    }

    public void setCaption_ar(String caption_ar) {
        this.caption_ar = caption_ar;
    }

    public String getCaption_color() {
        return caption_color;
    }

    public void setCaption_color(String caption_color) {
        this.caption_color = caption_color;
    }

    /**
     * Ignores the instance: returns the static list shared by every Product, holding each Color
     * constructed since the list was last replaced, whichever product it was built for.
     */
    public ArrayList<Color> getProdColors() {
        return prodColors;
    }

    /**
     * Replaces the static list for all products, not just this one; Color constructors run after
     * this call append into the new list, and the old list stops receiving entries.
     */
    public void setProdColors(ArrayList<Color> prodColors) {
        Product.prodColors = prodColors;
    }

    public ArrayList<Size> getProdSizes() {
        return prodSizes;
    }

    /**
     * Same class-wide replacement as setProdColors, for sizes: later Size constructors append to
     * the list passed here.
     */
    public void setProdSizes(ArrayList<Size> prodSizes) {
        Product.prodSizes = prodSizes;
    }

    /**
     * Stays 0, the int default, unless this setter is called; neither constructor sets it, and it
     * has no link to the string is_wish_item.
     */
    public int getIs_saved_to_wishlist() {
        return is_saved_to_wishlist;
    }

    public void setIs_saved_to_wishlist(int is_saved_to_wishlist) {
        this.is_saved_to_wishlist = is_saved_to_wishlist;
    }

    public String getTitle() {return title;}

    public void setTitle(String title) {this.title = title;}

    public String getIs_stock() {return is_stock;}

    public void setIs_stock(String is_stock) {this.is_stock = is_stock;}

    public String getCaption_title() {return caption_title;}

    public void setCaption_title(String caption_title) {this.caption_title = caption_title;}

    public String getRolloverImage() {return rolloverImage;}

    public void setRolloverImage(String rolloverImage) {this.rolloverImage = rolloverImage;}

    public String getIs_wish_item() {return is_wish_item;}

    public void setIs_wish_item(String is_wish_item) {this.is_wish_item = is_wish_item;}

    /**
     * A color option with two construction forms; whichever is used, the new object is added to
     * Product.prodColors as a side effect, so merely creating a Color registers it in the shared
     * list.
     */
    public static class Color {
        String id;
        String homesection;
        String pid;
        String product_id;
        String color_id;
        String title_en;
        String title_ar;
        String color_code;
        String color_image;
        String is_active;

        String color_name_en;
        String color_name_ar;
        String colorImage;


        public Color(String id, String homesection, String pid, String product_id, String color_id, String title_en, String title_ar, String color_code, String color_image, String is_active) {
            this.id = id;
            this.homesection = homesection;
            this.pid = pid;
            this.product_id = product_id;
            this.color_id = color_id;
            this.title_en = title_en;
            this.title_ar = title_ar;
            this.color_code = color_code;
            this.color_image = color_image;
            this.is_active = is_active;
            // The list grows by one per call with no check for an existing entry of the same id,
            // so building the same color twice yields two entries.
            prodColors.add(this);
        }

        /**
         * Short form with color_name_en and color_name_ar; homesection, pid, product_id, color_id,
         * title_en, title_ar and is_active stay null.
         */
        public Color(String id, String color_name_en, String color_name_ar,String color_code, String colorImage) {
            this.id = id;
            this.color_name_en = color_name_en;
            this.color_name_ar = color_name_ar;
            this.color_code = color_code;
            this.colorImage = colorImage;
            // Copying the image into color_image as well lets getColor_image work for Colors from
            // either constructor, while getColorImage is null for the long form. The setters each
            // update only their own field, so after construction the two can differ.
            this.color_image = colorImage;
            prodColors.add(this);
        }

        public String getColor_id() {
            return color_id;
        }

        public void setColor_id(String color_id) {
            this.color_id = color_id;
        }

        public String getColor_code() {
            return color_code;
        }

        public void setColor_code(String color_code) {
            this.color_code = color_code;
        }

        public String getColor_image() {
            return color_image;
        }

        public void setColor_image(String color_image) {
            this.color_image = color_image;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHomesection() {
            return homesection;
        }

        public void setHomesection(String homesection) {
            this.homesection = homesection;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getTitle_ar() {
            return title_ar;
        }

        public void setTitle_ar(String title_ar) {
            this.title_ar = title_ar;
        }

        public String getIs_active() {
            return is_active;
        }

        public void setIs_active(String is_active) {
            this.is_active = is_active;
        }

        public String getColor_name_en() {
            return color_name_en;
        }

        public void setColor_name_en(String color_name_en) {
            this.color_name_en = color_name_en;
        }

        public String getColor_name_ar() {
            return color_name_ar;
        }

        public void setColor_name_ar(String color_name_ar) {
            this.color_name_ar = color_name_ar;
        }

        public String getColorImage() {
            return colorImage;
        }

        public void setColorImage(String colorImage) {
            this.colorImage = colorImage;
        }
    }

    /**
     * A size option; each constructor adds the new Size to Product.prodSizes. homesection is set
     * by neither constructor and stays null until setHomesection is called.
     */
    public static class Size {
        String id;
        String homesection;
        String pid;
        String size_id;
        String product_id;
        String is_active;
        String title_en;
        String category_id;
        /**
         * Takes product_id and category_id first and id fifth, while the six-argument form takes
         * id first; all arguments are strings, so swapped arguments compile.
         */
        public Size(String product_id, String category_id, String pid, String size_id, String id, String is_active, String title_en) {
            this.product_id = product_id;
            this.category_id = category_id;
            this.pid = pid;
            this.size_id = size_id;
            this.id = id;
            this.is_active = is_active;
            this.title_en = title_en;
            prodSizes.add(this);
        }
        /**
         * Same fields without category_id, which stays null; the new Size is still registered in
         * prodSizes.
         */
        public Size(String id, String pid, String size_id, String product_id, String is_active, String title_en) {

            this.id = id;
            this.pid = pid;
            this.size_id = size_id;
            this.product_id = product_id;
            this.is_active = is_active;
            this.title_en = title_en;
            prodSizes.add(this);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHomesection() {
            return homesection;
        }

        public void setHomesection(String homesection) {
            this.homesection = homesection;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getSize_id() {
            return size_id;
        }

        public void setSize_id(String size_id) {
            this.size_id = size_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getIs_active() {
            return is_active;
        }

        public void setIs_active(String is_active) {
            this.is_active = is_active;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }
    }

    /**
     * Category link; both constructors append the new object to Product.prodCategories.
     */
    public static class Category {

        String pid;
        String homesection;
        String category_id;
        String product_id;
        String name_en;
        String name_ar;

        /**
         * Long form sets every field, with pid first and product_id fourth.
         */
        public Category( String pid, String homesection, String category_id, String product_id, String name_en, String name_ar) {
            this.pid = pid;
            this.homesection = homesection;
            this.category_id = category_id;
            this.product_id = product_id;
            this.name_en = name_en;
            this.name_ar = name_ar;
            prodCategories.add(this);
        }
        /**
         * Short form: homesection, category_id and product_id stay null.
         */
        public Category( String pid, String name_en, String name_ar) {
            this.pid = pid;
            this.name_en = name_en;
            this.name_ar = name_ar;
            prodCategories.add(this);
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getHomesection() {
            return homesection;
        }

        public void setHomesection(String homesection) {
            this.homesection = homesection;
        }

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getName_en() {
            return name_en;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public String getName_ar() {
            return name_ar;
        }

        public void setName_ar(String name_ar) {
            this.name_ar = name_ar;
        }
    }

    /**
     * Unlike the other nested types, registers only its string in prodTags, not the Tag object.
     */
    public static class Tag {
        String tag;
        public Tag(String tag) {
            this.tag = tag;
            prodTags.add(tag);
        }

        public String getTag() {
            return tag;
        }

        /**
         * Changes only this object's field; the string added to prodTags at construction stays as
         * it was.
         */
        public void setTag(String tag) {
            this.tag = tag;
        }
    }

}
