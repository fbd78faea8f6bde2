package stubserver;

import java.util.Random;

import org.json.JSONObject;

/** The driver's account: profile, password, email, verification codes, inbox and setting pages. */
class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        State st = s.state;

        // A setting's page (terms, privacy), shown in the app's web view.
        s.route("/api/setting/find_setting_baru", r -> {
            JSONObject page = st.find("settings", "setting_name", r.seg(0));
            if (page == null) return html("Tidak ditemukan", "Halaman ini tidak ada.");
            return html(page.getString("title"), page.getString("content"));
        });

        // A code for confirming a new email (tag VERIFIKASI_EMAIL) or resetting a password
        // (tag RESET_PASSWORD, the account found by its phone number). A new code replaces the old.
        s.route("/api/sendemail/generate_resend_code", r -> {
            JSONObject u;
            String target;
            if ("RESET_PASSWORD".equals(r.get("tag"))) {
                u = byPhone(st, r.get("phone"));
                if (u == null) return StubServer.prilude("failed", "Nomor HP tidak terdaftar", null);
                target = u.getString("phone");
            } else {
                u = st.find("users", "user_id", r.get("user_id"));
                target = r.get("email");
                if (u == null || !target.equals(u.optString("email_sementara"))) {
                    return StubServer.prilude("failed", "Tidak ada perubahan email yang menunggu verifikasi", null);
                }
            }
            newCode(st, u, r.get("tag"), target);
            return StubServer.prilude("success", "Kode verifikasi telah dikirim", null);
        });

        // A forgotten password replaced, given the code sent to the phone's account.
        s.route("/api/user/reset_password", r -> {
            JSONObject u = byPhone(st, r.get("phone"));
            if (u == null || !useCode(st, u, "RESET_PASSWORD", u.getString("phone"), r.get("code"))) {
                return StubServer.prilude("failed", "Kode verifikasi salah", null);
            }
            u.put("password", r.get("password"));
            return StubServer.prilude("success", "Password berhasil diubah, silakan masuk dengan password baru", null);
        });

        // The pending new email becomes the account's email, given its code.
        s.route("/api/user/verify_email_update", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null || !useCode(st, u, "VERIFIKASI_EMAIL", r.get("email"), r.get("code"))) {
                return StubServer.prilude("failed", "Kode verifikasi salah", null);
            }
            u.put("email", r.get("email"));
            u.remove("email_sementara");
            return StubServer.prilude("success", "Alamat email berhasil diubah", null);
        });
    }

    static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + content + "</p></body></html>";
    }

    /** The account whose phone is this number, written +62..., 62..., 0... or without the 0. */
    static JSONObject byPhone(State st, String phone) {
        if (phone == null) return null;
        String want = digits(phone);
        for (JSONObject u : st.table("users")) {
            if (!want.isEmpty() && digits(u.optString("phone")).equals(want)) return u;
        }
        return null;
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "").replaceFirst("^62", "").replaceFirst("^0+", "");
    }

    static void newCode(State st, JSONObject u, String tag, String target) throws Exception {
        st.table("verification_codes").removeIf(c -> c.optInt("user_id") == u.optInt("user_id") && tag.equals(c.optString("tag")));
        st.insert("verification_codes", "code_id", new JSONObject().put("user_id", u.getInt("user_id")).put("tag", tag)
                .put("target", target).put("code", String.format("%04d", RANDOM.nextInt(10000))));
    }

    /** True, and the code spent, when it is the user's current code for this tag and target. */
    static boolean useCode(State st, JSONObject u, String tag, String target, String code) {
        return st.table("verification_codes").removeIf(c -> c.optInt("user_id") == u.optInt("user_id")
                && tag.equals(c.optString("tag")) && c.optString("target").equals(target) && c.optString("code").equals(code));
    }
}
