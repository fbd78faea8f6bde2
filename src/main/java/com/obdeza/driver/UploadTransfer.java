package com.obdeza.driver;

/**
 * The transfer-proof upload for an invoice opened in Invoice (extra invoice_id): the same screen
 * as UploadBukti, which reads that extra too.
 */
public class UploadTransfer extends UploadBukti {
}
