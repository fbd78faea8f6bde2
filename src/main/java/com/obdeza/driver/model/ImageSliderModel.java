/*
 * Holds one slider item's text and image address, all as Strings except the int id.
 */
package com.obdeza.driver.model;

/** One item of the dashboard's image slider. */
public class ImageSliderModel {
    private int image_slider_id;
    private String title;
    private String content;
    /**
     * Kept as text and never parsed here.
     */
    private String date_created;
    /**
     * Stored as whatever string is given, with no check on its form, and it is null until set.
     */
    private String image_url;

    public void setImage_slider_id(int image_slider_id) {
        this.image_slider_id = image_slider_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
