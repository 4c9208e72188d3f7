/*
 * Plain holder of fourteen strings for one certificate entry, all set once in the constructor and
 * kept as given.
 */
package lib.app.core.model;

public class CertificationItem {

    public String id;
    public String date;
    public String backImage;
    public String firstImage;
    public String thirdImage;
    public String secondImage;
    public String detail;
    public String detail1;
    public String bottomMessage;
    public String heading;
    public String heading1;
    public String heading2;
    public String detail11;
    public String detail12;

    /**
     * Every argument is a String, so swapping two of them still compiles. Note that thirdImage
     * comes before secondImage, and detail11 and detail12 come last. Positional callers must
     * follow exactly this order.
     */
    public CertificationItem(String id, String date, String backImage, String firstImage, String thirdImage,
                             String secondImage, String detail, String detail1, String bottomMessage,
                             String heading, String heading1, String heading2, String detail11, String detail12) {
        this.id = id;
        this.date = date;
        this.backImage = backImage;
        this.firstImage = firstImage;
        this.thirdImage = thirdImage;
        this.secondImage = secondImage;
        this.detail = detail;
        this.detail1 = detail1;
        this.bottomMessage = bottomMessage;
        this.heading = heading;
        this.heading1 = heading1;
        this.heading2 = heading2;
        this.detail11 = detail11;
        this.detail12 = detail12;
    }
}
