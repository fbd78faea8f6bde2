// Stand-in for the Midtrans SDK (com.midtrans.sdk): told the outcome of the payment UI flow.
package com.midtrans.sdk.corekit.callback;

import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public interface TransactionFinishedCallback {

    void onTransactionFinished(TransactionResult result);
}
