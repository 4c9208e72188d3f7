/*
 * Plain holder of one past period's display strings. status is text compared with "1", not a
 * number.
 */
package app.model;

public class PeriodItem {

    // A past period: status "1" shows the first status mark; the last two fields are not used
    public String title;
    public String date;
    public String detail;
    public String status;

    public PeriodItem(String title, String date, String detail, String status, String fifth, String sixth) {
        this.title = title;
        this.date = date;
        this.detail = detail;
        this.status = status;
    }
}
