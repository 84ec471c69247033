/*
 * One notification sent to the user: title, message, optional image URL and creation time
 * (a timestamp like "2026-12-01T10:00:00.000000Z").
 */
package net.brivaria.kash5astore;

public class NotificationRecord {

    String id;
    String title;
    String message;
    String image;
    String created;

    public NotificationRecord(String id, String title, String message, String image, String created) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.image = image;
        this.created = created;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getCreated() {
        return created;
    }
}
