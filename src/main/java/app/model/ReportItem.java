/*
 * One report row: a title with two subtitles, a task title and rate, a question title and rate,
 * and a general rate. All are kept as received text, so any maths on the rates needs parsing
 * first.
 */
package app.model;

public class ReportItem {

    public String title;
    public String subtitle1;
    public String subtitle2;
    public String taskTitle;
    public String taskRate;
    public String questionTitle;
    public String questionRate;
    public String generalRate;

    public ReportItem(String title, String subtitle1, String subtitle2, String taskTitle, String taskRate,
                      String questionTitle, String questionRate, String generalRate) {
        this.title = title;
        this.subtitle1 = subtitle1;
        this.subtitle2 = subtitle2;
        this.taskTitle = taskTitle;
        this.taskRate = taskRate;
        this.questionTitle = questionTitle;
        this.questionRate = questionRate;
        this.generalRate = generalRate;
    }
}
