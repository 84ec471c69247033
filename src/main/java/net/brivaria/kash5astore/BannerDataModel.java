/*
 * One home banner: its image and where a tap leads (link_type with link_id, or an
 * external link).
 */
package net.brivaria.kash5astore;

public class BannerDataModel {

    String id;
    String link;
    String link_id;
    String link_type;
    String image;

    public BannerDataModel(String id, String link, String link_id, String link_type, String image) {
        this.id = id;
        this.link = link;
        this.link_id = link_id;
        this.link_type = link_type;
        this.image = image;
    }
}
