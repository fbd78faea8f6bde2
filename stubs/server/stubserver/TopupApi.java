/*
 * Serves the top-up bill endpoints over the shared State. A bill starts unpaid. Then either the
 * app reports a Midtrans outcome, or a proof of a manual transfer is uploaded, which moves the
 * bill to awaiting verification. setStatus writes a balance ledger row through WalletApi only when
 * a bill first becomes paid, so a repeated paid report cannot credit twice. invoiceRow joins a
 * bill with its user and payment method rows, and throws if either is missing. Amounts go through
 * WalletApi.parseAmount, and the MIN_TOPUP setting is checked for manual methods only.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top-up bills (invoices) and their payment: Midtrans (payment method 1) or a manual transfer whose
 * proof the driver uploads. A paid bill (status 3) adds its amount to the balance ledger.
 */
class TopupApi {
    static final int UNPAID = 1, FAILED = 2, PAID = 3, AWAITING_VERIFICATION = 4, CANCELLED = 5, PENDING = 6;
    static final int MIDTRANS = 1;

    static String statusName(int id) {
        switch (id) {
            case UNPAID: return "Belum Dibayar";
            case FAILED: return "Gagal";
            case PAID: return "Lunas";
            case AWAITING_VERIFICATION: return "Menunggu Verifikasi";
            case CANCELLED: return "Dibatalkan Sistem";
            default: return "Menunggu Pembayaran";
        }
    }

    static JSONObject invoiceRow(State st, JSONObject inv) throws Exception {
        JSONObject u = st.find("users", "user_id", inv.getInt("user_id"));
        JSONObject m = st.find("payment_method", "payment_method_id", inv.getInt("payment_method_id"));
        return new JSONObject().put("invoice_id", inv.getInt("invoice_id")).put("user_id", inv.getInt("user_id"))
                .put("full_name", u.getString("full_name")).put("email", u.getString("email")).put("phone", u.getString("phone"))
                .put("date_created", inv.getString("date_created")).put("due_date", inv.getString("due_date"))
                .put("description", inv.getString("description")).put("amount", inv.getInt("amount"))
                .put("payment_method_id", inv.getInt("payment_method_id")).put("payment_name", m.getString("payment_name"))
                .put("payment_icon", m.getString("payment_icon")).put("payment_description", m.getString("description"))
                .put("payment_status_id", inv.getInt("payment_status_id")).put("payment_status", statusName(inv.getInt("payment_status_id")));
    }

    /** Sets a bill's status; the first time it becomes paid, the amount joins the balance. */
    static void setStatus(State st, JSONObject inv, int status) throws Exception {
        if (status == PAID && inv.getInt("payment_status_id") != PAID) {
            WalletApi.ledger(st, inv.getInt("user_id"), inv.getInt("amount"), "Top up saldo (tagihan #" + inv.getInt("invoice_id") + ")");
        }
        inv.put("payment_status_id", status);
    }

    static void register(StubServer s) {
        State st = s.state;

        // The manual methods; Midtrans has its own row on the top-up screen.
        s.route("/api/payment_method/finds", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject m : st.where("payment_method", m -> m.optString("untuk").equals("topup") && m.optInt("payment_method_id") != MIDTRANS)) data.put(m);
            return StubServer.prilude("success", "Metode pembayaran", data);
        });

        // A bill for a top-up, due in a day; a manual transfer must reach MIN_TOPUP.
        s.route("/api/invoice/add", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            Integer amount = WalletApi.parseAmount(r.get("amount"));
            JSONObject m = st.find("payment_method", "payment_method_id", r.get("payment_method_id"));
            if (u == null) return StubServer.prilude("failed", "User tidak ditemukan", null);
            if (m == null) return StubServer.prilude("failed", "Metode pembayaran tidak dikenal", null);
            if (amount == null || amount <= 0) return StubServer.prilude("failed", "Jumlah top up tidak valid", null);
            if (m.getInt("payment_method_id") != MIDTRANS && amount < WalletApi.setting(st, "MIN_TOPUP")) {
                return StubServer.prilude("failed", "Jumlah top up di bawah minimum", null);
            }
            Date now = new Date();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject inv = st.insert("invoice", "invoice_id", new JSONObject().put("user_id", u.getInt("user_id"))
                    .put("amount", amount).put("payment_method_id", m.getInt("payment_method_id"))
                    .put("payment_status_id", UNPAID).put("description", "Top Up Saldo M-Pay")
                    .put("date_created", f.format(now)).put("due_date", f.format(new Date(now.getTime() + 86400000L))));
            return StubServer.prilude("success", "Tagihan dibuat", inv.getInt("invoice_id"));
        });

        // Bills still open: not paid and not cancelled. Newest first.
        s.route("/api/invoice/my_active_invoice", r -> {
            JSONArray out = new JSONArray();
            java.util.List<JSONObject> rows = st.where("invoice", i -> i.optString("user_id").equals(r.seg(0))
                    && i.optInt("payment_status_id") != PAID && i.optInt("payment_status_id") != CANCELLED);
            for (int i = rows.size() - 1; i >= 0; i--) out.put(invoiceRow(st, rows.get(i)));
            return out;
        });

        s.route("/api/invoice/find_by_id", r -> {
            JSONArray out = new JSONArray();
            JSONObject inv = st.find("invoice", "invoice_id", r.seg(0));
            if (inv != null) out.put(invoiceRow(st, inv));
            return out;
        });

        // The Midtrans outcome the app reports: 3 paid, 6 pending, 2 failed or cancelled.
        s.route("/api/invoice/ubah_status", r -> {
            JSONObject inv = st.find("invoice", "invoice_id", r.get("invoice_id"));
            Integer status = WalletApi.parseAmount(r.get("status"));
            if (inv == null || inv.getInt("payment_method_id") != MIDTRANS) return StubServer.prilude("failed", "Tagihan tidak ditemukan", null);
            if (status == null || (status != PAID && status != PENDING && status != FAILED)) return StubServer.prilude("failed", "Status tidak dikenal", null);
            if (inv.getInt("payment_status_id") == PAID || inv.getInt("payment_status_id") == CANCELLED) {
                return StubServer.prilude("failed", "Tagihan sudah " + statusName(inv.getInt("payment_status_id")), null);
            }
            setStatus(st, inv, status);
            return StubServer.prilude("success", "Status tersimpan", null);
        });

        // The proof of a manual transfer; the bill then waits for the admin's verification.
        s.route("/api/invoice/upload_bukti", r -> {
            JSONObject inv = st.find("invoice", "invoice_id", r.get("invoice_id"));
            if (inv == null) return StubServer.prilude("failed", "Tagihan tidak ditemukan", null);
            int status = inv.getInt("payment_status_id");
            if (status != UNPAID && status != FAILED) return StubServer.prilude("failed", "Tagihan sudah " + statusName(status), null);
            String image = r.get("image");
            if (image == null || image.isEmpty()) return StubServer.prilude("failed", "Bukti transfer kosong", null);
            inv.put("proof", r.get("filename")).put("proof_size", java.util.Base64.getDecoder().decode(image).length);
            setStatus(st, inv, AWAITING_VERIFICATION);
            return StubServer.prilude("success", "Bukti transfer terkirim", null);
        });
    }
}
