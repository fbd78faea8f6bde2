/*
 * Holds one bank account's details as plain fields, each read and written through its own getter
 * and setter with no checks, so any value, null included, is kept exactly as given.
 */
package com.obdeza.driver.model;

public class BankAccount {
    /**
     * Stays 0 until setBankAccountId is called; the String fields stay null until set.
     */
    private int bankAccountId;
    private String bankName;
    private String branch;
    /**
     * Kept as text rather than a number, so leading zeros or separators in an account number
     * survive as given.
     */
    private String accountNumber;
    private String nameOnAccount;

    public int getBankAccountId() {
        return bankAccountId;
    }

    public void setBankAccountId(int bankAccountId) {
        this.bankAccountId = bankAccountId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getNameOnAccount() {
        return nameOnAccount;
    }

    public void setNameOnAccount(String nameOnAccount) {
        this.nameOnAccount = nameOnAccount;
    }
}
