/*
 * One mission as a list row: ten strings set once, with its questions carried inside as raw JSON
 * text.
 */
package app.model;

public class MissionItem {

    public String title;
    public String imageUrl;
    public String type;
    public String date;
    public String time;
    public String point;
    public String id;
    public String name;
    // JSON array of [key, text, answer] rows; "[]" when the mission has no answers
    public String questionArray;
    public String status;

    /**
     * Each argument goes to the field of the same name. Note that id comes seventh, after point,
     * so positional callers must keep that order.
     */
    public MissionItem(String title, String imageUrl, String type, String date, String time, String point, String id, String name, String questionArray, String status) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.type = type;
        this.date = date;
        this.time = time;
        this.point = point;
        this.id = id;
        this.name = name;
        this.questionArray = questionArray;
        this.status = status;
    }
}
