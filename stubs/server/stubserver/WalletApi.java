/*
 * Serves the wallet endpoints over the shared State. A balance is never stored: balance sums the
 * user's balance_ledger rows on each call, and ledger appends one signed row per change, for this
 * file and for TopupApi. A withdrawal request checks that the bank account is the user's own, then
 * applies withdrawRefusal to the current balance and refuses while an earlier request is still
 * pending. It then stores the request and writes its negative ledger row at once. A transfer
 * writes two rows, minus for the sender and plus for the receiver, after checking that the
 * receiver is active, is not the sender, and is covered by the sender's balance. The list
 * endpoints walk matching rows from the end to give newest first, since insert appends. setting
 * gives 0 for a missing name, so without MIN_WITHDRAW or MIN_TOPUP any positive amount passes the
 * minimum check. parseAmount turns null or unparsable text into null, which the callers refuse.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet: balance (the sum of a user's rows in balance_ledger), its history, withdrawal
 * requests, bank accounts, balance transfers between users, and the server settings.
 * Other areas change a balance with ledger(...) and read it with balance(...).
 */
class WalletApi {
    static final int WITHDRAW_PENDING = 11, WITHDRAW_APPROVED = 12;

    static int balance(State st, int userId) {
        int sum = 0;
        for (JSONObject row : st.where("balance_ledger", l -> l.optInt("user_id") == userId)) sum += row.optInt("amount");
        return sum;
    }

    /** Adds a ledger row: amount is + for money in, - for money out. */
    static JSONObject ledger(State st, int userId, int amount, String description) throws Exception {
        return st.insert("balance_ledger", "id", new JSONObject().put("user_id", userId).put("amount", amount)
                .put("description", description).put("created_at", OrderApi.now()));
    }

    /** A setting's value as a number, e.g. MIN_WITHDRAW. */
    static int setting(State st, String name) {
        JSONObject s = st.find("settings", "setting_name", name);
        return s == null ? 0 : s.optInt("setting_value");
    }

    static String withdrawStatus(int statusOptionId) {
        switch (statusOptionId) {
            case WITHDRAW_PENDING: return "Menunggu Verifikasi";
            case WITHDRAW_APPROVED: return "Disetujui";
            default: return "Ditolak";
        }
    }

