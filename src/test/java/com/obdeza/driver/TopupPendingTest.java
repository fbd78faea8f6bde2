/*
 * Exercises the balance top-up flow through Robolectric: the balance menu tiles, the top-up form's
 * checks and invoice creation, the Midtrans payment screen for each payment status, and where the
 * invoice list sends each row. Each test logs a user in with loginAs before launching a screen. It
 * then drives the screen by clicks and typed text, and checks the intents started and the rows the
 * test server keeps in its invoice table. Answers from the network come later, so any assertion
 * that depends on them waits through await first. The two Midtrans payment tests depend on the
 * status the MidtransSDK class answers with; midtransAnswers sets it through a static field, and
 * the paid test puts the pending answer back in finally.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Saldo, SaldoTopup, OpenMidtransActivity, adapter/InvoiceAdapter and Notifikasi: they joined the
 * build with FragPeta (OpenMidtransActivity reads FragPeta.noHandphone).
 */
public class TopupPendingTest extends AppTest {

    @Test
    public void balanceMenuTilesOpenTheirScreens() throws Exception {
        // Each tile is clicked in turn; the history tile is checked through the whole intent
        // because its lewatMana extra must be 1, not just its target class.
        loginAs(1);
        Saldo a = launch(Saldo.class);
        click(a, R.id.LL_tarik);
        assertEquals(SaldoTarik.class.getName(), started(a));
        click(a, R.id.LL_history);
        Intent h = nextStarted(a);
        assertEquals(SaldoHistory.class.getName(), h.getComponent().getClassName());
        assertEquals(1, h.getIntExtra("lewatMana", 0));
        click(a, R.id.LL_topup);
        assertEquals(SaldoTopup.class.getName(), started(a));
        click(a, R.id.LL_transfer);
        assertEquals(TransferSaldo.class.getName(), started(a));
        // bt_exit closes the menu itself instead of starting another screen.
        click(a, R.id.bt_exit);
        assertTrue(a.isFinishing());
    }

    /**
     * Shared setup for the top-up tests: it waits until both lists on SaldoTopup hold two rows
     * each, so the screen's data has loaded before any click.
     */
    private SaldoTopup openTopup() throws Exception {
        loginAs(1);
        SaldoTopup a = launch(SaldoTopup.class);
        WalletTest.list(a, R.id.lv_withdraw, 2);
        WalletTest.list(a, R.id.lvmethode, 2);
        return a;
    }

    @Test
    public void topupRefusesNonNumbersAndManualAmountsUnderMinimum() throws Exception {
        SaldoTopup a = openTopup();
        // The submit button stays hidden until a payment method has been chosen.
        assertEquals(View.GONE, view(a, R.id.btn_tarik).getVisibility());
        click(a, R.id.LL_pilih_metode);
        ((ListView) a.findViewById(R.id.lvmethode)).performItemClick(null, 0, 0);
        assertEquals("Transfer BCA", text(a, R.id.tv_nama_bank_dan_atas_nama));
        assertEquals(View.VISIBLE, view(a, R.id.btn_tarik).getVisibility());
        // "20rb" is not an integer, and 19999 is one below the 20,000 minimum; both only raise an
        // alert, as the unchanged invoice count of 3 proves.
        type(a, R.id.et_amount, "20rb");
        assertEquals("Nilai masukan harus bilangan bulat, tanpa titik atau koma.", WalletTest.alertAfter(a, R.id.btn_tarik));
        type(a, R.id.et_amount, "19999");
        assertEquals("Minimum top up saldo adalah Rp 20,000.", WalletTest.alertAfter(a, R.id.btn_tarik));
        assertEquals(3, server.state.table("invoice").size());

        // Exactly the minimum passes: the screen closes and opens TagihanTopUp, whose idNa extra
        // is the new invoice's id, stored with payment method 2 and amount 20000.
        type(a, R.id.et_amount, "20000");
        click(a, R.id.btn_tarik);
        await(a::isFinishing);
        Intent bill = nextStarted(a);
        assertEquals(TagihanTopUp.class.getName(), bill.getComponent().getClassName());
        JSONObject inv = server.state.find("invoice", "invoice_id", bill.getIntExtra("idNa", 0));
        assertEquals(2, inv.getInt("payment_method_id"));
        assertEquals(20000, inv.getInt("amount"));
    }

