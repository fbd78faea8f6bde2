/*
 * Each field is set on its own and none is derived from another, so a chip is only consistent if
 * the caller sets every field it will read.
 */
package com.obdeza.driver.model;

/** A period chip of the earnings lists (a day, week or month); noHari 0 is the "Semua" chip. */
public class OrderRiwayatPeriodeModel {
    /**
     * noBulan and tanggal are plain ints with no range check.
     */
    private int noBulan;
    private int tanggal;
    /**
     * Because int fields start at 0, a model whose noHari is never set reads as the "Semua" chip,
     * so any other chip must set it.
     */
    private int noHari;
    private int noPekan;
    private int hariInt;
    private int pekanInt;
    private int bulanInt;

    public int getNoBulan() {
        return noBulan;
    }

    public void setNoBulan(int noBulan) {
        this.noBulan = noBulan;
    }

    public int getTanggal() {
        return tanggal;
    }

    public void setTanggal(int tanggal) {
        this.tanggal = tanggal;
    }

    public int getNoHari() {
        return noHari;
    }

    public void setNoHari(int noHari) {
        this.noHari = noHari;
    }

    public int getNoPekan() {
        return noPekan;
    }

    public void setNoPekan(int noPekan) {
        this.noPekan = noPekan;
    }

    public int getHariInt() {
        return hariInt;
    }

    public void setHariInt(int hariInt) {
        this.hariInt = hariInt;
    }

    public int getPekanInt() {
        return pekanInt;
    }

    public void setPekanInt(int pekanInt) {
        this.pekanInt = pekanInt;
    }

    public int getBulanInt() {
        return bulanInt;
    }

    public void setBulanInt(int bulanInt) {
        this.bulanInt = bulanInt;
    }
}
