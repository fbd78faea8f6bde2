// Stand-in for the Midtrans SDK (com.midtrans.sdk): what is to be paid (order id, gross amount,
// items).
package com.midtrans.sdk.corekit.core;

import com.midtrans.sdk.corekit.models.ItemDetails;

import java.util.ArrayList;

public class TransactionRequest {

    final String orderId;
    final double grossAmount;
    ArrayList<ItemDetails> itemDetails = new ArrayList<>();

    public TransactionRequest(String orderId, double grossAmount) {
        this.orderId = orderId;
        this.grossAmount = grossAmount;
    }

    public void setItemDetails(ArrayList<ItemDetails> itemDetails) {
        this.itemDetails = itemDetails == null ? new ArrayList<ItemDetails>() : itemDetails;
    }
}
