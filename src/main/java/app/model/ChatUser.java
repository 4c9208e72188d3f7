/*
 * Plain holder of six strings describing one chat user, all set once in the constructor and kept
 * as given, including nulls.
 */
package app.model;

public class ChatUser {

    public String title;
    public String description;
    public String badge;
    public String imageUrl;
    public String city;
    public String id;

    public ChatUser(String title, String description, String badge, String imageUrl, String city, String id) {
        this.title = title;
        this.description = description;
        this.badge = badge;
        this.imageUrl = imageUrl;
        this.city = city;
        this.id = id;
    }
}
