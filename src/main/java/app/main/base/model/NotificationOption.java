/*
 * One switchable notification setting. Its key identifies the setting when a new status is sent
 * for it.
 */
package app.main.base.model;

public class NotificationOption {

    public String title;
    // "0" off, "1" on
    public String status;
    public String key;

    public NotificationOption(String title, String status, String key) {
        this.title = title;
        this.status = status;
        this.key = key;
    }
}
