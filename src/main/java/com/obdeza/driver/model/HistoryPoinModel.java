/*
 * Holds one history entry as plain fields set one at a time, and changeTime stays text that is
 * never parsed here.
 */
package com.obdeza.driver.model;

public class HistoryPoinModel {
    private String changeTime;
    private int poinHistoryId;
    private int userId;
    /**
     * value and poinUang are separate ints with no link between them, so updating one leaves the
     * other as it was.
     */
    private int value;
    private int poinUang;
    /**
     * A bare int code with no named constants here, and it reads 0 when never set.
     */
    private int status;

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public void setPoinHistoryId(int poinHistoryId) {
        this.poinHistoryId = poinHistoryId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPoinUang() {
        return poinUang;
    }

    public void setPoinUang(int poinUang) {
        this.poinUang = poinUang;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
