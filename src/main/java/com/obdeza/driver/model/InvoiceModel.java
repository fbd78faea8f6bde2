/*
 * Holds one invoice as flat fields: ids, dates as text, an int amount, and payment details stored
 * alongside the payment ids rather than looked up.
 */
package com.obdeza.driver.model;

public class InvoiceModel {
    /**
     * Defaults to 0 until set, so an unset id can't be told apart from a real 0.
     */
    private int invoiceId;
    private int userId;
    private String fullName;
    private String dateCreated;
    /**
     * dateCreated and dueDate are Strings that are never parsed or compared here, so any check
     * that one comes before the other is up to the caller.
     */
    private String dueDate;
    private String description;
    /**
     * An int, so only whole amounts fit, up to Integer.MAX_VALUE, 2,147,483,647.
     */
    private int amount;
    private String paymentName;
    private String paymentDescription;
    /**
     * paymentStatus and paymentStatusId are set separately, and nothing keeps them in step. The
     * same holds for paymentName and paymentDescription against paymentMethodId, the same three
     * values a PaymentMethod carries.
     */
    private String paymentStatus;
    private int paymentStatusId;
    private int paymentMethodId;

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getPaymentStatusId() {
        return paymentStatusId;
    }

    public void setPaymentStatusId(int paymentStatusId) {
        this.paymentStatusId = paymentStatusId;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }
}
