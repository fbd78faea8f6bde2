/*
 * Holds a single bank name as plain text, null until setBankName is called.
 */
package com.obdeza.driver.model;

public class BankOptionModel {
    private String bankName;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
