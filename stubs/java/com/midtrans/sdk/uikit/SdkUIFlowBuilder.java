// Stand-in for the Midtrans SDK (com.midtrans.sdk): sets up MidtransSDK for the payment UI flow.
package com.midtrans.sdk.uikit;

import android.content.Context;
import android.util.Log;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;

public class SdkUIFlowBuilder {

    private String clientKey;
    private Context context;
    private TransactionFinishedCallback callback;
    private String merchantBaseUrl;
    private boolean logEnabled;

    private SdkUIFlowBuilder() {
    }

    public static SdkUIFlowBuilder init() {
        return new SdkUIFlowBuilder();
    }

    public SdkUIFlowBuilder setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public SdkUIFlowBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SdkUIFlowBuilder setTransactionFinishedCallback(TransactionFinishedCallback callback) {
        this.callback = callback;
        return this;
    }

    public SdkUIFlowBuilder setMerchantBaseUrl(String merchantBaseUrl) {
        this.merchantBaseUrl = merchantBaseUrl;
        return this;
    }

    public SdkUIFlowBuilder enableLog(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    /** Builds the SDK; without a context, client key or merchant URL it is not built. */
    public void buildSDK() {
        if (context == null || clientKey == null || merchantBaseUrl == null) {
            Log.e("SdkUIFlowBuilder", "buildSDK: context, client key and merchant base URL are required");
            return;
        }
        // Only the callback and log flag are passed on; the client key and merchant URL, which the
        // real SDK uses to reach its payment server, go unused here.
        MidtransSDK.init(callback, logEnabled);
    }
}
