/*
 * Carries one installment record as plain fields set one at a time, and no field is computed from
 * another.
 */
package com.obdeza.driver.model;

public class CicilanModel {
    private int installment;
    private int receivableId;
    /**
     * totalInstallment and paid are independent ints. Nothing here checks that paid stays within
     * totalInstallment or works out what is left, so a caller must compare them itself.
     */
    private int totalInstallment;
    private int paid;
    /**
     * type is free text: any string is kept as given, and it reads null if never set.
     */
    private String type;
    private int noNa;

    public void setInstallment(int installment) {
        this.installment = installment;
    }

    public int getReceivableId() {
        return receivableId;
    }

    public void setReceivableId(int receivableId) {
        this.receivableId = receivableId;
    }

    public int getTotalInstallment() {
        return totalInstallment;
    }

    public void setTotalInstallment(int totalInstallment) {
        this.totalInstallment = totalInstallment;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNoNa() {
        return noNa;
    }

    public void setNoNa(int noNa) {
        this.noNa = noNa;
    }
}
