package stubserver;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An order's life on the driver's side: its detail, taking it, its progress, cancelling and
 * finishing it, its food lines, the customer's rating and the notifications sent to the customer.
 * Rules: a driver holds one active order at a time; an order is taken only once; a cash order
 * needs a balance (WalletApi's balance_ledger) covering its admin fee, which is booked when the
 * order ends.
 */
class OrderApi {
    static final List<Integer> ACTIVE = Arrays.asList(2, 3, 8, 9, 10);
    static final List<Integer> FINISHED = Arrays.asList(4, 5);
    static final double ADMIN_FEE = 0.10;
    /** How far from the destination (metres) a drop-off may be reported before it is flagged. */
    static final double DROP_OFF_RADIUS = 1000;

    static void register(StubServer s) {
        State st = s.state;

        s.route("/api/ordertransport/find_detail", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.seg(0));
            if (o == null) return StubServer.prilude("failed", "Order tidak ditemukan", null);
            return StubServer.prilude("ok", "Detail order", detail(st, o));
        });

        // 1 taken; 0 not possible (no longer waiting); 2 the driver has an active order;
        // 3 taken by another driver; 4 balance below the admin fee of a cash order.
        s.route("/api/ordertransport/pick_order_new", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            int driver = r.getInt("driver_id");
            if (o == null) return "0";
            if (o.getInt("status") != 1) {
                return o.getInt("driver_id") != 0 && o.getInt("driver_id") != driver ? "3" : "0";
            }
            if (activeOrder(st, driver) != null) return "2";
            if (o.getDouble("pay_by_cash") > 0 && WalletApi.balance(st, driver) < adminFee(o)) return "4";
            o.put("driver_id", driver).put("status", 2).put("is_bid", r.get("is_bid") == null ? 0 : r.getInt("is_bid")).put("taken_at", now());
            return "1";
        });

        s.route("/api/ordertransport/change_order_status_new", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            int to = r.getInt("status");
            if (o == null || !canMove(o.getInt("status"), to, o.getInt("order_type"))) return "0";
            if (to == 4) complete(st, o);
            else o.put("status", to);
            return "1";
        });

        // /cancel_order_new/{new status}: only the order's driver, only before the pick-up.
        s.route("/api/ordertransport/cancel_order_new", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            String to = r.seg(0);
            if (o == null || to == null || !(to.equals("6") || to.equals("7"))) return "0";
            if (o.getInt("status") != 2 || o.getInt("driver_id") != r.getInt("driver_id")) return "0";
            o.put("status", Integer.parseInt(to)).put("jenis_pembatalan", r.get("jenis_pembatalan")).put("cancelled_at", now());
            return "1";
        });

        // 1 ended; 2 not in a state to end, or the price sent isn't the order's; 21 the
        // drop-off point is far from the destination (flagged).
        s.route("/api/ordertransport/end_order_new", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            if (o == null || !Arrays.asList(3, 8, 10).contains(o.getInt("status"))) return "2";
            double price;
            try {
                price = Double.parseDouble(r.get("total_harga"));
            } catch (RuntimeException e) {
                return "2";
            }
            if (price != o.getDouble("total_price")) return "2";
            double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng"));
            if (metres(lat, lng, o.getDouble("destination_loc_lat"), o.getDouble("destination_loc_lng")) > DROP_OFF_RADIUS) {
                o.put("fake_flag", 1);
                return "21";
            }
            o.put("jumlah_menit", r.get("jumlahMenit"));
            complete(st, o);
            return "1";
        });

        // A flagged drop-off goes back to the admin for clarification; the order stays open.
        s.route("/api/ordertransport/kembalikanFake", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            if (o == null || o.optInt("fake_flag") != 1) return StubServer.prilude("failed", "Order tidak ditandai", null);
            o.put("fake_flag", 2);
            return StubServer.prilude("success", "Order dikembalikan untuk klarifikasi admin", null);
        });

        s.route("/api/ordertransport/get_data_bila_cancle", r -> {
            JSONObject o = st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            if (o == null) return StubServer.prilude("failed", "Order tidak ditemukan", null);
            return StubServer.prilude("success", "Status order", o.getInt("status"));
        });

        s.route("/api/food_order/findAllNa", r -> {
            JSONObject f = st.find("food_order", "order_transport_id", r.seg(0));
            if (f == null) return StubServer.prilude("failed", "Pesanan makanan tidak ditemukan", null);
            JSONArray menus = new JSONArray();
            int total = 0, after = 0;
            for (JSONObject m : st.where("food_order_menu", m -> m.optInt("food_order_id") == f.optInt("food_order_id"))) {
                int lineTotal = linePrice(st, m, false), lineAfter = linePrice(st, m, true);
                total += lineTotal;
                after += lineAfter;
                menus.put(new JSONObject(m.toString()).put("total_price", lineTotal).put("total_price_after_disc", lineAfter));
            }
            JSONObject data = new JSONObject(f.toString()).put("total_price", total)
                    .put("discount_price", total - after).put("total_price_after_disc", after);
            JSONObject out = StubServer.prilude("ok", "Pesanan makanan", data);
            out.getJSONObject("prilude").put("data_menu", menus);
            return out;
        });

        s.route("/api/food_order/findAllNaPercobaan", r ->
                StubServer.prilude("ok", "Tambahan menu", State.array(addons(st, Integer.parseInt(r.seg(0))))));

        // The driver changes a food line's quantity and unit price (RestaurantCartAdapter's edit dialog).
        s.route("/api/food_order_menu/updateDriver", r -> {
            JSONObject m = st.find("food_order_menu", "food_order_menu_id", r.get("food_order_menu_id"));
            if (m == null) return StubServer.prilude("error", "Menu tidak ditemukan", null);
            m.put("quantity", r.getInt("quantity")).put("real_price", r.getInt("new_harga"));
            return StubServer.prilude("success", "Menu diubah", new JSONObject().put("new_qty", m.getInt("quantity")));
        });

        // The customer's average rating, rounded, as a bare number; 0 when nobody rated them.
        s.route("/api/feedback/get_avg", r -> {
            List<JSONObject> rows = st.where("feedback", f -> String.valueOf(f.opt("user_id")).equals(r.seg(0)));
            double sum = 0;
            for (JSONObject f : rows) sum += f.getInt("rating");
            return String.valueOf(rows.isEmpty() ? 0 : Math.round(sum / rows.size()));
        });

        // Keeps a notification for the user of application_id (1 customer app, 2 driver app).
        StubServer.Route notify = r -> {
            if (st.find("users", "user_id", r.get("user_id")) == null) return StubServer.prilude("failed", "User tidak ditemukan", null);
            st.insert("notifications", "notification_id", new JSONObject().put("user_id", r.getInt("user_id"))
                    .put("application_id", r.getInt("application_id")).put("title", r.get("title")).put("message", r.get("message"))
                    .put("intent_id", r.getInt("intent_id")).put("extra", r.getInt("extra"))
                    .put("is_order", r.get("is_order") == null ? 0 : r.getInt("is_order")).put("is_read", 0).put("timestamp", now()));
            return StubServer.prilude("success", "Notifikasi terkirim", null);
        };
        s.route("/api/notification/send_notification", notify);
        s.route("/api/notification/send_notification_pick", notify);
    }

    /** The order as find_detail answers it: the row, the customer's name, phone and photo, texts and food costs. */
    static JSONObject detail(State st, JSONObject o) throws Exception {
        JSONObject d = new JSONObject(o.toString());
        JSONObject u = st.find("users", "user_id", o.get("user_id"));
        d.put("full_name", u == null ? "" : u.getString("full_name")).put("phone", u == null ? "" : u.getString("phone"))
                .put("profil_user", u == null ? "" : u.optString("profil_user", ""))
                .put("status_teks", statusText(o.getInt("status"))).put("order_type_teks", typeText(o.getInt("order_type")));
        double food = 0;
        JSONObject f = st.find("food_order", "order_transport_id", o.get("order_transport_id"));
        if (f != null) {
            for (JSONObject m : st.where("food_order_menu", m -> m.optInt("food_order_id") == f.optInt("food_order_id"))) {
                food += linePrice(st, m, true);
            }
        }
        return d.put("extra_cost", food).put("total_extra_cost", food + o.getDouble("total_price"));
    }

    static List<JSONObject> addons(State st, int menuId) {
        return st.where("food_order_menu_addon", a -> a.optInt("food_order_menu_id") == menuId);
    }

    static JSONObject activeOrder(State st, int driver) {
        for (JSONObject o : st.table("order_transport")) {
            if (o.optInt("driver_id") == driver && ACTIVE.contains(o.optInt("status"))) return o;
        }
        return null;
    }

    static long adminFee(JSONObject o) throws Exception {
        return Math.round(o.getDouble("total_price") * ADMIN_FEE);
    }

    /** Ends the order: status 4, and the driver's ledger gets the M-Pay payment and loses the admin fee. */
    static void complete(State st, JSONObject o) throws Exception {
        o.put("status", 4).put("finished_at", now());
        int driver = o.getInt("driver_id");
        String no = " order #" + o.getInt("order_transport_id");
        if (o.getDouble("pay_by_balance") > 0) WalletApi.ledger(st, driver, (int) Math.round(o.getDouble("pay_by_balance")), "Pembayaran M-Pay" + no);
        WalletApi.ledger(st, driver, (int) -adminFee(o), "Biaya admin" + no);
    }

    /** The steps a driver may make with change_order_status_new, by order type. */
    static boolean canMove(int from, int to, int type) {
        if (from == 2) return to == (type == 3 ? 8 : type == 4 ? 9 : 3);
        return type == 4 && (from == 9 && to == 10 || from == 10 && to == 4);
    }

    static String statusText(int status) {
        String[] t = {"", "Menunggu Driver", "Driver Menuju Lokasi", "Dalam Perjalanan", "Menunggu Feedback", "Selesai",
                "Dibatalkan", "Dibatalkan Driver", "Paket Diambil", "Membeli Makanan", "Makanan Diantar"};
        return status > 0 && status < t.length ? t[status] : "";
    }

    static String typeText(int type) {
        String[] t = {"", "M-Ride", "M-Car", "M-Send", "M-Food", "M-Kurir"};
        return type > 0 && type < t.length ? t[type] : "";
    }

    /** A menu line's price with its add-ons, times its quantity; afterDisc takes the discount price when there is one. */
    static int linePrice(State st, JSONObject m, boolean afterDisc) throws Exception {
        int addons = 0;
        for (JSONObject a : addons(st, m.getInt("food_order_menu_id"))) addons += a.getInt("price");
        int disc = m.getInt("discount_price");
        return ((afterDisc && disc > 0 ? disc : m.getInt("display_price")) + addons) * m.getInt("quantity");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
