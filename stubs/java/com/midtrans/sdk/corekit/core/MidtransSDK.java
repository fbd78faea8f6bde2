// Stand-in for the Midtrans SDK (com.midtrans.sdk), a billing service that can't be reached here:
// no payment is ever taken. startPaymentUiFlow shows no payment UI and answers the set transaction
// through the TransactionFinishedCallback with the "pending" (unpaid) status.
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

import java.util.ArrayList;

public class MidtransSDK {

    private static final String TAG = "MidtransSDK";

    /**
     * The status a payment is answered with: pending, that is unpaid. No app code can change it
     * (package-private, no setter); only a test may, directly or by reflection.
     */
    static String answeredStatus = TransactionResult.STATUS_PENDING;

    private static MidtransSDK instance;

    private TransactionFinishedCallback callback;
    private boolean logEnabled;
    private TransactionRequest transactionRequest;

    private MidtransSDK() {
    }

    public static synchronized MidtransSDK getInstance() {
        if (instance == null) {
            instance = new MidtransSDK();
        }
        return instance;
    }

    /** Set up by SdkUIFlowBuilder.buildSDK(). */
    public static synchronized MidtransSDK init(TransactionFinishedCallback callback, boolean logEnabled) {
        MidtransSDK sdk = getInstance();
        sdk.callback = callback;
        sdk.logEnabled = logEnabled;
        sdk.transactionRequest = null;
        return sdk;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.transactionRequest = transactionRequest;
    }

    /**
     * Answers on the main thread, after the caller has returned: a set transaction gets the
     * answered status (pending); without a transaction the answer is invalid.
     */
    public void startPaymentUiFlow(Context context) {
        final TransactionFinishedCallback target = callback;
        if (target == null) {
            Log.e(TAG, "startPaymentUiFlow: the SDK was not built (SdkUIFlowBuilder.buildSDK)");
            return;
        }
        final TransactionResult result = answer(transactionRequest);
        if (logEnabled) {
            Log.d(TAG, "order " + (transactionRequest == null ? null : transactionRequest.orderId)
                    + ": " + result.getStatus());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onTransactionFinished(result);
            }
        });
    }

    private static TransactionResult answer(TransactionRequest request) {
        String status = answeredStatus;
        if (request == null || TransactionResult.STATUS_INVALID.equals(status)) {
            return new TransactionResult(null, TransactionResult.STATUS_INVALID);
        }
        return new TransactionResult(new TransactionResponse(new ArrayList<String>()), status);
    }
}
