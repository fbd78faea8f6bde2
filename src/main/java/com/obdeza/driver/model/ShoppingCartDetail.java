/*
 * Exposes one cart line's product, price, quantity, subtotal and note through getters only.
 */
package com.obdeza.driver.model;

public class ShoppingCartDetail {
    private String productName;
    private String productImage;
    private int price;
    private int qty;
    /**
     * Stored on its own, not computed from price and qty, so it need not equal their product.
     */
    private int subTotal;
    private String note;

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public int getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public int getSubTotal() {
        return subTotal;
    }

    public String getNote() {
        return note;
    }
}
