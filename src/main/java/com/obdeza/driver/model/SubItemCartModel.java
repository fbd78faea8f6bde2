/*
 * Holds an add-on's id, name and price. The price is a plain int with no link to the menu line's
 * totals, so adding it in is up to the caller.
 */
package com.obdeza.driver.model;

/** An add-on of a food order's menu line. */
public class SubItemCartModel {
    private int id_sub, priceSubItem;
    private String namaSubItem;

    public int getId_sub() {
        return id_sub;
    }

    public void setId_sub(int id_sub) {
        this.id_sub = id_sub;
    }

    public String getNamaSubItem() {
        return namaSubItem;
    }

    public void setNamaSubItem(String namaSubItem) {
        this.namaSubItem = namaSubItem;
    }

    public int getPriceSubItem() {
        return priceSubItem;
    }

    public void setPriceSubItem(int priceSubItem) {
        this.priceSubItem = priceSubItem;
    }
}
