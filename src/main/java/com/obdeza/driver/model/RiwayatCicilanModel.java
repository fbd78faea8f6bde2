/*
 * Holds one payment row as flat fields: an amount, a paid flag, two ids, two dates as text and a
 * proof-of-payment string.
 */
package com.obdeza.driver.model;

public class RiwayatCicilanModel {
    private int amount;
    /**
     * An int, not a boolean, so values other than 0 and 1 are stored as given, and an unset row
     * reads 0.
     */
    private int isPaid;
    private int receivableId;
    private int receivablePaymentId;
    /**
     * paymentDate and dueDate are never parsed or compared here, and each stays null until set.
     */
    private String paymentDate;
    private String dueDate;
    /**
     * Any string is kept, including null.
     */
    private String proofOfPayment;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public void setReceivableId(int receivableId) {
        this.receivableId = receivableId;
    }

    public int getReceivablePaymentId() {
        return receivablePaymentId;
    }

    public void setReceivablePaymentId(int receivablePaymentId) {
        this.receivablePaymentId = receivablePaymentId;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getProofOfPayment() {
        return proofOfPayment;
    }

    public void setProofOfPayment(String proofOfPayment) {
        this.proofOfPayment = proofOfPayment;
    }
}