    static Integer parseAmount(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** The withdrawal rules shared by balance and savings: positive, covered, at least MIN_WITHDRAW. */
    static String withdrawRefusal(State st, Integer amount, int available) {
        if (amount == null || amount <= 0) return "Nilai penarikan harus lebih dari nol";
        if (amount > available) return "Saldo tidak mencukupi";
        if (amount < setting(st, "MIN_WITHDRAW")) return "Jumlah penarikan di bawah minimum";
        return null;
    }

    static JSONObject bankRow(JSONObject b) throws Exception {
        return new JSONObject().put("user_bank_id", b.getInt("user_bank_id")).put("bank_name", b.getString("bank_name"))
                .put("branch", b.getString("branch")).put("account_number", b.getString("account_number"))
                .put("name_on_account", b.getString("name_on_account"));
    }

    static JSONObject userData(JSONObject u) throws Exception {
        return new JSONObject().put("user_id", u.getInt("user_id")).put("full_name", u.getString("full_name"))
                .put("phone", u.getString("phone")).put("email", u.getString("email"));
    }

    /** A withdrawal with its user and bank account, as the detail screen reads it (balance or savings). */
    static JSONObject withdrawDetail(State st, JSONObject w, int id) throws Exception {
        JSONObject u = st.find("users", "user_id", w.getInt("user_id"));
        JSONObject b = st.find("user_bank", "user_bank_id", w.getInt("user_bank_id"));
        return new JSONObject().put("user_balance_withdraw_id", id)
                .put("user_id", w.getInt("user_id")).put("amount", w.getInt("amount"))
                .put("full_name", u.getString("full_name")).put("email", u.getString("email")).put("phone", u.getString("phone"))
                .put("date_created", w.getString("date_created")).put("status_option_id", w.getInt("status_option_id"))
                .put("kantor_cabang", b == null ? "" : b.getString("branch"))
                .put("no_rekening", b == null ? "" : b.getString("account_number"))
                .put("atas_nama", b == null ? "" : b.getString("name_on_account"))
                .put("nama_bank", b == null ? "" : b.getString("bank_name"))
                .put("status", withdrawStatus(w.getInt("status_option_id")));
    }

    static void register(StubServer s) {
        State st = s.state;

        s.route("/api/setting/find_setting", r -> {
            JSONObject row = st.find("settings", "setting_name", r.seg(0));
            JSONArray out = new JSONArray();
            if (row != null) out.put(new JSONObject().put("setting_value", row.getInt("setting_value")));
            return out;
        });

        // The balance, for the session token the app registered at login; another token gets nothing.
        s.route("/api/user_balance/find_by_user_id_old", r -> {
            JSONObject u = st.find("users", "user_id", r.seg(0));
            JSONArray out = new JSONArray();
            if (u != null && !u.optString("token").isEmpty() && u.optString("token").equals(r.seg(1))) {
                out.put(new JSONObject().put("balance", balance(st, u.getInt("user_id"))));
            }
            return out;
        });

        // Newest first; a deduction is "Debit", an addition "Kredit".
        s.route("/api/user_balance_history/find_by_user_id", r -> {
            int uid = Integer.parseInt(r.seg(0));
            JSONArray out = new JSONArray();
            List<JSONObject> rows = st.where("balance_ledger", l -> l.optInt("user_id") == uid);
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject l = rows.get(i);
                out.put(new JSONObject().put("user_balance_history_id", l.getInt("id")).put("amount", Math.abs(l.getInt("amount")))
                        .put("balance_change_note", l.getString("description")).put("date", l.getString("created_at"))
                        .put("transaction_type", l.getInt("amount") < 0 ? "Debit" : "Kredit").put("user_id", uid));
            }
            return out;
        });

        s.route("/api/user_balance_withdraw/find_by_user_id", r -> {
            JSONArray out = new JSONArray();
            List<JSONObject> rows = st.where("user_balance_withdraw", w -> w.optString("user_id").equals(r.seg(0)));
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject w = rows.get(i);
                out.put(new JSONObject().put("user_balance_withdraw_id", w.getInt("user_balance_withdraw_id"))
                        .put("status", withdrawStatus(w.getInt("status_option_id"))).put("date", w.getString("date_created"))
                        .put("amount", w.getInt("amount")));
            }
            return out;
        });

        // The latest request only.
        s.route("/api/user_balance_withdraw/find_by_user_id_limit", r -> {
            JSONArray out = new JSONArray();
            List<JSONObject> rows = st.where("user_balance_withdraw", w -> w.optString("user_id").equals(r.seg(0)));
            if (!rows.isEmpty()) out.put(new JSONObject().put("status_option_id", rows.get(rows.size() - 1).getInt("status_option_id")));
            return out;
        });

        // The amount leaves the balance when the request is made; the request waits for the admin.
        s.route("/api/user_balance_withdraw/add_request", r -> {
            int uid = r.getInt("user_id");
            Integer amount = parseAmount(r.get("amount"));
            JSONObject bank = st.find("user_bank", "user_bank_id", r.get("user_bank_id"));
            if (bank == null || bank.getInt("user_id") != uid) return StubServer.prilude("failed", "Rekening bank belum dipilih", null);
            String refusal = withdrawRefusal(st, amount, balance(st, uid));
            if (refusal != null) return StubServer.prilude("failed", refusal, null);
            if (!st.where("user_balance_withdraw", w -> w.optInt("user_id") == uid && w.optInt("status_option_id") == WITHDRAW_PENDING).isEmpty()) {
                return StubServer.prilude("failed", "Penarikan sebelumnya belum diverifikasi", null);
            }
            JSONObject w = st.insert("user_balance_withdraw", "user_balance_withdraw_id", new JSONObject().put("user_id", uid)
                    .put("user_bank_id", bank.getInt("user_bank_id")).put("amount", amount)
                    .put("status_option_id", WITHDRAW_PENDING).put("date_created", OrderApi.now()));
            ledger(st, uid, -amount, "Penarikan saldo #" + w.getInt("user_balance_withdraw_id"));
            return StubServer.prilude("success", "Permintaan penarikan terkirim", w.getInt("user_balance_withdraw_id"));
        });

