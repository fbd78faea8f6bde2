/*
 * Plain holder for one listed order, filled by setters; nothing here computes or checks the money
 * fields.
 */
package com.obdeza.driver.model;

/** A finished order in the earnings lists: when, where to, how paid and the fare. */
public class OrderRiwayatNewModel {
    private int orderId;
    /**
     * An int code with no constants here, set independently of payByCash and payByBalance.
     */
    private int paymentMethod;
    private String alamatTujuan;
    /**
     * Stored as given. Nothing checks that payByCash plus payByBalance adds up to it, so a price
     * of 10000 with 6000 and 3000 would be kept as is.
     */
    private int price;
    private String waktu;
    private int payByCash;
    private int payByBalance;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getAlamatTujuan() {
        return alamatTujuan;
    }

    public void setAlamatTujuan(String alamatTujuan) {
        this.alamatTujuan = alamatTujuan;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public int getPayByCash() {
        return payByCash;
    }

    public void setPayByCash(int payByCash) {
        this.payByCash = payByCash;
    }

    public int getPayByBalance() {
        return payByBalance;
    }

    public void setPayByBalance(int payByBalance) {
        this.payByBalance = payByBalance;
    }
}
