// Stand-in for the Midtrans SDK (com.midtrans.sdk): the paying user, as saved in LocalDataHandler.
package com.midtrans.sdk.corekit.models;

public class UserDetail {

    private String userFullName;
    private String email;
    private String phoneNumber;
    private String userId;

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
