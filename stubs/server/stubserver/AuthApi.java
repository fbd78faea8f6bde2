package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Version check, login and the driver's record. */
class AuthApi {
    static void register(StubServer s) {
        State st = s.state;

        // "1" when a newer release of the application exists, "0" when the running one is current.
        s.route("/api/version_management/is_need_update", r -> {
            int current = r.getInt("current_version");
            for (JSONObject v : st.where("version_management", v -> v.optString("application_id").equals(r.get("application_id")))) {
                if (v.getInt("version_code") > current) return "1";
            }
            return "0";
        });

        // The releases of application {id}, oldest first, so the newest is the last element.
        s.route("/api/version_management/current_release_info_new", r -> {
            JSONArray out = new JSONArray();
            st.where("version_management", v -> v.optString("application_id").equals(r.seg(0))).stream()
                    .sorted((a, b) -> Integer.compare(a.optInt("version_code"), b.optInt("version_code")))
                    .forEach(out::put);
            return out;
        });

        // Bare codes: 2 ok, 0 wrong email or password, 1 not active, 3 suspended, 4 deleted,
        // 5 not a driver, 6 still logged in on another device.
        s.route("/klik_driver_login.php", r -> {
            JSONObject u = st.find("users", "email", r.get("email"));
            if (u == null || !u.getString("password").equals(r.get("password"))) return "0";
            if (u.getInt("user_type") != 2) return "5";
            switch (u.getString("status")) {
                case "inactive": return "1";
                case "suspended": return "3";
                case "deleted": return "4";
            }
            String device = u.optString("imei");
            if (!device.isEmpty() && !device.equals(r.get("imei"))) return "6";
            u.put("imei", r.get("imei"));
            return "2";
        });

        s.route("/klik_driver_data.php", r -> {
            JSONArray out = new JSONArray();
            JSONObject u = st.find("users", "email", r.get("email"));
            if (u != null && u.getInt("user_type") == 2) {
                out.put(new JSONObject().put("user_id", u.getInt("user_id")).put("email", u.getString("email"))
                        .put("full_name", u.getString("full_name")).put("phone", u.getString("phone"))
                        .put("driver_type", u.getInt("driver_type")));
            }
            return out;
        });

        // Keeps the session token the app made at login.
        s.route("/api/user/generate_user_token", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null) return StubServer.prilude("failed", "User tidak ditemukan", null);
            u.put("token", r.get("token"));
            return StubServer.prilude("success", "Token tersimpan", null);
        });
    }
}
