/*
 * Holds one payment option: an int id plus a name, a description and an icon as text.
 */
package com.obdeza.driver.model;

public class PaymentMethod {
    /**
     * Defaults to 0 until set. InvoiceModel carries this same id with its own copies of the name
     * and description.
     */
    private int paymentMethodId;
    private String paymentName;
    private String description;
    /**
     * A String, unlike MenuList's int icon, so it is not a drawable resource id.
     */
    private String paymentIcon;

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPaymentIcon() {
        return paymentIcon;
    }

    public void setPaymentIcon(String paymentIcon) {
        this.paymentIcon = paymentIcon;
    }
}
