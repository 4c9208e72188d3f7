/*
 * Plain holder of the four strings that describe one side menu row, set once.
 */
package app.model;

public class MenuEntry {

    // A side menu entry: its first field (an id) is not used
    public String title;
    public String icon;
    public String badge;
    public String action;

    public MenuEntry(String id, String title, String icon, String badge, String action) {
        this.title = title;
        this.icon = icon;
        this.badge = badge;
        this.action = action;
    }
}
