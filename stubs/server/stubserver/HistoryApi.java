package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A driver's finished orders (status 4 or 5, by their finished_at time, newest first) and the
 * earnings derived from them: today's distance, gross fares, admin fees and net; the lists by
 * day, week and month.
 */
class HistoryApi {

    static void register(StubServer s) {
        State st = s.state;

        // One row of today's sums; SQL-like nulls when there was no finished order today.
        s.route("/api/ordertransport/find_daily_statistics_driver", r -> {
            String today = OrderApi.now().substring(0, 10);
            double jarak = 0;
            long harga = 0, fee = 0;
            List<JSONObject> done = finished(st, Integer.parseInt(r.seg(0)));
            int n = 0;
            for (JSONObject o : done) {
                if (!o.getString("finished_at").startsWith(today)) continue;
                n++;
                jarak += o.getDouble("distance");
                harga += Math.round(o.getDouble("total_price"));
                fee += OrderApi.adminFee(o);
            }
            JSONObject row = new JSONObject();
            row.put("jarak", n == 0 ? JSONObject.NULL : (Object) jarak).put("harga", n == 0 ? JSONObject.NULL : (Object) harga)
                    .put("fee_admin", n == 0 ? JSONObject.NULL : (Object) fee).put("fee_driver", n == 0 ? JSONObject.NULL : (Object) (harga - fee));
            return new JSONArray().put(row);
        });

        s.route("/klik_driver_order_history.php", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : finished(st, Integer.parseInt(r.get("driver_id")))) {
                JSONObject d = OrderApi.detail(st, o);
                out.put(d.put("client_photo", d.getString("profil_user")));
            }
            return out;
        });

        // groupById 1 day, 2 week, 3 month; filter (optional) is the day yyyyMMdd, the week
        // yyyyww or the month 1-12 the rows must fall in.
        s.route("/api/ordertransport/getListHistoryNew", r -> {
            int group = r.getInt("groupById");
            String filter = r.get("filter");
            JSONArray out = new JSONArray();
            for (JSONObject o : finished(st, r.getInt("userId"))) {
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(o.getString("finished_at")));
                int hariInt = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
                int pekanTahun = c.getWeekYear() * 100 + c.get(Calendar.WEEK_OF_YEAR);
                int bulan = c.get(Calendar.MONTH) + 1;
                int key = group == 1 ? hariInt : group == 2 ? pekanTahun : bulan;
                if (filter != null && !filter.equals(String.valueOf(key))) continue;
                out.put(new JSONObject().put("order_transport_id", o.getInt("order_transport_id"))
                        .put("is_fake", o.optInt("fake_flag") == 0 ? 0 : 1)
                        .put("alamatTujuan", o.getString("destination_address"))
                        .put("total_price", Math.round(o.getDouble("total_price")))
                        .put("pay_by_cash", Math.round(o.getDouble("pay_by_cash")))
                        .put("pay_by_balance", Math.round(o.getDouble("pay_by_balance")))
                        .put("order_time", o.getString("finished_at"))
                        .put("bulan", bulan).put("tgl", c.get(Calendar.DAY_OF_MONTH)).put("hari", c.get(Calendar.DAY_OF_WEEK))
                        .put("hariInt", hariInt).put("pekan", c.get(Calendar.WEEK_OF_YEAR)).put("pekanTahun", pekanTahun));
            }
            return StubServer.prilude("success", "Riwayat order", out);
        });
    }

    /** The driver's finished orders, newest first. */
    static List<JSONObject> finished(State st, int driver) {
        List<JSONObject> out = new ArrayList<>(st.where("order_transport", o -> o.optInt("driver_id") == driver
                && OrderApi.FINISHED.contains(o.optInt("status")) && !o.optString("finished_at").isEmpty()));
        out.sort((a, b) -> b.optString("finished_at").compareTo(a.optString("finished_at")));
        return out;
    }
}
