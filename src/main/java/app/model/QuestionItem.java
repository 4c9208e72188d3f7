/*
 * One [key, text, answer] row of a mission's question array, held as three strings.
 */
package app.model;

public class QuestionItem {

    public String key;
    public String text;
    public String answer;

    public QuestionItem(String key, String text, String answer) {
        this.key = key;
        this.text = text;
        this.answer = answer;
    }
}