        s.route("/api/user_balance_withdraw/get_detail", r -> {
            JSONArray out = new JSONArray();
            JSONObject w = st.find("user_balance_withdraw", "user_balance_withdraw_id", r.seg(0));
            if (w != null) out.put(withdrawDetail(st, w, w.getInt("user_balance_withdraw_id")));
            return out;
        });

        s.route("/api/bank/finds", r -> State.array(st.table("banks")));

        // The account used for withdrawals: the user's latest.
        s.route("/api/user_bank/data_tunggal", r -> {
            List<JSONObject> rows = st.where("user_bank", b -> b.optString("user_id").equals(r.seg(0)));
            JSONArray out = new JSONArray();
            if (!rows.isEmpty()) out.put(bankRow(rows.get(rows.size() - 1)));
            return out;
        });

        s.route("/api/user_bank/find_by_user_id", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : st.where("user_bank", b -> b.optString("user_id").equals(r.seg(0)))) out.put(bankRow(b));
            return out;
        });

        s.route("/api/user_bank/add", r -> {
            if (st.find("users", "user_id", r.get("user_id")) == null) return StubServer.prilude("failed", "User tidak ditemukan", null);
            JSONObject b = st.insert("user_bank", "user_bank_id", new JSONObject().put("user_id", r.getInt("user_id"))
                    .put("bank_name", r.get("bank_name")).put("branch", r.get("branch"))
                    .put("account_number", r.get("account_number")).put("name_on_account", r.get("name_on_account")));
            return StubServer.prilude("success", "Rekening tersimpan", b.getInt("user_bank_id"));
        });

        s.route("/api/user_bank/edit", r -> {
            JSONObject b = st.find("user_bank", "user_bank_id", r.get("user_bank_id"));
            if (b == null || !b.optString("user_id").equals(r.get("user_id"))) return StubServer.prilude("failed", "Rekening tidak ditemukan", null);
            b.put("bank_name", r.get("bank_name")).put("branch", r.get("branch"))
                    .put("account_number", r.get("account_number")).put("name_on_account", r.get("name_on_account"));
            return StubServer.prilude("success", "Rekening tersimpan", b.getInt("user_bank_id"));
        });

        // "1" deleted; any other text is shown to the driver as the error.
        s.route("/api/user_bank/hapus", r -> {
            JSONObject b = st.find("user_bank", "user_bank_id", r.get("user_bank_id"));
            if (b == null) return "Rekening tidak ditemukan";
            st.table("user_bank").remove(b);
            return "1";
        });

        // A user by email (the scanned QR code) or by user_id.
        s.route("/api/user/find", r -> {
            JSONObject u = r.get("email") != null ? st.find("users", "email", r.get("email")) : st.find("users", "user_id", r.get("user_id"));
            if (u == null || !u.optString("status").equals("active")) return StubServer.prilude("error", "Pengguna tidak ditemukan", null);
            return StubServer.prilude("success", "Pengguna ditemukan", new JSONObject().put("user_data", userData(u)));
        });

        s.route("/api/user_balance/transfer_saldo", r -> {
            int from = r.getInt("user_id");
            Integer amount = parseAmount(r.get("amount"));
            JSONObject to = st.find("users", "user_id", r.get("userIdPenerima"));
            if (to == null || !to.optString("status").equals("active")) return StubServer.prilude("error", "Penerima tidak ditemukan", null);
            if (to.getInt("user_id") == from) return StubServer.prilude("error", "Tidak dapat mentransfer ke akun sendiri", null);
            if (amount == null || amount <= 0) return StubServer.prilude("error", "Jumlah transfer tidak valid", null);
            if (amount > balance(st, from)) return StubServer.prilude("error", "Saldo anda kurang untuk melakukan transfer", null);
            JSONObject sender = st.find("users", "user_id", from);
            ledger(st, from, -amount, "Transfer saldo ke " + to.getString("full_name"));
            ledger(st, to.getInt("user_id"), amount, "Transfer saldo dari " + sender.getString("full_name"));
            return StubServer.prilude("success", "Transfer berhasil", null);
        });
    }
}
