/*
 * Holds one feedback entry as plain fields, and date is kept as text that is never parsed here.
 */
package com.obdeza.driver.model;

/** A rating a customer gave the driver: who, when, the comment and 1 to 5 stars. */
public class FeedbackModel {
    private String title;
    private String date;
    private String message;
    /**
     * The setter doesn't enforce the 1 to 5 range, so any int is stored, and an entry never given
     * a rating reads 0.
     */
    private int starRating;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStarRating() {
        return starRating;
    }

    public void setStarRating(int starRating) {
        this.starRating = starRating;
    }
}
