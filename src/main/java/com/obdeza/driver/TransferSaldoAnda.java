package com.obdeza.driver;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The camera screen that scans the recipient's QR code for TransferSaldo (zxing's capture
 * screen; IntentIntegrator hands its result back to TransferSaldo.onActivityResult).
 */
public class TransferSaldoAnda extends CaptureActivity {
}
