package stubserver;

import java.util.Random;

import org.json.JSONArray;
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
            return html(page.optString("title"), page.optString("content"));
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

        profile(s, st);
        inbox(s, st);
    }

    static void profile(StubServer s, State st) {
        // The driver's and the vehicle's profile, with a new email waiting for its code.
        s.route("/api/user/get_detail_user2", r -> {
            JSONObject u = st.find("users", "user_id", r.seg(0));
            if (u == null) return StubServer.prilude("failed", "User tidak ditemukan", null);
            JSONObject p = profileOf(st, u);
            JSONObject t = st.find("driver_types", "driver_type", u.optInt("driver_type"));
            JSONObject d = new JSONObject().put("full_name", u.getString("full_name")).put("email", u.getString("email"))
                    .put("phone", u.optString("phone")).put("gender", p.optString("gender"))
                    .put("profile_pic", p.optString("profile_pic")).put("email_sementara", u.optString("email_sementara"))
                    .put("type_name", t == null ? "" : t.getString("type_name"));
            putVehicle(st, u.getInt("user_id"), d);
            return StubServer.prilude("success", "Data ditemukan", d);
        });

        s.route("/klik_user_data_detail.php", r -> {
            JSONArray out = new JSONArray();
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u != null) {
                JSONObject p = profileOf(st, u);
                out.put(new JSONObject().put("full_name", u.getString("full_name")).put("phone", u.optString("phone"))
                        .put("gender", p.optString("gender")).put("profile_pic", p.optString("profile_pic"))
                        .put("user_type", u.getInt("user_type")));
            }
            return out;
        });

        // Bare codes: "1" saved, "0" not (no such user, or an empty name).
        s.route("/klik_user_update.php", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null || r.get("fullname") == null || r.get("fullname").trim().isEmpty()) return "0";
            u.put("full_name", r.get("fullname")).put("phone", r.get("phone"));
            if ("L".equals(r.get("gender")) || "P".equals(r.get("gender"))) profileOf(st, u).put("gender", r.get("gender"));
            return "1";
        });

        // "1" when the picture is stored under its file name; otherwise the reason, shown as is.
        s.route("/klik_user_update_profilepic.php", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null) return "User tidak ditemukan";
            if (RegisterApi.missing(r, "image", "filename") != null) return "Foto tidak terkirim";
            st.table("profile_pictures").removeIf(f -> f.optInt("user_id") == u.optInt("user_id"));
            st.table("profile_pictures").add(new JSONObject().put("user_id", u.getInt("user_id"))
                    .put("filename", r.get("filename")).put("image", r.get("image")));
            profileOf(st, u).put("profile_pic", r.get("filename"));
            return "1";
        });

        // Bare codes: "1" changed, "0" the old password is wrong, "2" no such user.
        s.route("/klik_user_update_password.php", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null) return "2";
            if (!u.getString("password").equals(r.get("password_lama"))) return "0";
            u.put("password", r.get("password_baru"));
            return "1";
        });

        // A new email waits, unverified, for the code sent to it.
        s.route("/api/sendemail/generate_code_update", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null) return StubServer.prilude("failed", "User tidak ditemukan", null);
            if (st.find("users", "email", r.get("email")) != null) {
                return StubServer.prilude("failed", "Alamat email sudah terdaftar", null);
            }
            u.put("email_sementara", r.get("email"));
            newCode(st, u, "VERIFIKASI_EMAIL", r.get("email"));
            return StubServer.prilude("success", "Kode verifikasi telah dikirim", null);
        });
    }

    static void inbox(StubServer s, State st) {
        // The driver's notifications, newest first; "failed" when there are none.
        s.route("/api/notification/get_new_notification", r -> {
            java.util.List<JSONObject> rows = st.where("notifications", n -> n.optString("user_id").equals(r.get("user_id")));
            if (rows.isEmpty()) return StubServer.prilude("failed", "Tidak ada notifikasi", null);
            rows.sort((a, b) -> b.optString("timestamp").compareTo(a.optString("timestamp")));
            return StubServer.prilude("success", "Notifikasi ditemukan", State.array(rows));
        });

        s.route("/api/notification/edit_notification_status", r -> {
            JSONObject n = st.find("notifications", "notification_id", r.get("notification_id"));
            if (n == null) return StubServer.prilude("failed", "Notifikasi tidak ditemukan", null);
            n.put("is_read", 1);
            return StubServer.prilude("success", "Notifikasi sudah dibaca", null);
        });

        // Bare text: "succes" when the notification was deleted.
        s.route("/api/notification/delete", r -> st.table("notifications")
                .removeIf(n -> n.optString("notification_id").equals(r.get("notification_id"))) ? "succes" : "gagal");
    }

    /** The user's row of user_profiles (gender, profile picture), made when missing. */
    static JSONObject profileOf(State st, JSONObject u) throws Exception {
        JSONObject p = st.find("user_profiles", "user_id", u.getInt("user_id"));
        if (p == null) {
            p = new JSONObject().put("user_id", u.getInt("user_id")).put("gender", "").put("profile_pic", "");
            st.table("user_profiles").add(p);
        }
        return p;
    }

    /** The vehicle's brand, type, plate and colour into d; empty without a vehicle. */
    static void putVehicle(State st, int userId, JSONObject d) throws Exception {
        JSONObject v = st.find("vehicles", "user_id", userId);
        for (String f : new String[]{"vehicle_brand", "vehicle_type", "license_plat", "vehicle_color"}) d.put(f, v == null ? "" : v.optString(f));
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
