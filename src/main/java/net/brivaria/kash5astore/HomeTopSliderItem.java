/*
 * One page of a top image slider (home slideshow or product gallery): the image URL.
 */
package net.brivaria.kash5astore;

public class HomeTopSliderItem {

    String image;

    public HomeTopSliderItem(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
