package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Savings (tabungan: its own ledger and withdrawals), points and their exchange, and receivables
 * (the driver's bills, paid by instalments from the balance or by a transfer with a proof).
 */
class SavingsApi {
    static final int PAY_FROM_BALANCE = 4, PAY_BY_TRANSFER = 5;

    static int savings(State st, int userId) {
        int sum = 0;
        for (JSONObject row : st.where("tabungan_ledger", l -> l.optInt("user_id") == userId)) sum += row.optInt("amount");
        return sum;
    }

    static int points(State st, int userId) {
        JSONObject p = st.find("driver_poin", "user_id", userId);
        return p == null ? 0 : p.optInt("poin");
    }

    /** What has been paid on a receivable: its paid instalments. */
    static int paid(State st, int receivableId) {
        int sum = 0;
        for (JSONObject p : st.where("receivable_payment", p -> p.optInt("receivable_id") == receivableId && p.optInt("is_paid") == 1)) {
            sum += p.optInt("amount");
        }
        return sum;
    }

    static void register(StubServer s) {
        State st = s.state;

        s.route("/api/tabungan/getBalance", r -> StubServer.prilude("success", "Saldo tabungan",
                new JSONObject().put("value", savings(st, Integer.parseInt(r.seg(0))))));

        s.route("/api/tabungan/getHistory", r -> {
            JSONArray data = new JSONArray();
            List<JSONObject> rows = st.where("tabungan_ledger", l -> l.optString("user_id").equals(r.seg(0)));
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject l = rows.get(i);
                data.put(new JSONObject().put("user_tabungan_history_id", l.getInt("id")).put("amount", Math.abs(l.getInt("amount")))
                        .put("tabungan_change_note", l.getString("note")).put("change_time", l.getString("change_time"))
                        .put("transaction_type", l.getInt("amount") < 0 ? "Debit" : "Kredit").put("user_id", l.getInt("user_id")));
            }
            return StubServer.prilude("success", "Riwayat tabungan", data);
        });

        s.route("/api/tabungan/getHistoryWithdraw", r -> {
            JSONArray data = new JSONArray();
            List<JSONObject> rows = st.where("tabungan_withdraw", w -> w.optString("user_id").equals(r.seg(0)));
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject w = rows.get(i);
                data.put(new JSONObject().put("user_tabungan_withdraw_id", w.getInt("user_tabungan_withdraw_id"))
                        .put("date", w.getString("date_created")).put("amount", w.getInt("amount"))
                        .put("statusNa", WalletApi.withdrawStatus(w.getInt("status_option_id"))));
            }
            return StubServer.prilude("success", "Riwayat penarikan tabungan", data);
        });

        // Bare "1" when the request is made (the amount leaves the savings); otherwise the reason.
        s.route("/api/tabungan_withdraw/add_request", r -> {
            int uid = r.getInt("user_id");
            JSONObject bank = st.find("user_bank", "user_bank_id", r.get("user_bank_id"));
            if (bank == null || bank.getInt("user_id") != uid) return "Rekening bank belum dipilih";
            Integer amount = WalletApi.parseAmount(r.get("amount"));
            String refusal = WalletApi.withdrawRefusal(st, amount, savings(st, uid));
            if (refusal != null) return refusal;
            JSONObject w = st.insert("tabungan_withdraw", "user_tabungan_withdraw_id", new JSONObject().put("user_id", uid)
                    .put("user_bank_id", bank.getInt("user_bank_id")).put("amount", amount)
                    .put("status_option_id", WalletApi.WITHDRAW_PENDING).put("date_created", OrderApi.now()));
            st.insert("tabungan_ledger", "id", new JSONObject().put("user_id", uid).put("amount", -amount)
                    .put("note", "Penarikan tabungan #" + w.getInt("user_tabungan_withdraw_id")).put("change_time", OrderApi.now()));
            return "1";
        });

        s.route("/api/tabungan_withdraw/get_detail", r -> {
            JSONArray out = new JSONArray();
            JSONObject w = st.find("tabungan_withdraw", "user_tabungan_withdraw_id", r.seg(0));
            if (w != null) out.put(WalletApi.withdrawDetail(st, w, w.getInt("user_tabungan_withdraw_id")));
            return out;
        });

        // A setting as a bare number (Poin asks for PENUKARAN_PER_POINT, the rupiah value of a point).
        s.route("/api/ordertransport/find_max_distance", r -> {
            JSONObject row = st.find("settings", "setting_name", r.seg(0));
            return row == null ? "0" : String.valueOf(row.getInt("setting_value"));
        });

        s.route("/api/driver/find_poin", r -> {
            JSONArray out = new JSONArray();
            if (st.find("users", "user_id", r.seg(0)) != null) out.put(new JSONObject().put("poin", points(st, Integer.parseInt(r.seg(0)))));
            return out;
        });

        // Exchange requests, newest first: status 1 submitted, 2 accepted, 3 rejected.
        s.route("/api/user/get_history_poin", r -> {
            JSONArray data = new JSONArray();
            List<JSONObject> rows = st.where("poin_penukaran", p -> p.optString("user_id").equals(r.get("user_id")));
            for (int i = rows.size() - 1; i >= 0; i--) data.put(rows.get(i));
            return StubServer.prilude("success", "Riwayat penukaran poin", data);
        });

        // The points leave the balance at once; the money is the server's rate times the points.
        s.route("/api/user/simpanPenukaran", r -> {
            int uid = r.getInt("user_id");
            Integer poin = WalletApi.parseAmount(r.get("poin"));
            int rate = WalletApi.setting(st, "PENUKARAN_PER_POINT");
            if (poin == null || poin <= 0) return StubServer.prilude("failed", "Jumlah poin tidak valid", null);
            if (poin > points(st, uid)) return StubServer.prilude("failed", "Poin Anda Tidak Cukup", null);
            if (!String.valueOf(poin * rate).equals(r.get("poin_uang"))) return StubServer.prilude("failed", "Nilai penukaran tidak sesuai", null);
            JSONObject p = st.find("driver_poin", "user_id", uid);
            p.put("poin", p.getInt("poin") - poin);
            st.insert("poin_penukaran", "id", new JSONObject().put("user_id", uid).put("poin", poin)
                    .put("poin_uang", poin * rate).put("status", 1).put("tanggal", OrderApi.now()));
            return StubServer.prilude("success", "Penukaran poin diajukan", null);
        });

        // Receivables not yet paid off.
        s.route("/api/receivable/find_tagihan", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject rc : st.where("receivable", x -> x.optString("user_id").equals(r.get("user_id")))) {
                int paid = paid(st, rc.getInt("receivable_id"));
                if (paid < rc.getInt("total_installment")) {
                    data.put(new JSONObject().put("receivable_id", rc.getInt("receivable_id")).put("type", rc.getString("type"))
                            .put("total_installment", rc.getInt("total_installment")).put("paid", paid));
                }
            }
            if (data.length() == 0) return StubServer.prilude("empty", "Anda tidak mempunyai tagihan", null);
            return StubServer.prilude("success", "Tagihan", data);
        });

        s.route("/api/receivable/find_list_riwayat", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject p : st.where("receivable_payment", p -> p.optString("receivable_id").equals(r.get("receivable_id")))) {
                data.put(new JSONObject().put("receivable_payment_id", p.getInt("receivable_payment_id"))
                        .put("receivable_id", p.getInt("receivable_id")).put("amount", p.getInt("amount")).put("is_paid", p.getInt("is_paid"))
                        .put("payment_date", p.getString("payment_date")).put("due_date", p.getString("due_date"))
                        .put("proof_of_payment", p.getString("proof_of_payment")));
            }
            return StubServer.prilude("success", "Cicilan", data);
        });

        // One instalment, with the methods it can be paid by (dataPayment sits inside prilude).
        s.route("/api/receivable/find_detail_tagihan", r -> {
            JSONObject p = st.find("receivable_payment", "receivable_payment_id", r.get("id"));
            if (p == null) return StubServer.prilude("failed", "Tagihan tidak ditemukan", null);
            JSONObject rc = st.find("receivable", "receivable_id", p.getInt("receivable_id"));
            JSONObject out = StubServer.prilude("success", "Tagihan", new JSONObject().put("payment_date", p.getString("payment_date"))
                    .put("due_date", p.getString("due_date")).put("type", rc.getString("type")).put("amount", p.getInt("amount"))
                    .put("payment_method_id", p.getInt("payment_method_id")).put("is_paid", p.getInt("is_paid")));
            out.getJSONObject("prilude").put("dataPayment", State.array(st.where("payment_method", m -> m.optString("untuk").equals("tagihan"))));
            return out;
        });

        s.route("/api/receivable/pake_saldo", r -> {
            int uid = r.getInt("user_id");
            JSONObject p = st.find("receivable_payment", "receivable_payment_id", r.get("rp_id"));
            if (p == null) return StubServer.prilude("failed", "Tagihan tidak ditemukan", null);
            JSONObject rc = st.find("receivable", "receivable_id", p.getInt("receivable_id"));
            if (rc.getInt("user_id") != uid) return StubServer.prilude("failed", "Tagihan tidak ditemukan", null);
            if (p.getInt("is_paid") == 1) return StubServer.prilude("failed", "Tagihan sudah dibayar", null);
            if (!String.valueOf(PAY_FROM_BALANCE).equals(r.get("payment_method"))) return StubServer.prilude("failed", "Metode pembayaran harus saldo", null);
            if (WalletApi.balance(st, uid) < p.getInt("amount")) return StubServer.prilude("failed", "Saldo Anda tidak mencukupi", null);
            WalletApi.ledger(st, uid, -p.getInt("amount"), "Bayar " + rc.getString("type") + " (tagihan #" + p.getInt("receivable_payment_id") + ")");
            p.put("is_paid", 1).put("payment_method_id", PAY_FROM_BALANCE).put("payment_date", OrderApi.now().substring(0, 10));
            return StubServer.prilude("success", "Tagihan lunas", null);
        });

        // Bare "1": the proof is kept and the instalment waits for the admin's confirmation.
        s.route("/api/receivable/upload_proof_of_payment", r -> {
            JSONObject p = st.find("receivable_payment", "receivable_payment_id", r.get("id"));
            if (p == null) return "Tagihan tidak ditemukan";
            if (p.getInt("is_paid") == 1) return "Tagihan sudah dibayar";
            String image = r.get("image");
            if (image == null || image.trim().isEmpty()) return "Bukti bayar kosong";
            p.put("proof_of_payment", r.get("filename")).put("proof_size", java.util.Base64.getMimeDecoder().decode(image).length)
                    .put("payment_method_id", PAY_BY_TRANSFER);
            return "1";
        });
    }
}
