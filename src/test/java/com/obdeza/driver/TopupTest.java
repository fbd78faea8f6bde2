/*
 * Tests the manual top-up bill and the proof-of-payment upload screens. TagihanTopUp and Invoice
 * show an invoice from the server, and UploadBukti and UploadTransfer send a picked photo that
 * moves the invoice to status 4, waiting for verification. pickPhoto answers the screen's image
 * request with a small file, so uploads go through the real picking path. Invoice 1 serves as the
 * unpaid case and invoice 3 as the already paid one.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class TopupTest extends AppTest {

    /** Picks a photo on an upload screen: tap the image, the system picker answers with a file. */
    static void pickPhoto(Activity a, int imageId) throws Exception {
        // Writes a seven-byte file into the cache dir; the proof_size of 7 checked later shows
        // that all of it arrived.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bukti.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        click(a, imageId);
        Intent picker = nextStarted(a);
        // The screen must ask through ACTION_GET_CONTENT; the answer is a file Uri, whose path
        // ImagePicker hands on directly without copying.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void manualBillTakesProofAndReloads() throws Exception {
        loginAs(1);
        TagihanTopUp t = launch(TagihanTopUp.class, with(TagihanTopUp.class, "idNa", 1));
        // The bill loads from the server after launch, so the test waits for the status text
        // before checking any field.
        await(() -> text(t, R.id.tv_status_name).length() > 0);
        assertEquals("Rp 100,000", text(t, R.id.tvAmount));
        assertEquals("Transfer BCA", text(t, R.id.tvPaymentName));
        assertTrue(text(t, R.id.tvPaymentDesc).contains("BCA 123-456-7890"));
        assertEquals("Belum Dibayar", text(t, R.id.tv_status_name));
        assertEquals(View.VISIBLE, view(t, R.id.LL_button).getVisibility());

        // btn_batal leads to the upload screen, which first refuses an upload made with no photo.
        click(t, R.id.btn_batal);
        Intent up = nextStarted(t);
        assertEquals(UploadBukti.class.getName(), up.getComponent().getClassName());
        UploadBukti u = launch(UploadBukti.class, up);
        assertEquals("Pilih foto bukti transfer terlebih dahulu", WalletTest.alertAfter(u, R.id.btn_upload));
        pickPhoto(u, R.id.iv_bukti);
        click(u, R.id.btn_upload);
        await(u::isFinishing);
        // The upload finishes with RESULT_OK, and the server row now holds status 4 and a
        // proof_size equal to the seven bytes written by pickPhoto.
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        JSONObject inv = server.state.find("invoice", "invoice_id", 1);
        assertEquals(4, inv.getInt("payment_status_id"));
        assertEquals(7, inv.getInt("proof_size"));

        long threads = volleyThreads();
        // Feeding RESULT_OK back to the bill makes it reload; it then shows the waiting status and
        // hides the upload buttons.
        shadowOf(t).receiveResult(up, Activity.RESULT_OK, null);
        await(() -> text(t, R.id.tv_status_name).equals("Menunggu Verifikasi"));
        assertEquals(View.GONE, view(t, R.id.LL_button).getVisibility());
        assertEquals(threads, volleyThreads());   // the reload uses the screen's queue
    }

    @Test
    public void paidBillShowsNoUploadAndProofIsRefusedByServer() throws Exception {
        loginAs(1);
        // Invoice 3 is already paid: the bill hides the upload buttons and shows the approval
        // block.
        TagihanTopUp t = launch(TagihanTopUp.class, with(TagihanTopUp.class, "idNa", 3));
        await(() -> text(t, R.id.tv_status_name).equals("Lunas"));
        assertEquals(View.GONE, view(t, R.id.LL_button).getVisibility());
        assertEquals(View.VISIBLE, view(t, R.id.LL_approve).getVisibility());

        UploadBukti u = launch(UploadBukti.class, with(UploadBukti.class, "idNa", 3));
        pickPhoto(u, R.id.iv_bukti);
        // The server refuses a proof for the paid invoice with an alert, so the screen stays open
        // and the balance is untouched.
        assertEquals("Tagihan sudah Lunas", WalletTest.alertAfter(u, R.id.btn_upload));
        assertTrue(!u.isFinishing());
        assertEquals(200000, balance(1));
    }

    @Test
    public void invoiceShownAndLeadsToUploadUnlessPaid() throws Exception {
        loginAs(1);
        Invoice i = launch(Invoice.class, with(Invoice.class, "invoice_id", 1));
        // The invoice header fills in only after the server answers, so the test waits for it
        // before checking price, method and status.
        await(() -> text(i, R.id.tv_invoice_id).equals("INVOICE #1"));
        assertEquals("Rp 100,000", text(i, R.id.tv_price));
        assertEquals("Transfer BCA", text(i, R.id.tv_payment_name));
        assertEquals("Belum Dibayar", text(i, R.id.tv_payment_status));
        assertEquals(View.VISIBLE, view(i, R.id.btn_upload_transfer).getVisibility());
        // The upload button forwards the same invoice_id to UploadTransfer, whose upload also sets
        // status 4.
        click(i, R.id.btn_upload_transfer);
        Intent up = nextStarted(i);
        assertEquals(UploadTransfer.class.getName(), up.getComponent().getClassName());
        assertEquals(1, up.getIntExtra("invoice_id", 0));
        UploadTransfer u = launch(UploadTransfer.class, up);
        pickPhoto(u, R.id.iv_bukti);
        click(u, R.id.btn_upload);
        await(u::isFinishing);
        assertEquals(4, server.state.find("invoice", "invoice_id", 1).getInt("payment_status_id"));

        // For a paid invoice the upload button is hidden.
        Invoice paid = launch(Invoice.class, with(Invoice.class, "invoice_id", 3));
        await(() -> text(paid, R.id.tv_payment_status).equals("Lunas"));
        assertEquals(View.GONE, view(paid, R.id.btn_upload_transfer).getVisibility());
    }
}
