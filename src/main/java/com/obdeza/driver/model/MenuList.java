package com.obdeza.driver.model;

/** One row of a menu list: an id or an icon and its text. */
public class MenuList {
    private int id;
    private int icon;
    private String teks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTeks() {
        return teks;
    }

    public void setTeks(String teks) {
        this.teks = teks;
    }
}
