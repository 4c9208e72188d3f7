/*
 * Plain holder of four display strings, all set once in the constructor and kept as given.
 */
package app.main.core.model;

public class Member {

    // A director: the last two fields are not used
    public String name;
    public String department;
    public String detail;
    public String avatarUrl;

    public Member(String name, String department, String detail, String avatarUrl, String fifth, String sixth) {
        this.name = name;
        this.department = department;
        this.detail = detail;
        this.avatarUrl = avatarUrl;
    }
}
