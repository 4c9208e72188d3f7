/*
 * Plain holder of four strings. position is kept as text, so it must be parsed before it can serve
 * as an index.
 */
package app.model;

// One option of a question: [id, text, detail], and the question's position as text
public class EvaluationAnswer {

    public String id;
    public String text;
    public String detail;
    public String position;

    public EvaluationAnswer(String id, String text, String detail, String position) {
        this.id = id;
        this.text = text;
        this.detail = detail;
        this.position = position;
    }
}
