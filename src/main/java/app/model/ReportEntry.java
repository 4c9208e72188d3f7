/*
 * Plain holder of five positional strings, stored in the order given. The names carry no meaning
 * beyond that order.
 */
package app.model;

public class ReportEntry {

    // A row of the home screen's part12 list; nothing reads its fields yet
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;

    public ReportEntry(String first, String second, String third, String fourth, String fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
