// Stand-in for the Midtrans SDK (com.midtrans.sdk): the customer of a transaction.
package com.midtrans.sdk.corekit.models;

public class CustomerDetails {

    private String firstName;
    private String email;
    private String phone;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