    @Test
    public void topupByMidtransCreatesInvoiceAndOpensPayment() throws Exception {
        SaldoTopup a = openTopup();
        // Choosing Midtrans instead opens OpenMidtransActivity with the price, status 1 and the
        // new invoice id as orderId; the invoice is stored with payment method 1 and status 1.
        click(a, R.id.llMidtrans);
        type(a, R.id.et_amount, "25000");
        click(a, R.id.btn_tarik);
        await(a::isFinishing);
        Intent pay = nextStarted(a);
        assertEquals(OpenMidtransActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(25000, pay.getIntExtra("harga", 0));
        assertEquals(1, pay.getIntExtra("statusId", 0));
        JSONObject inv = server.state.find("invoice", "invoice_id", pay.getIntExtra("orderId", 0));
        assertEquals(1, inv.getInt("payment_method_id"));
        assertEquals(1, inv.getInt("payment_status_id"));
    }

    /**
     * Writes the static answeredStatus field on MidtransSDK by reflection, which sets the status
     * the SDK class answers payments with; the value outlives the test, so callers must set
     * STATUS_PENDING again afterwards.
     */
    private static void midtransAnswers(String status) throws Exception {
        Field f = MidtransSDK.class.getDeclaredField("answeredStatus");
        f.setAccessible(true);
        f.set(null, status);
    }

    /**
     * Opens the payment screen directly for an existing invoice, with a fixed price of 25,000 and
     * the given statusId.
     */
    private OpenMidtransActivity pay(int invoiceId, int statusId) {
        return launch(OpenMidtransActivity.class, new Intent(RuntimeEnvironment.getApplication(), OpenMidtransActivity.class)
                .putExtra("namaPembayaran", "Top Up M-Pay").putExtra("harga", 25000).putExtra("orderId", invoiceId).putExtra("statusId", statusId));
    }

    @Test
    public void midtransUnpaidAnswerShownAndReported() throws Exception {
        loginAs(1);
        // A fresh unpaid Midtrans invoice of 25,000 for user 1; the await below polls this
        // returned object, so it must be the server's live row.
        JSONObject inv = server.state.insert("invoice", "invoice_id", new JSONObject().put("user_id", 1).put("amount", 25000)
                .put("payment_method_id", 1).put("payment_status_id", 1).put("description", "Top Up Saldo M-Pay")
                .put("date_created", "2026-12-16 08:00:00").put("due_date", "2026-12-17 08:00:00"));
        OpenMidtransActivity a = pay(inv.getInt("invoice_id"), 1);
        assertEquals("Rp 25,000", text(a, R.id.tvTotalHarga));
        // With the pending answer, paying moves the invoice to status 6, shows the processing
        // message and hides the pay button, while the balance stays at 200,000.
        click(a, R.id.klikeuy);
        await(() -> inv.optInt("payment_status_id") == 6);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.content_text) != null
                && ((TextView) d.findViewById(R.id.content_text)).getText().toString().startsWith("Transaksi sedang diproses Midtrans")));
        assertEquals(View.GONE, view(a, R.id.klikeuy).getVisibility());
        assertEquals(200000, balance(1));
    }

    @Test
    public void midtransPaidByTestCreditsTheBalance() throws Exception {
        loginAs(1);
        JSONObject inv = server.state.insert("invoice", "invoice_id", new JSONObject().put("user_id", 1).put("amount", 25000)
                .put("payment_method_id", 1).put("payment_status_id", 1).put("description", "Top Up Saldo M-Pay")
                .put("date_created", "2026-12-16 08:00:00").put("due_date", "2026-12-17 08:00:00"));
        // A success answer moves the invoice to status 3 and credits the amount: 200,000 + 25,000
        // = 225,000.
        midtransAnswers(TransactionResult.STATUS_SUCCESS);
        try {
            OpenMidtransActivity a = pay(inv.getInt("invoice_id"), 1);
            click(a, R.id.klikeuy);
            await(() -> inv.optInt("payment_status_id") == 3);
            assertEquals(225000, balance(1));
        } finally {
            midtransAnswers(TransactionResult.STATUS_PENDING);
        }
    }

    @Test
    public void otherStatusesShowTheirText() throws Exception {
        loginAs(1);
        // texts[status - 2] pairs each status from 2 to 6 with its message; for example, status 4
        // expects the third text, and no status leaves the pay button visible.
        String[] texts = {"Pembayaran Gagal Dilakukan", "Pembayaran Berhasil Dilakukan", "Menunggu Verifikasi Sistem, Silahkan cek email",
                "Dibatalkan Oleh Sistem", "Segera lakukan pembayaran"};
        for (int status = 2; status <= 6; status++) {
            // Invoice 2 is used on every pass; only the statusId extra decides the text shown.
            OpenMidtransActivity a = pay(2, status);
            assertTrue(text(a, R.id.tvPerhatian).contains(texts[status - 2]));
            assertEquals(View.GONE, view(a, R.id.klikeuy).getVisibility());
        }
    }

    @Test
    public void invoiceListOpensInvoiceAndPaysByItsMethod() throws Exception {
        loginAs(1);
        Notifikasi n = launch(Notifikasi.class);
        // Row 0 reads Top Up #2, and row 1 belongs to invoice 1.
        ListView lv = WalletTest.list(n, R.id.lv_invoice, 2);
        assertEquals("Top Up #2", WalletTest.rowText(lv, 0, R.id.tv_id));
        // Clicking a whole row opens Invoice with that row's invoice_id.
        lv.performItemClick(null, 1, 1);
        Intent open = nextStarted(n);
        assertEquals(Invoice.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("invoice_id", 0));
        Invoice i = launch(Invoice.class, open);
        await(() -> text(i, R.id.tv_invoice_id).equals("INVOICE #1"));

        // Tapping llAll inside a row pays by the invoice's own method instead: row 0 goes to
        // OpenMidtransActivity with status 6, and row 1 goes to TagihanTopUp for a manual
        // transfer.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llAll).performClick();
        Intent midtrans = nextStarted(n);
        assertEquals(OpenMidtransActivity.class.getName(), midtrans.getComponent().getClassName());
        assertEquals(6, midtrans.getIntExtra("statusId", 0));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.llAll).performClick();
        assertEquals(TagihanTopUp.class.getName(), started(n));
    }
}
