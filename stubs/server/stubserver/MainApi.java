package stubserver;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the dashboard, going online, the position and nearby drivers, the QR code, the
 * slider, Auto Bid, passenger capacity and the driver's ratings. Tables: driver_profile (online
 * status, barcode, points, WeCare, passenger), driver_location, gps_log, image_slider; it
 * reads users, vehicles, driver_types, user_profiles, feedback (the ratings a user received),
 * driver_poin, order_transport, balance_ledger, receivable and receivable_payment.
 */
class MainApi {
    static void register(StubServer s) {
        State st = s.state;

        s.route("/api/mainmenu/findAll", r -> {
            JSONObject u = st.find("users", "user_id", r.seg(1));
            JSONObject p = st.find("driver_profile", "user_id", r.seg(1));
            if (u == null || p == null || !u.getString("email").equals(r.seg(0))) {
                return StubServer.prilude("failed", "Data driver tidak ditemukan", null);
            }
            int id = u.getInt("user_id");
            double rating = 0;
            List<JSONObject> rates = st.where("feedback", f -> f.optInt("user_id") == id);
            for (JSONObject f : rates) rating += f.getInt("rating");
            JSONObject driver = new JSONObject().put("statusDriver", p.getInt("status_driver")).put("phone", u.getString("phone"))
                    .put("saldoNa", WalletApi.balance(st, id)).put("feedRate", rates.isEmpty() ? JSONObject.NULL : String.format(java.util.Locale.US, "%.2f", rating / rates.size()))
                    .put("weCare", p.getInt("we_care")).put("full_name", u.getString("full_name")).put("barcode", p.getString("barcode"))
                    .put("poin", SavingsApi.points(st, id)).put("driver_type", u.getInt("driver_type"));
            // The vehicle, the driver type's name and the photo the account screens keep.
            JSONObject t = st.find("driver_types", "driver_type", u.getInt("driver_type"));
            JSONObject pic = st.find("user_profiles", "user_id", id);
            AccountApi.putVehicle(st, id, driver);
            driver.put("type_name", t == null ? "" : t.optString("type_name")).put("profile_pic", pic == null ? "" : pic.optString("profile_pic"));
            JSONObject data = new JSONObject().put("dataDriver", driver);

            // Today's finished orders: count, the driver's share (the price less the admin fee) and distance.
            String today = LocalDate.now().toString();
            List<JSONObject> done = st.where("order_transport", o -> o.optInt("driver_id") == id
                    && (o.optInt("status") == 4 || o.optInt("status") == 5) && o.optString("finished_at").startsWith(today));
            if (!done.isEmpty()) {
                long fee = 0;
                double jarak = 0;
                for (JSONObject o : done) {
                    fee += Math.round(o.getDouble("total_price")) - OrderApi.adminFee(o);
                    jarak += o.getDouble("distance");
                }
                data.put("dataStat", new JSONObject().put("fee_driver", fee).put("banyak_order", done.size()).put("jarak", jarak));
            }

            // Instalments of the driver's bills past their due date and not paid.
            int deadline = st.where("receivable_payment", i -> {
                JSONObject rc = st.find("receivable", "receivable_id", i.optInt("receivable_id"));
                return i.optInt("is_paid") == 0 && i.optString("due_date").compareTo(today) < 0 && rc != null && rc.optInt("user_id") == id;
            }).size();
            data.put("dataReceivable", new JSONObject().put("banyakDeadline", deadline));

            JSONArray history = new JSONArray();
            st.where("order_transport", o -> o.optInt("driver_id") == id).stream()
                    .sorted((a, b) -> Integer.compare(b.optInt("order_transport_id"), a.optInt("order_transport_id")))
                    .limit(5).forEach(o -> history.put(historyRow(st, o)));
            if (history.length() > 0) data.put("dataHistory", history);
            return StubServer.prilude("success", "Data ditemukan", data);
        });

        // status_na 1 online, 2 offline.
        s.route("/api/mainmenu/onOff", r -> {
            JSONObject p = st.find("driver_profile", "user_id", r.get("user_id"));
            String block = blocked(st, r.get("user_id"));
            if (p == null || block != null) return StubServer.prilude("failed", block == null ? "Driver tidak ditemukan" : block, null);
            int status = r.getInt("status_na");
            if (status != 1 && status != 2) return StubServer.prilude("failed", "Status tidak dikenal", null);
            p.put("status_driver", status);
            return StubServer.prilude("success", status == 1 ? "Anda sekarang online" : "Anda sekarang offline", null);
        });

        // Keeps the driver's position. A driver the account gate stops gets status_driver 2 (blocked),
        // 3 (suspended) or 4 (not verified); an offline driver gets 5 (the app logs the position
        // instead). An online one learns how many orders wait for a driver of their type
        // (data_banyak) and whether they are on one (apakahPunya).
        s.route("/api/mainmenu/updateAlamat", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null) return failed("4", "Akun tidak ditemukan");
            switch (u.getString("status")) {
                case "blocked":
                case "deleted": return failed("2", "Akun Anda diblokir. Silakan hubungi admin.");
                case "suspended": return failed("3", "Akun Anda sedang ditangguhkan. Silakan hubungi admin.");
                case "inactive": return failed("4", "Akun Anda belum diverifikasi. Silakan hubungi admin.");
            }
            int id = u.getInt("user_id");
            double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
            if (lat != 0 || lng != 0) {
                JSONObject loc = st.find("driver_location", "user_id", id);
                if (loc == null) loc = st.insert("driver_location", "id", new JSONObject().put("user_id", id));
                loc.put("lat", lat).put("lng", lng).put("updated_at", OrderApi.now());
            }
            JSONObject p = st.find("driver_profile", "user_id", id);
            if (p == null || p.getInt("status_driver") != 1) return failed("5", "Anda sedang offline");
            int waiting = NewOrderApi.waitingFor(st, u).size();
            int active = st.where("order_transport", o -> o.optInt("driver_id") == id && OrderApi.ACTIVE.contains(o.optInt("status"))).size();
            JSONObject out = StubServer.prilude("success", "Lokasi tersimpan", null);
            out.getJSONObject("prilude").put("data_banyak", waiting).put("apakahPunya", active);
            return out;
        });

        s.route("/api/mainmenu/addgpslog", r -> {
            if (st.find("users", "user_id", r.get("user_id")) == null) return "failed";
            st.insert("gps_log", "gps_log_id", new JSONObject().put("user_id", r.getInt("user_id"))
                    .put("lat", Double.parseDouble(r.get("lat"))).put("lng", Double.parseDouble(r.get("lng"))).put("created_at", OrderApi.now()));
            return "success";
        });

        // Online drivers of driver_type within 5 km of the point, nearest first, the asking driver included.
        s.route("/klik_driver_nearby.php", r -> {
            double lat = Double.parseDouble(r.get("latitude")), lng = Double.parseDouble(r.get("longitude"));
            JSONArray out = new JSONArray();
            st.table("driver_location").stream().sorted((a, b) -> Double.compare(OrderApi.metres(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
                    OrderApi.metres(lat, lng, b.optDouble("lat"), b.optDouble("lng")))).forEach(loc -> {
                JSONObject u = st.find("users", "user_id", loc.opt("user_id"));
                JSONObject p = st.find("driver_profile", "user_id", loc.opt("user_id"));
                if (u == null || p == null || p.optInt("status_driver") != 1 || !String.valueOf(u.optInt("driver_type")).equals(r.get("driver_type"))) return;
                if (OrderApi.metres(lat, lng, loc.optDouble("lat"), loc.optDouble("lng")) > 5000) return;
                try {
                    out.put(new JSONObject().put("latest_latitude", loc.getDouble("lat")).put("latest_longitude", loc.getDouble("lng"))
                            .put("user_id", u.getInt("user_id")).put("full_name", u.getString("full_name")));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            return out;
        });

        // Gives the driver a QR code (their id for receiving transfers) when they have none.
        s.route("/api/user/update_barcode", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            JSONObject p = st.find("driver_profile", "user_id", r.get("user_id"));
            if (u == null || p == null || !u.getString("email").equals(r.get("email"))) {
                return StubServer.prilude("failed", "Driver tidak ditemukan", null);
            }
            if (p.getString("barcode").isEmpty()) {
                p.put("barcode", "MOVE-" + u.getInt("user_id") + "-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase());
            }
            return StubServer.prilude("success", "Barcode tersimpan", null);
        });

        // Slides for every application (application_id 0) in data, the asking application's in data_per_app.
        s.route("/api/image_slider/finds", r -> {
            JSONObject out = StubServer.prilude("success", "Data ditemukan",
                    State.array(st.where("image_slider", i -> i.optInt("application_id") == 0)));
            out.getJSONObject("prilude").put("data_per_app",
                    State.array(st.where("image_slider", i -> String.valueOf(i.optInt("application_id")).equals(r.get("application_id")))));
            return out;
        });

        // Auto Bid is the driver's enable_autobid, which the order polling (driver/cekAutobid) reads.
        s.route("/api/driver/cekonOffBid", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            return u != null && u.optInt("enable_autobid") == 1 ? "1" : "0";
        });

        // status_na 1 on, 0 off.
        s.route("/api/driver/onOffBid", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null || u.getInt("user_type") != 2) return StubServer.prilude("failed", "Driver tidak ditemukan", null);
            int on = r.getInt("status_na");
            if (on != 0 && on != 1) return StubServer.prilude("failed", "Status tidak dikenal", null);
            u.put("enable_autobid", on);
            return StubServer.prilude("success", on == 1 ? "Auto Bid aktif" : "Auto Bid nonaktif", null);
        });

        // The car's passenger capacity: 2 (up to 4 passengers) or 3 (up to 6); bikes have none.
        s.route("/api/driver/cekPassenger", r -> {
            JSONObject p = st.find("driver_profile", "user_id", r.get("user_id"));
            return p == null ? "0" : String.valueOf(p.optInt("passenger"));
        });

        s.route("/api/driver/UpdatePassenger", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            JSONObject p = st.find("driver_profile", "user_id", r.get("user_id"));
            if (u == null || p == null) return StubServer.prilude("failed", "Driver tidak ditemukan", null);
            if (u.getInt("driver_type") == 1) return StubServer.prilude("failed", "Kapasitas penumpang hanya untuk driver mobil", null);
            int jenis = r.getInt("jenis");
            if (jenis != 2 && jenis != 3) return StubServer.prilude("failed", "Kapasitas tidak dikenal", null);
            p.put("passenger", jenis);
            return StubServer.prilude("success", "Kapasitas penumpang tersimpan", null);
        });

        // The ratings customers gave driver {id}, newest first, and their average.
        s.route("/api/feedback/find_by_driver", r -> {
            JSONArray out = new JSONArray();
            double sum = 0;
            List<JSONObject> rows = st.where("feedback", f -> String.valueOf(f.optInt("user_id")).equals(r.seg(0)));
            rows.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
            for (JSONObject f : rows) {
                JSONObject from = st.find("users", "user_id", f.opt("from_user_id"));
                out.put(new JSONObject(f.toString()).put("full_name", from == null ? "Pelanggan" : from.getString("full_name"))
                        .put("message", f.optString("message")).put("created_at", f.optString("created_at")));
                sum += f.getInt("rating");
            }
            JSONObject res = StubServer.prilude("success", "Data ditemukan", out);
            res.getJSONObject("prilude").put("average", rows.isEmpty() ? "0" : String.format(java.util.Locale.US, "%.1f", sum / rows.size()));
            return res;
        });
    }

    /** The account gate's message for a driver who may not work, or null. */
    static String blocked(State st, String userId) throws Exception {
        JSONObject u = st.find("users", "user_id", userId);
        if (u == null) return "Driver tidak ditemukan";
        return "active".equals(u.getString("status")) ? null : "Akun Anda tidak aktif. Silakan hubungi admin.";
    }

    static JSONObject failed(String statusDriver, String message) throws Exception {
        JSONObject out = StubServer.prilude("failed", message, null);
        out.getJSONObject("prilude").put("status_driver", statusDriver);
        return out;
    }

    static JSONObject historyRow(State st, JSONObject o) {
        try {
            JSONObject c = st.find("users", "user_id", o.opt("user_id"));
            return new JSONObject().put("order_transport_id", o.getInt("order_transport_id")).put("user_id", o.getInt("user_id"))
                    .put("full_name", c == null ? "" : c.getString("full_name")).put("pick_up_address", o.getString("pick_up_address"))
                    .put("destination_address", o.getString("destination_address")).put("order_type", o.getInt("order_type"))
                    .put("jenis_order_teks", OrderApi.typeText(o.getInt("order_type"))).put("status", o.getInt("status"))
                    .put("note", o.optString("note")).put("pick_up_loc_lat", o.getDouble("pick_up_loc_lat"))
                    .put("pick_up_loc_lng", o.getDouble("pick_up_loc_lng")).put("destination_loc_lat", o.getDouble("destination_loc_lat"))
                    .put("destination_loc_lng", o.getDouble("destination_loc_lng")).put("status_teks", OrderApi.statusText(o.getInt("status")))
                    .put("client_photo", c == null ? "" : c.optString("profil_user", ""));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
