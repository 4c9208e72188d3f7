/*
 * Plain holder of eight strings set once in the constructor. point, success and count are kept as
 * text, so any arithmetic on them needs parsing first.
 */
package app.model;

public class MajorItem {

    public String id;
    public String name;
    public String image;
    public String point;
    public String success;
    public String count;
    public String extraOne;
    public String extraTwo;

    public MajorItem(String id, String name, String image, String point, String success, String count,
                     String extraOne, String extraTwo) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.point = point;
        this.success = success;
        this.count = count;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
    }
}
