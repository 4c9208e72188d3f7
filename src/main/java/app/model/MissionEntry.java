package app.model;

public class MissionEntry {

    // A banner mission on the home screen
    public String id;
    public String name;
    public String type;
    public String imageUrl;
    public String detail;
    public String date;

    // A mission question: options is a JSON array of [id, text, detail] rows; answer, note and
    // answerId stay "0" until the question is answered
    public String title;
    public String options;
    public String extra;
    public String answer;
    public String note;
    public String answerId;

    public MissionEntry(String id, String name, String type, String imageUrl, String detail, String date) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.date = date;
    }

    public MissionEntry(String id, String type, String title, String options, String extra, String answer, String note, String answerId) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.options = options;
        this.extra = extra;
        this.answer = answer;
        this.note = note;
        this.answerId = answerId;
    }
}
