package com.obdeza.driver.model;

/** One message of a chat room: who wrote it (their email), the text and the time it was sent. */
public class ChatModel {
    private String userName, message, time;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
