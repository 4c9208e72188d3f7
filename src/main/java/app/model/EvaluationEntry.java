package app.model;

// One feedback question: options is a JSON array of [id, text, detail] rows; rating is "0" until
// an option is chosen
public class EvaluationEntry {

    public String id;
    public String title;
    public String options;
    public String note;
    public String rating;

    public EvaluationEntry(String id, String title, String options, String note, String rating) {
        this.id = id;
        this.title = title;
        this.options = options;
        this.note = note;
        this.rating = rating;
    }
}
