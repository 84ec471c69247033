/*
 * Plain data holder for one product review: the user's own reviews list (product title and image)
 * and the reviews of a product (reviewer name and avatar).
 */
package net.brivaria.kash5astore;

public class ReviewDataModel {

    String id;
    String customer_id;
    String product_id;
    String message;
    String ratings;
    String product_title;
    String product_image;
    String name;
    String image;

    public ReviewDataModel(String id, String customer_id, String product_id, String message, String ratings,
                           String product_title, String product_image) {
        this.id = id;
        this.customer_id = customer_id;
        this.product_id = product_id;
        this.message = message;
        this.ratings = ratings;
        this.product_title = product_title;
        this.product_image = product_image;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getMessage() {
        return message;
    }

    public String getRatings() {
        return ratings;
    }

    public String getProduct_title() {
        return product_title;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
