/*
 * One top-level category of the categories screen: its id and display name.
 */
package net.brivaria.kash5astore;

public class Category {

    String id;
    String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
