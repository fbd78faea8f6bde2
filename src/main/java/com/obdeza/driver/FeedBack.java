/*
 * Fetches the logged-in driver's customer ratings from the server and shows them with an average
 * line. When prilude.status is success, getFeedback rebuilds listFeedback in place for the adapter
 * created in onCreate. It then sets the average text and the empty label.
 */
package com.obdeza.driver;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.adapter.FeedbackAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.FeedbackModel;
import com.obdeza.driver.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ratings customers gave the driver (from the dashboard's rating tile): their average and each
 * rating with its stars, date and comment.
 */
public class FeedBack extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_rata_rata, tv_kosong;
    private ListView lv_feedback;
    private List<FeedbackModel> listFeedback = new ArrayList<>();
    private FeedbackAdapter adapter;
    private RequestQueue queue;
    /**
     * Read once in onCreate; its user id builds the request URL.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        user = new DBUser(this).findUser();
        // A fresh queue of this screen's own, unlike the shared queues used by the other screens.
        queue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_rata_rata = findViewById(R.id.tv_rata_rata);
        tv_kosong = findViewById(R.id.tv_kosong);
        lv_feedback = findViewById(R.id.lv_feedback);
        adapter = new FeedbackAdapter(this, listFeedback);
        lv_feedback.setAdapter(adapter);

        getFeedback();
    }

    void getFeedback() {
        Website web = new Website();
        // Example: user 42 gives <domain>/feedback/find_by_driver/42?hash=<hash>. The id travels
        // in the path, and the POST carries no body parameters.
        String url = web.getNewDomain() + "/feedback/find_by_driver/" + user.getUserId() + "?hash=" + web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject prilude = new JSONObject(response).getJSONObject("prilude");
                    // Any status other than success shows the server's message and keeps the
                    // previous list.
                    if (!prilude.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(FeedBack.this, prilude.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Cleared only after the status check, so a refused answer does not empty the
                    // screen.
                    listFeedback.clear();
                    JSONArray data = prilude.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject js = data.getJSONObject(i);
                        FeedbackModel model = new FeedbackModel();
                        model.setTitle(js.getString("full_name"));
                        model.setDate(js.getString("created_at"));
                        model.setMessage(js.getString("message"));
                        // rating must read as an int. A missing key or a bad value ends parsing in
                        // the catch.
                        model.setStarRating(js.getInt("rating"));
                        listFeedback.add(model);
                    }
                    adapter.notifyDataSetChanged();
                    // The average is the server's text, while the count is the number of entries
                    // in data, for example "Rata-rata 4.5 dari 12 penilaian".
                    tv_rata_rata.setText("Rata-rata " + prilude.getString("average") + " dari " + data.length() + " penilaian");
                    tv_kosong.setVisibility(listFeedback.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    Toast.makeText(FeedBack.this, R.string.error_failed_json, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FeedBack.this, R.string.error_koneksi_internet, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 20-second timeout and one retry. With multiplier 1, Volley doubles the timeout, so the
        // retry waits up to 40 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1f));
        queue.add(stringRequest);
    }
}
