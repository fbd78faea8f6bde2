/*
 * Holds an update notice's title, changelog and update address as text, plus an int id.
 */
package com.obdeza.driver.model;

public class VersionManagement {
    private int id;
    private String notificationTitle;
    private String changelog;
    /**
     * Kept as any string given, with no check that it is a well-formed URL, and it is null until
     * set.
     */
    private String urlToUpdate;

    public void setId(int id) {
        this.id = id;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public String getUrlToUpdate() {
        return urlToUpdate;
    }

    public void setUrlToUpdate(String urlToUpdate) {
        this.urlToUpdate = urlToUpdate;
    }
}
