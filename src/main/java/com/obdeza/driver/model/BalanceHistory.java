package com.obdeza.driver.model;

public class BalanceHistory {
    private int userBalanceHistoryId;
    private int amount;
    private String balanceChangeNote;
    private String changeTime;
    private String transactionType;
    private int userId;

    public void setUserBalanceHistoryId(int userBalanceHistoryId) {
        this.userBalanceHistoryId = userBalanceHistoryId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getBalanceChangeNote() {
        return balanceChangeNote;
    }

    public void setBalanceChangeNote(String balanceChangeNote) {
        this.balanceChangeNote = balanceChangeNote;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
