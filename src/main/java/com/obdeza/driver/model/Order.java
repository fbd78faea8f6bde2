/*
 * Holds an order's ids, names, places, kind and state as flat fields, filled one setter at a time
 * with no validation.
 */
package com.obdeza.driver.model;

/** An order as listed: customer, addresses, type and status. */
public class Order {
    /**
     * orderTransportId and userId default to 0 until set, so an unset id can't be told from a real
     * 0.
     */
    private int orderTransportId;
    private int userId;
    private String nama;
    private String alamatAwal;
    private String alamatTujuan;
    /**
     * jenisOrder and jenisOrderTeks are kept apart. Setting the code never updates the text, so a
     * caller that changes one must change the other too.
     */
    private int jenisOrder;
    /**
     * The same split holds for status and statusTeks.
     */
    private int status;
    /**
     * null until set, like every String field here.
     */
    private String note;
    /**
     * latAwal and lngAwal form one coordinate pair, and latTujuan and lngTujuan form another.
     * Nothing checks their range, and an unset pair reads 0.0, 0.0, which is a real point, so zero
     * can't signal that a pair is missing.
     */
    private double latAwal;
    private double lngAwal;
    private double latTujuan;
    private double lngTujuan;
    private String statusTeks;
    /**
     * Holds the address as plain text, and it is null until set.
     */
    private String url_client_photo;
    private String jenisOrderTeks;
    /**
     * An int code with no constants here; 0 means either that it was never set or that 0 was
     * stored.
     */
    private int driverTypeId;
    private int driverId;

    public int getOrderTransportId() {
        return orderTransportId;
    }

    public void setOrderTransportId(int orderTransportId) {
        this.orderTransportId = orderTransportId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamatAwal() {
        return alamatAwal;
    }

    public void setAlamatAwal(String alamatAwal) {
        this.alamatAwal = alamatAwal;
    }

    public String getAlamatTujuan() {
        return alamatTujuan;
    }

    public void setAlamatTujuan(String alamatTujuan) {
        this.alamatTujuan = alamatTujuan;
    }

    public int getJenisOrder() {
        return jenisOrder;
    }

    public void setJenisOrder(int jenisOrder) {
        this.jenisOrder = jenisOrder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getLatAwal() {
        return latAwal;
    }

    public void setLatAwal(double latAwal) {
        this.latAwal = latAwal;
    }

    public double getLngAwal() {
        return lngAwal;
    }

    public void setLngAwal(double lngAwal) {
        this.lngAwal = lngAwal;
    }

    public double getLatTujuan() {
        return latTujuan;
    }

    public void setLatTujuan(double latTujuan) {
        this.latTujuan = latTujuan;
    }

    public double getLngTujuan() {
        return lngTujuan;
    }

    public void setLngTujuan(double lngTujuan) {
        this.lngTujuan = lngTujuan;
    }

    public String getStatusTeks() {
        return statusTeks;
    }

    public void setStatusTeks(String statusTeks) {
        this.statusTeks = statusTeks;
    }

    public String getUrl_client_photo() {
        return url_client_photo;
    }

    public void setUrl_client_photo(String url_client_photo) {
        this.url_client_photo = url_client_photo;
    }

    public String getJenisOrderTeks() {
        return jenisOrderTeks;
    }

    public void setJenisOrderTeks(String jenisOrderTeks) {
        this.jenisOrderTeks = jenisOrderTeks;
    }

    public int getDriverTypeId() {
        return driverTypeId;
    }

    public void setDriverTypeId(int driverTypeId) {
        this.driverTypeId = driverTypeId;
    }

    public int getDriverId() {
        return driverId;
    }
}
