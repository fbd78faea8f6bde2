// Stand-in for the Midtrans SDK (com.midtrans.sdk): the outcome of the payment UI flow.
package com.midtrans.sdk.corekit.models.snap;

import com.midtrans.sdk.corekit.models.TransactionResponse;

public class TransactionResult {

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_INVALID = "invalid";

    private final TransactionResponse response;
    private final String status;

    public TransactionResult(TransactionResponse response, String status) {
        this.response = response;
        this.status = status;
    }

    /** The service's answer, or null when the transaction never reached it. */
    public TransactionResponse getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    /** Whether the user left the payment UI; the stand-in shows none, so it never is. */
    public boolean isTransactionCanceled() {
        return false;
    }
}
