package stubserver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * New orders on the driver's side: the waiting orders near a driver, whether the driver still has
 * an unfinished order, the driver's notifications and the checks the background poller makes.
 * A waiting order is offered to every active driver of its kind (motorbike: ride, send and food;
 * car: car and courier) who has no unfinished order: the first time such a driver asks for
 * unread notifications, one "Order Baru" notification per offer is kept for them (in AccountApi's
 * notifications table, beside the inbox messages).
 */
class NewOrderApi {
    /** How far (km) from the driver a waiting order's pick-up may be to be listed. */
    static final double RADIUS_KM = 10;
    static final int DRIVER_APP = 2;
    static final int INTENT_NEW_ORDER = 6;
    static final int INTENT_INBOX = 11;

    static void register(StubServer s) {
        State st = s.state;

        // "2" when the driver still has an unfinished order, "1" when free.
        s.route("/klik_driver_is_narik.php", r ->
                OrderApi.activeOrder(st, r.getInt("driver_id")) != null ? "2" : "1");

        s.route("/api/ordertransport/new_active_order", r -> {
            JSONObject driver = st.find("users", "user_id", r.seg(0));
            double lat = Double.parseDouble(r.seg(1)), lng = Double.parseDouble(r.seg(2));
            JSONArray out = new JSONArray();
            if (driver == null) return out;
            for (JSONObject o : waitingFor(st, driver)) {
                if (OrderApi.metres(lat, lng, o.getDouble("pick_up_loc_lat"), o.getDouble("pick_up_loc_lng")) > RADIUS_KM * 1000) continue;
                JSONObject d = OrderApi.detail(st, o);
                out.put(d.put("order_type_text", d.getString("order_type_teks")).put("client_photo", d.getString("profil_user"))
                        .put("driver_type_id", driver.getInt("driver_type")));
            }
            return out;
        });

        // The driver's unfinished order(s), for OrderAktif.
        s.route("/api/ordertransport/detail_driver_view", r -> {
            JSONArray out = new JSONArray();
            JSONObject o = OrderApi.activeOrder(st, Integer.parseInt(r.seg(0)));
            JSONObject driver = st.find("users", "user_id", r.seg(0));
            if (o != null) out.put(OrderApi.detail(st, o).put("driver_type_id", driver.getInt("driver_type")));
            return out;
        });

        s.route("/api/ordertransport/cekPaymentOrder", r -> {
            // A notification that carries no order (id 0) has nothing to pay.
            JSONObject o = r.getInt("order_transport_id") == 0 ? new JSONObject().put("pay_by_cash", 0).put("pay_by_balance", 0)
                    : st.find("order_transport", "order_transport_id", r.get("order_transport_id"));
            if (o == null) return StubServer.prilude("failed", "Order tidak ditemukan", null);
            return StubServer.prilude("success", "Pembayaran order", new JSONArray().put(new JSONObject()
                    .put("pay_by_cash", o.getDouble("pay_by_cash")).put("pay_by_balance", o.getDouble("pay_by_balance"))));
        });

        // Whether the driver takes offers automatically, and the balance that covers admin fees.
        s.route("/api/driver/cekAutobid", r -> {
            JSONObject u = st.find("users", "user_id", r.get("user_id"));
            if (u == null || u.getInt("user_type") != 2) return StubServer.prilude("failed", "Driver tidak ditemukan", null);
            return StubServer.prilude("success", "Autobid", new JSONArray().put(new JSONObject()
                    .put("enable_autobid", u.optInt("enable_autobid", 0)).put("balance", WalletApi.balance(st, u.getInt("user_id")))
                    .put("status", u.getString("status").equals("active") ? 1 : 0)));
        });

        // /find_unread/{user}/{application}: the user's unread notifications, new offers first kept.
        s.route("/api/notification/find_unread", r -> {
            int user = Integer.parseInt(r.seg(0)), app = Integer.parseInt(r.seg(1));
            JSONObject u = st.find("users", "user_id", user);
            if (u != null && app == DRIVER_APP) offer(st, u);
            JSONArray out = new JSONArray();
            for (JSONObject n : st.where("notifications", n -> n.optInt("user_id") == user
                    && n.optInt("application_id", DRIVER_APP) == app && n.optInt("is_read") == 0)) {
                // Inbox messages carry no order: they open the message (intent 11, extra 0).
                out.put(new JSONObject(n.toString()).put("extra", n.optInt("extra", 0))
                        .put("intent_id", n.optInt("intent_id", INTENT_INBOX)).put("is_order", n.optInt("is_order", 0)));
            }
            return out;
        });

        s.route("/api/notification/set_read", r -> {
            JSONObject n = st.find("notifications", "notification_id", r.get("notification_id"));
            if (n == null) return StubServer.prilude("failed", "Notifikasi tidak ditemukan", null);
            n.put("is_read", 1);
            return StubServer.prilude("success", "Notifikasi dibaca", null);
        });
    }

    /** Order types a driver of this kind takes: motorbike 1 ride, 3 send, 4 food; car 2 car, 5 courier. */
    static List<Integer> typesFor(JSONObject driver) {
        return driver.optInt("driver_type") == 2 ? Arrays.asList(2, 5) : Arrays.asList(1, 3, 4);
    }

    /** The waiting orders offered to this driver: none while the driver is busy or not active. */
    static List<JSONObject> waitingFor(State st, JSONObject driver) {
        List<Integer> types = typesFor(driver);
        boolean free = driver.optInt("user_type") == 2 && driver.optString("status").equals("active")
                && OrderApi.activeOrder(st, driver.optInt("user_id")) == null;
        return st.where("order_transport", o -> free && o.optInt("status") == 1 && o.optInt("driver_id") == 0
                && types.contains(o.optInt("order_type")));
    }

    /** Keeps one "Order Baru" notification for each waiting order not yet offered to this driver. */
    static void offer(State st, JSONObject driver) throws Exception {
        int id = driver.getInt("user_id");
        for (JSONObject o : waitingFor(st, driver)) {
            int order = o.getInt("order_transport_id");
            if (!st.where("notifications", n -> n.optInt("user_id") == id && n.optInt("is_order") == 1
                    && n.optInt("extra") == order).isEmpty()) continue;
            st.insert("notifications", "notification_id", new JSONObject().put("user_id", id).put("application_id", DRIVER_APP)
                    .put("title", "Order Baru").put("message", OrderApi.typeText(o.getInt("order_type")) + " dari "
                            + o.getString("pick_up_address") + " ke " + o.getString("destination_address"))
                    .put("intent_id", INTENT_NEW_ORDER).put("extra", order).put("is_order", 1).put("is_read", 0)
                    .put("timestamp", OrderApi.now()));
        }
    }
}
