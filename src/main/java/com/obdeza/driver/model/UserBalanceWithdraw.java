/*
 * Holds one withdrawal's id, status, date and amount.
 */
package com.obdeza.driver.model;

public class UserBalanceWithdraw {
    private int userBalanceWithdrawId;
    /**
     * A String here, unlike the int status of Order and HistoryPoinModel, so it carries text
     * rather than a numeric code.
     */
    private String status;
    private String date;
    /**
     * An int, so only whole amounts fit; date stays unparsed text.
     */
    private int amount;

    public int getUserBalanceWithdrawId() {
        return userBalanceWithdrawId;
    }

    public void setUserBalanceWithdrawId(int userBalanceWithdrawId) {
        this.userBalanceWithdrawId = userBalanceWithdrawId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
