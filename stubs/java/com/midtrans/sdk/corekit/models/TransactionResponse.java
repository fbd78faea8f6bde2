// Stand-in for the Midtrans SDK (com.midtrans.sdk): the payment service's answer to a transaction.
package com.midtrans.sdk.corekit.models;

import java.util.ArrayList;

public class TransactionResponse {

    private final ArrayList<String> validationMessages;

    public TransactionResponse(ArrayList<String> validationMessages) {
        this.validationMessages = validationMessages;
    }

    /** What the service found wrong with the request; empty when nothing. */
    public ArrayList<String> getValidationMessages() {
        return validationMessages;
    }
}
