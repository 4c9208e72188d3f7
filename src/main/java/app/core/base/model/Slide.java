/*
 * Plain data holder carried to the walkthrough screen inside an Intent. Being Serializable is what
 * lets a list of slides travel as an extra.
 */
package app.core.base.model;

import java.io.Serializable;

/**
 * One page of the first-start walkthrough: a picture over a background, a title and a description.
 */
public class Slide implements Serializable {
    public String imageUrl;
    public String backgroundUrl;
    public String title;
    public String description;

    public Slide(String imageUrl, String backgroundUrl, String title, String description) {
        this.imageUrl = imageUrl;
        this.backgroundUrl = backgroundUrl;
        this.title = title;
        this.description = description;
    }
}
