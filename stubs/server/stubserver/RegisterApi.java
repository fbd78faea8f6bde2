package stubserver;

import org.json.JSONObject;

/** Registration of new drivers: email check and the sign-up forms. */
class RegisterApi {
    static void register(StubServer s) {
        State st = s.state;

        // Bare codes: "1" the address is free, "0" an account already has it.
        s.route("/api/user/validate_email", r -> st.find("users", "email", r.get("email")) == null ? "1" : "0");

        // The two-step sign-up: a driver who is not active until the office activates the account.
        s.route("/api/user/RegisterDriver", r -> {
            String missing = missing(r, "full_name", "email", "password", "driver_type", "license_plat",
                    "vehicle_brand", "vehicle_type", "vehicle_color", "image", "filename", "image2", "filename2");
            if (missing != null) return StubServer.prilude("failed", "Data belum lengkap: " + missing, null);
            if (st.find("users", "email", r.get("email")) != null) {
                return StubServer.prilude("failed", "Alamat email sudah terdaftar", null);
            }
            JSONObject u = newDriver(st, r);
            document(st, u, "KTP", r.get("filename"), r.get("image"));
            document(st, u, "STNK", r.get("filename2"), r.get("image2"));
            return StubServer.prilude("success", "Pendaftaran berhasil", null);
        });

        // The step-by-step sign-up: personal data, vehicle, and four documents.
        s.route("/api/user/RegisterDriverNew", r -> {
            String missing = missing(r, "full_name", "email", "password", "phone", "address", "no_id_ktp", "driver_type",
                    "vehicle_brand", "vehicle_type", "license_plat", "vehicle_color", "year", "no_stnk", "no_sim",
                    "imageKTP", "fileNameKTP", "imageSIM", "fileNameSIM", "imageSTNK", "fileNameSTNK",
                    "imageProfile", "fileNameProfile");
            if (missing != null) return StubServer.prilude("failed", "Data belum lengkap: " + missing, null);
            if (st.find("users", "email", r.get("email")) != null) {
                return StubServer.prilude("failed", "Alamat email sudah terdaftar", null);
            }
            JSONObject u = newDriver(st, r);
            for (String jenis : new String[]{"KTP", "SIM", "STNK", "Profile"}) {
                document(st, u, jenis, r.get("fileName" + jenis), r.get("image" + jenis));
            }
            AccountApi.profileOf(st, u).put("profile_pic", r.get("fileNameProfile"));
            return StubServer.prilude("success", "Pendaftaran berhasil, akun Anda menunggu aktivasi", null);
        });
    }

    /** The first of the named fields that is absent or blank, or null. */
    static String missing(Req r, String... names) {
        for (String n : names) {
            String v = r.get(n);
            if (v == null || v.trim().isEmpty() || v.equals("null")) return n;
        }
        return null;
    }

    /** A new inactive driver account with its dashboard profile and vehicle. */
    static JSONObject newDriver(State st, Req r) throws Exception {
        JSONObject u = new JSONObject().put("email", r.get("email")).put("password", r.get("password"))
                .put("full_name", r.get("full_name")).put("phone", r.get("phone"))
                .put("user_type", 2).put("driver_type", r.getInt("driver_type")).put("status", "inactive")
                .put("imei", "").put("token", "");
        for (String f : new String[]{"address", "no_id_ktp", "no_sim", "no_stnk"}) {
            if (r.get(f) != null) u.put(f, r.get(f));
        }
        st.insert("users", "user_id", u);
        // Offline, no QR code, no WeCare balance, no passenger capacity chosen.
        st.table("driver_profile").add(new JSONObject().put("user_id", u.getInt("user_id")).put("status_driver", 2)
                .put("barcode", "").put("we_care", 0).put("passenger", 0));
        AccountApi.profileOf(st, u).put("gender", "L".equals(r.get("gender")) || "P".equals(r.get("gender")) ? r.get("gender") : "");
        st.insert("vehicles", "vehicle_id", new JSONObject().put("user_id", u.getInt("user_id"))
                .put("license_plat", r.get("license_plat")).put("vehicle_brand", r.get("vehicle_brand"))
                .put("vehicle_type", r.get("vehicle_type")).put("vehicle_color", r.get("vehicle_color"))
                .put("year", r.get("year") == null ? "" : r.get("year")));
        return u;
    }

    static void document(State st, JSONObject u, String jenis, String filename, String image) throws Exception {
        st.insert("driver_documents", "document_id", new JSONObject().put("user_id", u.getInt("user_id"))
                .put("jenis", jenis).put("filename", filename).put("image", image));
    }
}
