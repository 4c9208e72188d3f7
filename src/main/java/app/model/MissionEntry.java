/*
 * One class serves two shapes of mission data, chosen by constructor: the six-argument form fills
 * the banner fields and the eight-argument form fills the question fields. Fields of the other
 * shape stay null, so code must know which form made an object.
 */
package app.model;

public class MissionEntry {

    // A banner mission on the home screen
    public String id;
    public String name;
    public String type;
    public String imageUrl;
    public String detail;
    public String date;

    // A mission question: optionsJson is a JSON array of [id, text, detail] rows; answer,
    // answerDetail and answerId stay "0" until the question is answered
    public String title;
    public String optionsJson;
    public String extra;
    public String answer;
    public String answerDetail;
    public String answerId;

    /**
     * In this form, title, optionsJson, extra and the three answer fields stay null.
     */
    public MissionEntry(String id, String name, String type, String imageUrl, String detail, String date) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.date = date;
    }

    /**
     * Shares id and type with the banner form. name, imageUrl, detail and date stay null here.
     */
    public MissionEntry(String id, String type, String title, String optionsJson, String extra, String answer, String answerDetail, String answerId) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.optionsJson = optionsJson;
        this.extra = extra;
        this.answer = answer;
        this.answerDetail = answerDetail;
        this.answerId = answerId;
    }
}
