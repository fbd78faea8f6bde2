/*
 * Robolectric tests for the driver's savings, point exchange and instalment screens. Each test
 * logs in as a fixture driver, drives the screens, and checks both what they show and what the
 * server state records. savings sums a driver's savings ledger and is compared with balance, the
 * wallet, to show which pool a withdrawal draws from. openInstalment opens one payment and picks a
 * method, and WalletTest supplies the list, row and alert helpers.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class SavingsTest extends AppTest {

    /**
     * Adds the amount of every tabungan_ledger row whose user_id equals userId. optInt treats a
     * missing user_id or amount as 0, and no rows give 0. After the 100000 withdrawal below, the
     * total is 130000.
     */
    private static int savings(int userId) {
        int sum = 0;
        for (JSONObject l : server.state.where("tabungan_ledger", l -> l.optInt("user_id") == userId)) sum += l.optInt("amount");
        return sum;
    }

    @Test
    public void savingsBalanceAndItsTiles() throws Exception {
        loginAs(1);
        TabunganDriver a = launch(TabunganDriver.class);
        // The header uses comma grouping ("Rp 230,000"), while history rows show plain digits ("Rp
        // 80000").
        await(() -> text(a, R.id.tv_balance).equals("Rp 230,000"));
        click(a, R.id.LL_topup);
        assertEquals(TabunganTarik.class.getName(), started(a));
        click(a, R.id.LL_history);
        Intent history = nextStarted(a);
        // The history screen is opened with lewatMana 2, and with that value it lists the savings
        // ledger rows.
        assertEquals(2, history.getIntExtra("lewatMana", 0));
        SaldoHistory h = launch(SaldoHistory.class, history);
        ListView lv = WalletTest.list(h, R.id.lv_history, 2);
        assertEquals("Setoran tabungan Desember", WalletTest.rowText(lv, 0, R.id.tv_balance_change_note));
        assertEquals("Rp 80000", WalletTest.rowText(lv, 0, R.id.tv_amount));

        server.state.find("tabungan_ledger", "id", 1).remove("note");   // the server fails on the history
        // Relaunched with the same intent: a failed load gives a toast and hides the loading view.
        SaldoHistory failed = launch(SaldoHistory.class, history);
        await(() -> "Gagal Menghubungi Server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(failed, R.id.loading).getVisibility());
    }

    @Test
    public void savingsWithdrawalRefusedThenMadeAndItsDetailShown() throws Exception {
        loginAs(1);
        TabunganTarik a = launch(TabunganTarik.class);
        // The amount is prefilled with the whole savings (230000). The bank name must also have
        // loaded before any withdrawal is tried.
        await(() -> text(a, R.id.et_amount).equals("230000") && text(a, R.id.tv_nama_bank).length() > 0);
        type(a, R.id.et_amount, "0");
        // Three refusals: zero, one above the 230000 savings, and one under the 50,000 minimum.
        // None of them reaches the server, as the empty tabungan_withdraw table shows.
        assertEquals("Nilai penarikan harus lebih dari nol", WalletTest.alertAfter(a, R.id.btn_tarik));
        type(a, R.id.et_amount, "230001");
        assertTrue(WalletTest.alertAfter(a, R.id.btn_tarik).startsWith("Tabungan Anda tidak mencukupi"));
        type(a, R.id.et_amount, "49999");
        assertTrue(WalletTest.alertAfter(a, R.id.btn_tarik).startsWith("Minimum penarikan Tabungan adalah Rp 50,000"));
        assertEquals(0, server.state.table("tabungan_withdraw").size());

        type(a, R.id.et_amount, "100000");
        click(a, R.id.btn_tarik);
        await(a::isFinishing);
        assertEquals(TabunganTarik.class.getName(), started(a));
        // 230000 - 100000 = 130000 stays in savings, while the wallet balance is 200000, so the
        // withdrawal came out of savings only.
        assertEquals(130000, savings(1));
        assertEquals(200000, balance(1));

        TabunganTarik again = launch(TabunganTarik.class);
        ListView lv = WalletTest.list(again, R.id.lv_withdraw, 1);
        assertEquals("Menunggu Verifikasi", WalletTest.rowText(lv, 0, R.id.tv_status));
        // The pending request opens TarikDetail with lewatMana 2, which shows its amount and
        // status.
        lv.performItemClick(null, 0, 0);
        Intent detail = nextStarted(again);
        assertEquals(2, detail.getIntExtra("lewatMana", 0));
        TarikDetail d = launch(TarikDetail.class, detail);
        await(() -> text(d, R.id.tvAmount).length() > 0);
        assertEquals("Rp 100,000", text(d, R.id.tvAmount));
        assertEquals("Menunggu Verifikasi", text(d, R.id.tv_status_name));
    }

    @Test
    public void pointsExchangeShowsValueRefusesTooManyAndLowersPoints() throws Exception {
        loginAs(1);
        Poin a = launch(Poin.class);
        await(() -> text(a, R.id.tv_poin).equals("120 poin"));
        WalletTest.list(a, R.id.lv_withdraw, 1);
        EditText et = (EditText) a.findViewById(R.id.etPoint);
        // 200 is above the 120 points held. The toast appears as soon as the text changes, and the
        // exchange button is hidden.
        et.setText("200");
        assertEquals("Poin Anda Tidak Cukup", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(a, R.id.btnTukar).getVisibility());
        // setText is repeated on every poll until the amount line reads 30 x 100 = Rp 3,000, that
        // is 30 points at Rp 100 each.
        await(() -> {
            et.setText("30");
            return text(a, R.id.tvJumlah).equals("30 x 100 = Rp 3,000");
        });
        click(a, R.id.btnTukar);
        await(a::isFinishing);
        assertEquals(Poin.class.getName(), started(a));
        // 120 - 30 = 90 points remain, and a new exchange row (id 2) is worth 3000.
        assertEquals(90, server.state.find("driver_poin", "user_id", 1).getInt("poin"));
        assertEquals(3000, server.state.find("poin_penukaran", "id", 2).getInt("poin_uang"));

        Poin again = launch(Poin.class);
        await(() -> text(again, R.id.tv_poin).equals("90 poin"));
        WalletTest.list(again, R.id.lv_withdraw, 2);
    }

    @Test
    public void billsListedWithTotalAndInstalmentsOpen() throws Exception {
        loginAs(1);
        ReceivableActivity a = launch(ReceivableActivity.class);
        // The total of open bills is Rp 200,000. "My instalments" has two rows, and a
        // pull-to-refresh reloads them without changing the count.
        await(() -> text(a, R.id.tvTotal).equals("Rp 200,000"));
        ListView mine = WalletTest.list(a, R.id.lvCicilanSaya, 2);
        pull(view(a, R.id.refreshLayout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the reloading lists lay out
        WalletTest.list(a, R.id.lvCicilanSaya, 2);
        // Tapping the first row passes its receivableId and name on to the history screen.
        mine.performItemClick(null, 0, 0);
        Intent open = nextStarted(a);
        assertEquals(1, open.getIntExtra("receivableId", 0));
        assertEquals("Cicilan Helm", open.getStringExtra("namaCicilan"));

        ReceivableHistoryActivity h = launch(ReceivableHistoryActivity.class, open);
        WalletTest.list(h, R.id.lvTagihan, 2);
        // The history splits the receivable into two unpaid bills and one paid instalment, and
        // hides the error view.
        ListView paid = WalletTest.list(h, R.id.lvCicilan, 1);
        assertEquals(View.GONE, view(h, R.id.llError).getVisibility());
        assertTrue(WalletTest.rowText(paid, 0, R.id.tvAmount).contains("50"));
    }

    /**
     * Logs in, opens the payment and waits for its two method rows. Method 4 taps row 0, which
     * pays from the balance; any other value taps row 1, which uploads a transfer proof. For
     * example, method 5 gives the "Upload Bukti Bayar" button.
     */
    private ReceivablePayDetail openInstalment(int userId, int paymentId, int method) throws Exception {
        loginAs(userId);
        ReceivablePayDetail d = launch(ReceivablePayDetail.class, with(ReceivablePayDetail.class, "receivablePaymentId", paymentId));
        ListView methods = WalletTest.list(d, R.id.lvPaymentMethod, 2);
        methods.performItemClick(null, method == 4 ? 0 : 1, 0);
        return d;
    }

    @Test
    public void instalmentPaidFromBalanceReloadsTheList() throws Exception {
        loginAs(1);
        ReceivableHistoryActivity h = launch(ReceivableHistoryActivity.class, with(ReceivableHistoryActivity.class, "receivableId", 1));
        ListView unpaid = WalletTest.list(h, R.id.lvTagihan, 2);
        unpaid.performItemClick(null, 0, 0);
        Intent pay = nextStarted(h);
        // The first unpaid bill is payment 2, which openInstalment then opens.
        assertEquals(2, pay.getIntExtra("receivablePaymentId", 0));

        ReceivablePayDetail d = openInstalment(1, 2, 4);
        assertEquals("Bayar Menggunakan Saldo", text(d, R.id.btnUploadTransfer));
        click(d, R.id.btnUploadTransfer);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(1, server.state.find("receivable_payment", "receivable_payment_id", 2).getInt("is_paid"));
        assertEquals(150000, balance(1));

        shadowOf(h).receiveResult(pay, Activity.RESULT_OK, null);
        // An OK result returned to the history reloads it, so the unpaid bills drop from 2 to 1.
        await(() -> unpaid.getAdapter().getCount() == 1);
    }

    @Test
    public void instalmentFromTooSmallBalanceStaysUnpaid() throws Exception {
        ReceivablePayDetail d = openInstalment(2, 5, 4);
        click(d, R.id.btnUploadTransfer);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Driver 2's 40000 balance cannot cover payment 5. The screen stays open and neither the
        // payment nor the balance changes.
        await(() -> "Saldo Anda tidak mencukupi".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!d.isFinishing());
        assertEquals(0, server.state.find("receivable_payment", "receivable_payment_id", 5).getInt("is_paid"));
        assertEquals(40000, balance(2));
    }

    @Test
    public void transferProofUploadedThroughReceivableUpload() throws Exception {
        ReceivablePayDetail d = openInstalment(1, 3, 5);
        assertEquals("Upload Bukti Bayar", text(d, R.id.btnUploadTransfer));
        click(d, R.id.btnUploadTransfer);
        Intent up = nextStarted(d);
        assertEquals(ReceivableUploadActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(3, up.getIntExtra("idNa", 0));

        ReceivableUploadActivity u = launch(ReceivableUploadActivity.class, up);
        // Upload with no image chosen is refused with an alert.
        assertEquals("Pilih gambar terlebih dahulu", WalletTest.alertAfter(u, R.id.btn_unggah));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bayar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 JPEG written to the cache stands in as the picked photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(u, R.id.imageNa);
        shadowOf(u).receiveResult(nextStarted(u), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = nextStarted(u);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The crop writes to a new output Uri instead of over the picked file.
        assertNotEquals(Uri.fromFile(photo), crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));   // the picked photo stays as it is
        // The cropped file as a plain path: Robolectric's ImageDecoder can't open file Uris here.
        shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse(photo.getPath())));
        click(u, R.id.btn_unggah);
        await(u::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        JSONObject p = server.state.find("receivable_payment", "receivable_payment_id", 3);
        // The crop answer points back at bayar.jpg, so that name is stored as the proof. The
        // payment stays unpaid until it is checked.
        assertEquals("bayar.jpg", p.getString("proof_of_payment"));
        assertEquals(0, p.getInt("is_paid"));

        // Returning HASIL 1 to the detail screen shows a dialog. Its positive button reloads the
        // method list.
        shadowOf(d).receiveResult(up, Activity.RESULT_OK, new Intent().putExtra("HASIL", 1));
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the reloading list lays out
        WalletTest.list(d, R.id.lvPaymentMethod, 2);
    }
}
