package com.obdeza.driver.model;

/** One setting of the app kept on the device, e.g. IS_ONLINE = "true". */
public class SettingApp {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
