/*
 * Plain holder of six strings for one notification entry, set once in the constructor and kept as
 * received.
 */
package app.model;

public class NotificationItem {

    public String id;
    public String title;
    public String date;
    public String body;
    // "text[-]link"
    public String content;
    public String extra;

    public NotificationItem(String id, String title, String date, String body, String content, String extra) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.body = body;
        // A content value without the marker has no link part.
        this.content = content;
        this.extra = extra;
    }
}
