/*
 * Tests the driver wallet screens: balance history, withdrawal with its bank accounts, and
 * transfer between users by scanned QR code, all against the test server's tables. The static
 * helpers here are shared with the top-up tests: list waits for a list to load, rowText renders
 * one row, and alertAfter clicks and returns the text of the alert that newly appears. Withdrawal
 * and transfer tests call session after loginAs, so the server's user row and the app's Settings
 * preferences hold the same token. The balance assertions start user 1 at 200,000 and user 2 at
 * 40,000.
 */
package com.obdeza.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.State;
import stubserver.StubServer;

public class WalletTest extends AppTest {

    /** Logs the driver in with a session token, as LoginActivity and generate_user_token leave it. */
    static void session(int userId) throws Exception {
        // The token is built from the id, so user 1 gets tkn-1 on both sides; commit writes
        // synchronously, so the value is stored before the next screen launches.
        server.state.find("users", "user_id", userId).put("token", "tkn-" + userId);
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .edit().putString("tkn", "tkn-" + userId).commit();
    }

    static ListView list(Activity a, int id, int count) {
        // Waits for an adapter holding exactly count rows; a list that loads a different number
        // keeps the wait going.
        ListView lv = (ListView) a.findViewById(id);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    static String rowText(ListView lv, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading a visible child, so this
        // works even when the ListView has not laid the row out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Clicks and returns the content text of the alert that shows. */
    static String alertAfter(Activity a, int id) {
        // Remembers the window of any dialog already showing, so the wait accepts only a different
        // one; without this, a stale alert from an earlier click would be returned at once.
        View before = shownDialog() == null ? null : shownDialog().getWindow().getDecorView();
        click(a, id);
        await(() -> shownDialog() != null && shownDialog().getWindow().getDecorView() != before);
        return dialogText(R.id.content_text);
    }

    /**
     * Turns a colour resource into its int value, so it can be compared with a row's
     * ColorDrawable.
     */
    private static int colour(int res) {
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    @Test
    public void historyShowsAdditionsRedAndDeductionsGreen() throws Exception {
        loginAs(1);
        SaldoHistory a = launch(SaldoHistory.class, new Intent(RuntimeEnvironment.getApplication(), SaldoHistory.class).putExtra("lewatMana", 1));
        // The newest row is a 75,000 withdrawal shown as a deduction on the red background; the
        // oldest is a 300,000 addition on green.
        ListView lv = list(a, R.id.lv_history, 3);
        View newest = lv.getAdapter().getView(0, null, lv);
        assertEquals("Penarikan saldo #1", ((TextView) newest.findViewById(R.id.tv_balance_change_note)).getText().toString());
        assertEquals("-Rp 75000", ((TextView) newest.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("Pengurangan", ((TextView) newest.findViewById(R.id.tv_transaction_type_indo)).getText().toString());
        assertEquals(colour(R.color.red_btn_bg_color), ((ColorDrawable) newest.findViewById(R.id.ll_color).getBackground()).getColor());
        View oldest = lv.getAdapter().getView(2, null, lv);
        assertEquals("Rp 300000", ((TextView) oldest.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("Penambahan", ((TextView) oldest.findViewById(R.id.tv_transaction_type_indo)).getText().toString());
        assertEquals(colour(R.color.main_green_color), ((ColorDrawable) oldest.findViewById(R.id.ll_color).getBackground()).getColor());
    }

    /**
     * Opens SaldoTarik with a session, then waits until the amount field is filled in, the sign
     * that the balance has loaded.
     */
    private SaldoTarik openWithdraw(int userId) throws Exception {
        loginAs(userId);
        session(userId);
        SaldoTarik a = launch(SaldoTarik.class);
        await(() -> text(a, R.id.et_amount).length() > 0);
        return a;
    }

    @Test
    public void withdrawCreatesRequestAndDetailShowsIt() throws Exception {
        SaldoTarik a = openWithdraw(1);
        // The amount field starts at the whole balance, 200,000, and the list shows one approved
        // earlier request.
        assertEquals("200000", text(a, R.id.et_amount));
        await(() -> text(a, R.id.tv_nama_bank).equals("BCA Cab.Bandung"));
        assertEquals("Disetujui", rowText(list(a, R.id.lv_withdraw, 1), 0, R.id.tv_status));

        // Withdrawing 150,000 creates a request with status 11 and deducts it at once: 200,000 -
        // 150,000 = 50,000.
        type(a, R.id.et_amount, "150000");
        click(a, R.id.btn_tarik);
        await(a::isFinishing);
        Intent detail = nextStarted(a);
        assertEquals(TarikDetail.class.getName(), detail.getComponent().getClassName());
        JSONObject w = server.state.find("user_balance_withdraw", "user_balance_withdraw_id", detail.getIntExtra("idNa", 0));
        assertEquals(150000, w.getInt("amount"));
        assertEquals(11, w.getInt("status_option_id"));
        assertEquals(50000, balance(1));

        // The detail screen shows the amount with a thousands separator, and the account number
        // and holder on two lines.
        TarikDetail d = launch(TarikDetail.class, detail);
        await(() -> text(d, R.id.tvAmount).length() > 0);
        assertEquals("Rp 150,000", text(d, R.id.tvAmount));
        assertEquals("Menunggu Verifikasi", text(d, R.id.tv_status_name));
        assertEquals("BCA", text(d, R.id.tvNamaBank));
        assertEquals("1234567890\n(a/n Budi Santoso)", text(d, R.id.tvNoRek));
    }

    @Test
    public void withdrawRefusesZeroTooMuchBelowMinimumAndWhilePending() throws Exception {
        SaldoTarik a = openWithdraw(1);
        // The limits are checked in this order: zero, more than the 200,000 balance, and below the
        // 50,000 minimum; each one only shows an alert.
        type(a, R.id.et_amount, "0");
        assertEquals("Nilai penarikan harus lebih dari nol", alertAfter(a, R.id.btn_tarik));
        type(a, R.id.et_amount, "200001");
        assertTrue(alertAfter(a, R.id.btn_tarik).startsWith("Saldo Anda tidak mencukupi"));
        type(a, R.id.et_amount, "49999");
        assertTrue(alertAfter(a, R.id.btn_tarik).startsWith("Minimum penarikan saldo adalah Rp 50,000"));

        // An unverified request, with status 11, blocks a new one: the list shows the inserted
        // row, but nothing new is stored and the balance is unchanged.
        server.state.insert("user_balance_withdraw", "user_balance_withdraw_id", new JSONObject().put("user_id", 1)
                .put("user_bank_id", 1).put("amount", 60000).put("status_option_id", 11).put("date_created", "2026-12-10 10:00:00"));
        type(a, R.id.et_amount, "50000");
        assertEquals("Penarikan Saldo Sebelumnya belum diverifikasi admin", alertAfter(a, R.id.btn_tarik));
        list(a, R.id.lv_withdraw, 2);
        assertEquals(2, server.state.table("user_balance_withdraw").size());
        assertEquals(200000, balance(1));
        assertTrue(!a.isFinishing());

        // Status 12 lifts the block, so the next click reaches the server.
        server.state.table("user_balance_withdraw").get(1).put("status_option_id", 12);
        server.state.find("user_bank", "user_bank_id", 1).remove("user_id");   // the server fails on the request
        click(a, R.id.btn_tarik);
        // A failed request ends in the connection toast rather than an alert, and the screen stays
        // open.
        await(() -> "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void bankAccountAddedFromWithdrawScreen() throws Exception {
        // Opens the withdraw screen as user 2 and waits for the add-account button; BankAccountAdd
        // is then opened with lewatMana 1.
        SaldoTarik t = openWithdraw(2);
        await(() -> view(t, R.id.btn_bank_add).getVisibility() == View.VISIBLE);
        click(t, R.id.btn_bank_add);
        Intent add = nextStarted(t);
        assertEquals(1, add.getIntExtra("lewatMana", 0));

        BankAccountAdd a = launch(BankAccountAdd.class, add);
        // Saving the empty form is refused; then the second of the four bank options is picked
        // from the list.
        assertTrue(alertAfter(a, R.id.btn_simpan).startsWith("Bank, cabang"));
        ListView banks = list(a, R.id.lv_bank_option, 4);
        click(a, R.id.tv_bank_name);
        banks.performItemClick(null, 1, 1);
        assertEquals("BNI", text(a, R.id.tv_bank_name));
        type(a, R.id.et_branch, "Surabaya");
        type(a, R.id.et_account_number, "5550001");
        type(a, R.id.et_name_on_account, "Siti Aminah");
        click(a, R.id.btn_simpan);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject b = server.state.find("user_bank", "account_number", "5550001");
        assertEquals(2, b.getInt("user_id"));
        assertEquals("BNI", b.getString("bank_name"));

        // Returning RESULT_OK makes SaldoTarik reload and show the new account as bank name plus
        // branch.
        shadowOf(t).receiveResult(add, Activity.RESULT_OK, null);
        await(() -> text(t, R.id.tv_nama_bank).equals("BNI Cab.Surabaya"));
        assertEquals(View.VISIBLE, view(t, R.id.LL_bank_account).getVisibility());
    }

    @Test
    public void bankAccountEditedDeletedAndChosen() throws Exception {
        // A second account for user 1 makes the chooser list two rows; the final withdrawal checks
        // that this row got id 2.
        server.state.insert("user_bank", "user_bank_id", new JSONObject().put("user_id", 1).put("bank_name", "BRI")
                .put("branch", "Depok").put("account_number", "777").put("name_on_account", "Budi S"));
        SaldoTarik t = openWithdraw(1);
        click(t, R.id.LL_bank_account);
        Intent pick = nextStarted(t);
        BankAccountData d = launch(BankAccountData.class, pick);
        ListView lv = list(d, R.id.lv_bank, 2);

        // Edit on row 0 opens BankAccountAdd with lewatMana 2 and the row's values filled in;
        // saving writes the new branch to account 1.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivEdit).performClick();
        Intent edit = nextStarted(d);
        assertEquals(2, edit.getIntExtra("lewatMana", 0));
        BankAccountAdd e = launch(BankAccountAdd.class, edit);
        assertEquals("Bandung", text(e, R.id.et_branch));
        type(e, R.id.et_branch, "Cimahi");
        click(e, R.id.btn_simpan);
        await(e::isFinishing);
        assertEquals("Cimahi", server.state.find("user_bank", "user_bank_id", 1).getString("branch"));
        shadowOf(d).receiveResult(edit, Activity.RESULT_OK, null);
        await(() -> rowText(lv, 0, R.id.tv_nama_cabang).equals("Cab. Cimahi"));

        // Delete removes account 1 both on the server and from the list, leaving only the inserted
        // account.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_delete).performClick();
        await(() -> lv.getAdapter().getCount() == 1);
        assertNull(server.state.find("user_bank", "user_bank_id", 1));

        shadowOf(d).setCallingActivity(new ComponentName(t, SaldoTarik.class)); // SaldoTarik started it for a result
        // With a calling activity set, clicking a row returns that account as the result. Fed back
        // to SaldoTarik, it becomes the selected account, so the next withdrawal uses user_bank_id
        // 2.
        lv.performItemClick(null, 0, 0);
        Intent chosen = shadowOf(d).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("BRI", chosen.getStringExtra("bank_name"));
        shadowOf(t).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("BRI Cab.Depok", text(t, R.id.tv_nama_bank));
        type(t, R.id.et_amount, "60000");
        click(t, R.id.btn_tarik);
        await(t::isFinishing);
        assertEquals(2, server.state.find("user_balance_withdraw", "amount", 60000).getInt("user_bank_id"));
    }

    /**
     * Opens TransferSaldo for user 1 and waits for the 200,000 balance. It then answers the
     * scanner with the given text as SCAN_RESULT, which the screen looks up as the recipient.
     */
    private TransferSaldo scanned(String qr) throws Exception {
        loginAs(1);
        session(1);
        TransferSaldo a = launch(TransferSaldo.class);
        await(() -> text(a, R.id.tv_balance).equals("Rp 200,000"));
        click(a, R.id.LL_transfer);
        Intent scan = nextStarted(a);
        assertEquals(TransferSaldoAnda.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        return a;
    }

    @Test
    public void transferMovesBalanceToScannedRecipient() throws Exception {
        // 50,000 moves from user 1 (200,000 to 150,000) to user 2 (40,000 to 90,000), and the
        // screen then refreshes its own balance.
        TransferSaldo a = scanned("siti@driver.test");
        await(() -> text(a, R.id.tvFullname).equals("Siti Aminah"));
        assertEquals(View.VISIBLE, view(a, R.id.cvAmount).getVisibility());
        type(a, R.id.etAmount, "50000");
        assertEquals("Transfer Saldo Anda Berhasil", alertAfter(a, R.id.btn_tarik));
        assertEquals(150000, balance(1));
        assertEquals(90000, balance(2));
        await(() -> text(a, R.id.tv_balance).equals("Rp 150,000"));
    }

    @Test
    public void transferRefusesEmptyZeroTooMuchAndUnknownRecipient() throws Exception {
        TransferSaldo a = scanned("siti@driver.test");
        await(() -> text(a, R.id.tvFullname).equals("Siti Aminah"));
        // An empty field and zero give the same alert, and 200,001 is one more than the balance;
        // none of them changes either balance.
        type(a, R.id.etAmount, "");
        assertEquals("Anda Harus Mengisi Inputan !", alertAfter(a, R.id.btn_tarik));
        type(a, R.id.etAmount, "0");
        assertEquals("Anda Harus Mengisi Inputan !", alertAfter(a, R.id.btn_tarik));
        type(a, R.id.etAmount, "200001");
        assertEquals("Saldo anda kurang untuk melakukan transfer", alertAfter(a, R.id.btn_tarik));
        assertEquals(200000, balance(1));
        assertEquals(40000, balance(2));

        // An unknown recipient brings up an alert straight after the scan, and the amount card
        // stays hidden.
        TransferSaldo b = scanned("nobody@driver.test");
        assertEquals("Pengguna tidak ditemukan", dialogText(R.id.content_text));
        assertEquals(View.GONE, view(b, R.id.cvAmount).getVisibility());
    }

    @Test
    public void slowTransferIsSentOnce() throws Exception {
        String path = "/api/user_balance/transfer_saldo";
        // Reads the registered handler out of the server's private routes map, so the wrapper can
        // pass calls on to it and finally put it back.
        Field f = StubServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        StubServer.Route transfer = ((Map<String, StubServer.Route>) f.get(server)).get(path);
        AtomicInteger calls = new AtomicInteger();
        server.route(path, r -> {
            // Only the first call is delayed; any later call is counted and answered at once.
            if (calls.incrementAndGet() == 1) Thread.sleep(21000);   // answers after the app's 20 s timeout
            return transfer.handle(r);
        });
        try {
            TransferSaldo a = scanned("siti@driver.test");
            await(() -> text(a, R.id.tvFullname).equals("Siti Aminah"));
            type(a, R.id.etAmount, "50000");
            click(a, R.id.btn_tarik);
            // Polls for up to 30 seconds until the recipient's balance leaves 40,000, which shows
            // the slow first call has finished.
            long end = System.currentTimeMillis() + 30000;
            while (balance(2) == 40000 && System.currentTimeMillis() < end) Thread.sleep(100);
            Thread.sleep(1500);   // a resend would be handled now
            // A single call and a single 50,000 deduction show the request was not sent again
            // after the timeout.
            assertEquals(1, calls.get());
            assertEquals(150000, balance(1));
        } finally {
            server.route(path, transfer);
        }
    }

    @Test
    public void ownQrShownWithOrWithoutEmailExtra() throws Exception {
        loginAs(1);
        session(1);
        TransferSaldo a = launch(TransferSaldo.class);
        // emailAddress is read from the activity by reflection; waiting for it ensures the profile
        // has loaded before LL_terima passes it on.
        await(() -> text(a, R.id.tv_balance).length() > 0 && RegisterTest.field(a, "emailAddress") != null);
        click(a, R.id.LL_terima);
        Intent own = nextStarted(a);
        assertEquals("budi@driver.test", own.getStringExtra("emailAddress"));
        TerimaSaldo q = launch(TerimaSaldo.class, own);
        // TerimaSaldo draws a QR image both with the email extra and without it.
        assertNotNull(((ImageView) q.findViewById(R.id.iv_barcode)).getDrawable());

        TerimaSaldo bare = launch(TerimaSaldo.class);
        assertNotNull(((ImageView) bare.findViewById(R.id.iv_barcode)).getDrawable());
    }
}
