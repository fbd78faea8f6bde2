/*
 * Holds one user's id, names, contact details and driver type as flat fields with no validation.
 */
package com.obdeza.driver.model;

public class User {
    private int userId;
    /**
     * username and email are separate fields that nothing here keeps equal, so setting a new email
     * leaves the username unchanged.
     */
    private String username;
    private String email;
    private String fullName;
    private String phone;
    /**
     * An int code with no constants here, and it reads 0 until set.
     */
    private int driverType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getDriverType() {
        return driverType;
    }

    public void setDriverType(int driverType) {
        this.driverType = driverType;
    }
}
