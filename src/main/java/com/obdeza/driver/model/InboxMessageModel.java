/*
 * Holds one inbox message as plain fields, and the class neither parses the timestamp nor
 * interprets is_read.
 */
package com.obdeza.driver.model;

/** One inbox notification: id, title, message, read flag (0 = unread) and "yyyy-MM-dd HH:mm:ss" time. */
public class InboxMessageModel {
    private int notification_id;
    private String title;
    private String message;
    /**
     * Stored as given, so values other than 0 and 1 are kept, and a model never given a value
     * reads 0, the unread state.
     */
    private int is_read;
    /**
     * Kept as text. In that fixed-width format, string order matches time order, so two timestamps
     * can be compared as strings directly.
     */
    private String timestamp;

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
