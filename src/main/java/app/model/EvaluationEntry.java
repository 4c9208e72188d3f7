/*
 * Mutable state of one feedback question. The options are kept as raw JSON text and parsed where
 * they are needed, and the two answer fields are rewritten when an option is picked.
 */
package app.model;

// One feedback question: optionsJson is a JSON array of [id, text, detail] rows; answerId (the
// chosen option's id) is "0" until an option is chosen, answerText holds the option's text
public class EvaluationEntry {

    public String id;
    public String title;
    public String optionsJson;
    public String answerText;
    public String answerId;

    public EvaluationEntry(String id, String title, String optionsJson, String answerText, String answerId) {
        this.id = id;
        this.title = title;
        this.optionsJson = optionsJson;
        this.answerText = answerText;
        this.answerId = answerId;
    }
}
