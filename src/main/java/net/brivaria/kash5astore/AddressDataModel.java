/*
 * Plain data holder for one saved delivery address. Every field is a string as the server sends it;
 * latitude and longitude are decimal degrees. Saved to and loaded from a file by JSONSerializer.
 */
package net.brivaria.kash5astore;

/**
 * Fields have package access, so classes in the same package can read and set them directly;
 * getters exist for id through title only, none for is_default, landmark, latitude or longitude.
 */
public class AddressDataModel {

    String id;
    /**
     * The three ids and the three names describe the same country, state and area; nothing here
     * checks that they agree.
     */
    String country_id;
    String state_id;
    String area_id;
    String country_name;
    String state_name;
    String area_name;
    String block;
    String street;
    String avenue;
    String house;
    String floor;
    String title;
    /**
     * Kept as the server's text rather than a boolean, so any test of it is a string comparison.
     */
    String is_default;
    String landmark;
    String latitude;
    String longitude;

    /**
     * Stores all seventeen values in declaration order without checking or converting them; a null
     * argument stays null and its getter returns null.
     */
    public AddressDataModel(String id, String country_id, String state_id, String area_id, String country_name,
                            String state_name, String area_name, String block, String street, String avenue,
                            String house, String floor, String title, String is_default, String landmark,
                            String latitude, String longitude) {
        this.id = id;
        this.country_id = country_id;
        this.state_id = state_id;
        this.area_id = area_id;
        this.country_name = country_name;
        this.state_name = state_name;
        this.area_name = area_name;
        this.block = block;
        this.street = street;
        this.avenue = avenue;
        this.house = house;
        this.floor = floor;
        this.title = title;
        this.is_default = is_default;
        this.landmark = landmark;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getState_id() {
        return state_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getState_name() {
        return state_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getBlock() {
        return block;
    }

    public String getStreet() {
        return street;
    }

    public String getAvenue() {
        return avenue;
    }

    public String getHouse() {
        return house;
    }

    public String getFloor() {
        return floor;
    }

    public String getTitle() {
        return title;
    }
}
