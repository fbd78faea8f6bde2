/*
 * Backs a RecyclerView of inbox notifications and lets the user open or delete each one.
 * onCreateViewHolder inflates inboxmessage_list rows. onBindViewHolder fills the title, relative
 * time and read icon, and attaches an open handler and a delete handler. On the first bind it also
 * builds the Volley request queue that DelNotif sends through. In development mode that queue uses
 * Volley's default stack; otherwise it uses a HurlStack whose HTTPS connections take their socket
 * factory and hostname verifier from ClientSSLSocketFactory.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.obdeza.driver.InboxMessageDetail;
import com.obdeza.driver.MyApplication;
import com.obdeza.driver.R;
import com.obdeza.driver.Website;
import com.obdeza.driver.model.InboxMessageModel;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class InboxMessageAdapter extends RecyclerView.Adapter<InboxMessageAdapter.MyViewHolder> {

    private Activity act;
    private List<InboxMessageModel> pesanmasuklist;
    private LayoutInflater inflater;
    /**
     * This is read from the application on every bind, but only the value seen when the queue is
     * first built decides which stack it uses.
     */
    private boolean is_development_mode;
    /**
     * This is rebuilt on every bind, but Volley receives it only when the queue is first created.
     */
    private HurlStack hurlStack;
    private Website web;
    private RequestQueue queue;


    /**
     * Looks up the row's child views once per created view; onBindViewHolder rewrites their
     * contents for each position.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image_read, ic_delete;
        public TextView tv_title, tv_time;
        public RelativeTimeTextView timestamp;
        public LinearLayout llMessage;

        public MyViewHolder(View view) {
            super(view);
            image_read = view.findViewById(R.id.image_read);
            ic_delete = view.findViewById(R.id.ic_delete);
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            timestamp = view.findViewById(R.id.timestamp);
            llMessage = view.findViewById(R.id.llMessage);
        }
    }


    public InboxMessageAdapter(Activity act, List<InboxMessageModel> pesanmasuklist) {
        this.act = act;
        this.pesanmasuklist = pesanmasuklist;
    }

    /**
     * Inflates against the parent with attachToRoot false, so the layout's parameters apply and
     * RecyclerView attaches the row itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inboxmessage_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The first bind builds the request queue and stores it in the shared field; later binds
        // keep it, and DelNotif uses it.
        is_development_mode = ((MyApplication) act.getApplication()).getIsDevelopmentMode();
        // Each connection is cast to HttpsURLConnection, so this stack expects https URLs. If
        // building ClientSSLSocketFactory throws, the error is logged and the connection is
        // returned with its default SSL settings.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(act);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        // The queue is created once: development mode picks Volley's default network stack, and
        // any other mode uses the custom HurlStack above.
        if (queue == null && is_development_mode) {
            queue = Volley.newRequestQueue(act);
        } else if (queue == null) {

            queue = Volley.newRequestQueue(act, hurlStack);
        }

        final InboxMessageModel pesanmasuk = pesanmasuklist.get(position);


        // The timestamp is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The id is captured at bind time, so the delete dialog sends the id of the message bound
        // to this holder.
        final int notifId = pesanmasuk.getNotification_id();
        Date date = null;

        try {
            date = format.parse(pesanmasuk.getTimestamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Gives text such as "5 minutes ago", measured against the current time in minute steps;
        // the RelativeTimeTextView is given the same epoch time as its reference.
        String relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(
                date.getTime(), Calendar.getInstance().getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
        holder.tv_title.setText(pesanmasuk.getTitle());
        holder.tv_time.setText(relativeTimeSpanString);
        holder.timestamp.setReferenceTime(date.getTime());

        // An is_read of 0 marks the message as new; any other value shows the opened icon.
        if (pesanmasuk.getIs_read() == 0) {
            holder.image_read.setImageResource(R.drawable.ic_inbox_new);
        } else {
            holder.image_read.setImageResource(R.drawable.ic_inbox_opened);
        }
        holder.ic_delete.setImageResource(R.drawable.ic_trash);
        // A delete hides the row's view; a recycled view shows its new message again.
        holder.llMessage.setVisibility(View.VISIBLE);


        // The click reads the item again at the bound position and passes its fields as extras;
        // with request code 1, the activity receives the detail screen's result in
        // onActivityResult.
        holder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InboxMessageModel pesanmasuk = pesanmasuklist.get(position);

                Intent intent = new Intent(act, InboxMessageDetail.class);
                intent.putExtra("id", pesanmasuk.getNotification_id());
                intent.putExtra("title", pesanmasuk.getTitle());
                intent.putExtra("message", pesanmasuk.getMessage());
                intent.putExtra("timestamp", pesanmasuk.getTimestamp());
                intent.putExtra("isread", pesanmasuk.getIs_read());
                act.startActivityForResult(intent, 1);

            }
        });


        // Deletion asks for confirmation first; "Tidak" only closes the dialog.
        holder.ic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.create();
                builder.setTitle("Konfirmasi");
                builder.setMessage("Apakah anda yakin akan menghapus notifikasi ini?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The request is queued and the row hidden at once, without waiting for
                        // the server's reply.
                        DelNotif(notifId);
                        Log.d("Idnotif", "" + notifId);
                        holder.llMessage.setVisibility(View.GONE);
                    }
                });
                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return pesanmasuklist.size();
    }

    /**
     * Posts notification_id as a form field to the notification delete endpoint, with the hash
     * from Website in the query string, through the shared queue. The reply is only logged, and a
     * network error prints its trace.
     */
    void DelNotif(int id_notif) {
        Website web = new Website();

        String fullUrl = web.getNewDomain() + "/notification/delete?hash=" + web.getHash();

        Log.d("testbid2", fullUrl);

        final StringRequest Status = new StringRequest(Request.Method.POST, fullUrl,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("testbid2", response);
                        if (response.equalsIgnoreCase("succes")) {
                        } else {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            // Volley form-encodes these entries as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("notification_id", id_notif + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // The first attempt times out after 20 seconds, with one retry; a backoff multiplier of
        // 1.0 adds the current timeout again, so the retry waits 40 seconds.
        Status.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1.0f));

        // queue must be non-null here, which holds once any row has been bound.
        queue.add(Status);

    }


}
