/*
 * Shows one receivable bill, looked up by its receivablePaymentId, and lets the user choose how to
 * pay it. onCreate builds the Volley queue, binds the views in setLayout and calls getData.
 * getData posts the id, fills in the amount, dates and description, rebuilds the payment method
 * list, and sets which cards and buttons are visible from paymentMethodId and isPaid. Only a
 * successful response calls setKlik, which attaches the refresh, back, button and list handlers.
 * Method 5 opens an upload screen whose OK result reloads the bill, while any other method goes
 * through a confirmation dialog to pakeSaldo, which returns RESULT_OK and closes on success.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.obdeza.driver.adapter.PaymentMethodAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.PaymentMethod;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.ClientSSLSocketFactory;
import com.obdeza.driver.util.ScreenSize;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivablePayDetail extends AppCompatActivity {

    private DrawerLayout drawerlayout;
    private ViewGroup kelompok;
    private DBUser dbUser;
    private User userModel;
    private ProgressDialog loading;
    private DecimalFormat dFormat;
    private ImageView ivBack;
    /**
     * Read once from MyApplication in onCreate; when true the queue uses Volley's default stack
     * instead of hurlStack.
     */
    private boolean is_development_mode;
    private ScreenSize ss;
    /**
     * Built in onCreate, but only handed to the queue outside development mode.
     */
    private HurlStack hurlStack;
    private RequestQueue queue;
    private RefreshLayout swipeRefresh;
    private AVLoadingIndicatorView loading1;
    private PaymentMethodAdapter adapter;
    private SimpleDraweeView ivPaymentIcon;

    /**
     * pilihMetodePembayaran and LLPaymentMethod are toggled between GONE and VISIBLE by getData
     * and the click handlers; LLPaymentMethod holds the icon, name and description of the selected
     * method.
     */
    private CardView pilihMetodePembayaran, LLPaymentMethod;
    private ExpandableHeightListView lvPaymentMethod;
    private TextView tvPrice, tvTotalPrice, tvDescription, tvPaymentStatus,
            tvDueDate, tvDateCreated, tvPaymentDescription, tvPaymentName, ubahPayment,
            tvFullName, tvInvoice;
    private Button btnUploadTransfer;

    /**
     * paymentMethodId 0 means no method is chosen, and getData branches on that value. isPaid is
     * compared against 0 and 1, and amountNa holds the server "amount" that pakeSaldo later posts.
     */
    private int paymentMethodId = 0, receivablePaymentId = 0, isPaid = 0, amountNa=0;

    /**
     * Passed to the adapter in onCreate; getData clears and refills this same list object on every
     * load rather than replacing it.
     */
    private List<PaymentMethod> listPayment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran_cicilan_detail);

        // The pattern only controls grouping, so 1500000 prints as 1,500,000 in a locale whose
        // grouping separator is a comma, with the locale's own separator elsewhere.
        dFormat = new DecimalFormat("#,###,###");
        ss = new ScreenSize(ReceivablePayDetail.this);
        Intent intent = getIntent();
        // Defaults to 0 when the caller sends no extra; that 0 is still posted as the id and shown
        // in the invoice title.
        receivablePaymentId = intent.getIntExtra("receivablePaymentId", 0);

        dbUser = new DBUser(this);
        // Must run before setLayout, which reads userModel to fill tvFullName.
        userModel = dbUser.findUser();

        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();

        // Every HTTPS connection Volley opens through this stack gets the socket factory and
        // hostname verifier from ClientSSLSocketFactory. If that setup throws, the exception is
        // printed and the connection is returned with its default settings.
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast needs an https URL; createConnection is only reached for the URLs this
                // activity builds from Website.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(ReceivablePayDetail.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        if (is_development_mode) {
            queue = Volley.newRequestQueue(ReceivablePayDetail.this);
        } else {
            queue = Volley.newRequestQueue(ReceivablePayDetail.this, hurlStack);
        }
        // Created before getData runs, because getData calls adapter.notifyDataSetChanged at its
        // first step.
        adapter = new PaymentMethodAdapter(ReceivablePayDetail.this, listPayment);
        adapter.notifyDataSetChanged();
        // setLayout must precede getData, since the request callbacks write into the views it
        // looks up.
        setLayout();
        getData();

    }

    /**
     * Binds every view field and fills in the parts that don't depend on the server: the recipient
     * line, the invoice number and the expanded list mode.
     */
    void setLayout() {

        drawerlayout = findViewById(R.id.drawer_layout);
        kelompok =  findViewById(R.id.kelompok);
        btnUploadTransfer = findViewById(R.id.btnUploadTransfer);
        LLPaymentMethod = findViewById(R.id.LLPaymentMethod);
        tvPaymentStatus = findViewById(R.id.tvPaymentStatus);
        tvPaymentDescription = findViewById(R.id.tvPaymentDescription);
        ubahPayment = findViewById(R.id.ubahPayment);
        tvPaymentName = findViewById(R.id.tvPaymentName);
        ivPaymentIcon = findViewById(R.id.ivPaymentIcon);
        pilihMetodePembayaran = findViewById(R.id.pilihMetodePembayaran);
        lvPaymentMethod = findViewById(R.id.lvPaymentMethod);
        loading1 = findViewById(R.id.loading1);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvPrice = findViewById(R.id.tvPrice);
        tvDescription = findViewById(R.id.tvDescription);
        tvDueDate = findViewById(R.id.tvDueDate);
        tvDateCreated = findViewById(R.id.tvDateCreated);
        llCurved = findViewById(R.id.llCurved);
        tvFullName = findViewById(R.id.tvFullName);
        tvInvoice = findViewById(R.id.tvInvoice);
        ivBack = findViewById(R.id.ivBack);
        kelompok = findViewById(R.id.kelompok);
        loading = new ProgressDialog(ReceivablePayDetail.this);
        swipeRefresh = findViewById(R.id.refreshLayout);

        tvFullName.setText("Kepada " + userModel.getFullName());
        tvInvoice.setText("TAGIHAN #" + receivablePaymentId);
        // Expanded mode makes the list take the full height of its rows, so it can sit inside the
        // scrolling layout without its own scroll.
        lvPaymentMethod.setExpanded(true);

    }

    /**
     * Called only from a successful getData response, so until the first load succeeds none of
     * these handlers are attached; onBackPressed works regardless.
     */
    void setKlik() {
        swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
                // Starts a new getData request and closes the refresh indicator 2000 ms later,
                // whether or not that request has finished by then.
                refreshLayout.finishRefresh(2000);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is returned even when nothing was paid, so the caller receives the
                // same result for a back press and for a payment.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        btnUploadTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paymentMethodId == 5) { // transfer: upload the proof, answered in onActivityResult
                    startActivityForResult(new Intent(ReceivablePayDetail.this, ReceivableUploadActivity.class)
                            .putExtra("idNa", receivablePaymentId).putExtra("paymentMethodId", paymentMethodId), 1);
                    return;
                }
                // Reached for every paymentMethodId other than 5, including 0 when no method has
                // been picked; only the Ya button continues to pakeSaldo.
                AlertDialog.Builder builder = new AlertDialog.Builder(ReceivablePayDetail.this);
                builder.create();
                builder.setTitle("Konfirmasi");
                builder.setCancelable(true);
                builder.setMessage("Apakah anda yakin membayar menggunakan saldo?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pakeSaldo();
                    }
                });
                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            }
        });

        lvPaymentMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Animates the visibility and size changes made below in the same frame inside
                // kelompok.
                TransitionManager.beginDelayedTransition(kelompok);
                // Position i indexes listPayment directly, which works only because the adapter
                // was built over this same list.
                PaymentMethod paymentMethod = listPayment.get(i);
                Uri link_Url = Uri.parse(new Website().getDomain()+"/img/"+paymentMethod.getPaymentIcon());
                ivPaymentIcon.setImageURI(link_Url);
                // Sizes the icon relative to screen width: on a 1080 px wide screen it becomes 216
                // px wide and 135 px high.
                ivPaymentIcon.getLayoutParams().height = ss.getWidth() / 8;
                ivPaymentIcon.getLayoutParams().width = ss.getWidth() / 5;
                tvPaymentDescription.setText(Html.fromHtml(paymentMethod.getDescription()));
                tvPaymentName.setText(paymentMethod.getPaymentName());
                // Stores the choice that the button handler and pakeSaldo read later; the choice
                // is not sent to the server here.
                paymentMethodId = paymentMethod.getPaymentMethodId();

                pilihMetodePembayaran.setVisibility(View.GONE);
                LLPaymentMethod.setVisibility(View.VISIBLE);

                // Only ids 5 and 4 show the button, each with its own label; for any other id the
                // button keeps whatever visibility it already had.
                if (paymentMethod.getPaymentMethodId() == 5) {
                    btnUploadTransfer.setVisibility(View.VISIBLE);
                    btnUploadTransfer.setText("Upload Bukti Bayar");
                } else
                if (paymentMethod.getPaymentMethodId() == 4) {
                    btnUploadTransfer.setVisibility(View.VISIBLE);
                    btnUploadTransfer.setText("Bayar Menggunakan Saldo");
                }

            }
        });

        // Hides the selected-method card, the chooser card and the button together, so no method
        // is shown after this until a list item is tapped; paymentMethodId itself is left
        // unchanged.
        ubahPayment.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(kelompok);
                pilihMetodePembayaran.setVisibility(View.GONE);
                LLPaymentMethod.setVisibility(View.GONE);
                btnUploadTransfer.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Empties listPayment, then POSTs the bill id. The response is expected as an object whose
     * "prilude" member holds status, message, the bill in "data" and the available methods in
     * "dataPayment". On success the bill fields, paymentMethodId, amountNa and isPaid are
     * overwritten and the method list is rebuilt. A failed status, a parse error or a network
     * error shows Rp 0 and a toast.
     */
    void getData() {
        listPayment.clear();
        adapter.notifyDataSetChanged(); // the list shown is emptied: tell it before the next layout
        loading1.show();
        Website web = new Website();
        // The hash goes in the query string while the bill id travels as a form parameter from
        // getParams.
        String url = web.getNewDomain() + "/receivable/find_detail_tagihan?hash=" + web.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String response) {
                        TransitionManager.beginDelayedTransition(kelompok);
                        Log.d("test", response);
                        // Hidden before parsing, so the spinner also goes away when parsing
                        // throws.
                        loading1.smoothToHide();
                        JSONObject jsonObject;
                        String message;
                        String status;
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            jsonObject = jsonObject1.getJSONObject("prilude");
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                JSONObject result = jsonObject.getJSONObject("data");
                                tvDateCreated.setText(result.getString("payment_date"));
                                tvDueDate.setText(result.getString("due_date"));
                                tvDescription.setText(result.getString("type"));
                                tvPrice.setText("Rp "+dFormat.format(result.getInt("amount")));
                                tvTotalPrice.setText("Rp "+dFormat.format(result.getInt("amount")));
                                // Overwrites any choice made in the list, so a reload always shows
                                // the method stored on the server.
                                paymentMethodId = result.getInt("payment_method_id");
                                amountNa = result.getInt("amount");
                                isPaid = result.getInt("is_paid");

                                // Read from "prilude" itself, next to "data", not from inside
                                // "data".
                                JSONArray jsonArray = jsonObject.getJSONArray("dataPayment");
                                for (int i=0; i<jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    PaymentMethod paymentMethod = new PaymentMethod();
                                    paymentMethod.setDescription(jsonObject2.getString("description"));
                                    paymentMethod.setPaymentIcon(jsonObject2.getString("payment_icon"));
                                    paymentMethod.setPaymentMethodId(jsonObject2.getInt("payment_method_id"));
                                    paymentMethod.setPaymentName(jsonObject2.getString("payment_name"));

                                    // The entry matching the stored method fills the
                                    // selected-method card. A stored id of 0 never matches, so no
                                    // card is shown for an unchosen bill.
                                    if (jsonObject2.getInt("payment_method_id") == paymentMethodId && paymentMethodId != 0) {
                                        Uri link_Url = Uri.parse(web.getDomain()+"/img/"+jsonObject2.getString("payment_icon"));
                                        ivPaymentIcon.setImageURI(link_Url);
                                        ivPaymentIcon.getLayoutParams().height = ss.getWidth() / 8;
                                        ivPaymentIcon.getLayoutParams().width = ss.getWidth() / 5;
                                        tvPaymentDescription.setText(Html.fromHtml(jsonObject2.getString("description")));
                                        tvPaymentName.setText(jsonObject2.getString("payment_name"));
                                        pilihMetodePembayaran.setVisibility(View.GONE);
                                        LLPaymentMethod.setVisibility(View.VISIBLE);

                                        if (paymentMethodId == 5) {
                                            btnUploadTransfer.setVisibility(View.VISIBLE);
                                            btnUploadTransfer.setText("Upload ulang bukti");
                                        }
                                    }

                                    // Entries with id 1 or 2 are still checked against the stored
                                    // method above but are never added to the choosable list.
                                    if (jsonObject2.getInt("payment_method_id") != 1 && jsonObject2.getInt("payment_method_id") != 2)
                                        listPayment.add(paymentMethod);
                                }

                                // Chooses visibility from the stored method and paid flag. With 4
                                // and paid, the card shows with no change link and no button. With
                                // 5 and unpaid, the card shows with the upload button. With 5 and
                                // paid, the card shows with no change link. Other combinations
                                // keep the visibility set while looping over the methods.
                                if (paymentMethodId != 0) {
                                    if (isPaid == 1 && paymentMethodId == 4) {
                                        pilihMetodePembayaran.setVisibility(View.GONE);
                                        ubahPayment.setVisibility(View.GONE);
                                        btnUploadTransfer.setVisibility(View.GONE);
                                        LLPaymentMethod.setVisibility(View.VISIBLE);
                                    } else
                                    if (isPaid == 0 && paymentMethodId == 5) {
                                        pilihMetodePembayaran.setVisibility(View.GONE);
                                        ubahPayment.setVisibility(View.GONE);
                                        btnUploadTransfer.setVisibility(View.VISIBLE);
                                        LLPaymentMethod.setVisibility(View.VISIBLE);
                                    } else
                                    if (isPaid == 1 && paymentMethodId == 5) {
                                        pilihMetodePembayaran.setVisibility(View.GONE);
                                        ubahPayment.setVisibility(View.GONE);
                                        LLPaymentMethod.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    pilihMetodePembayaran.setVisibility(View.GONE);
                                    ubahPayment.setVisibility(View.VISIBLE);
                                }

                                // Applied last so that a paid bill never shows the button,
                                // whichever branch above ran.
                                if (isPaid == 1) {
                                    btnUploadTransfer.setVisibility(View.GONE);
                                }

                                // Setting the adapter again after the list is refilled makes the
                                // view redraw the new rows.
                                lvPaymentMethod.setAdapter(adapter);
                                // Handlers are attached again on every successful load, replacing
                                // the earlier listeners on the same views.
                                setKlik();
                            }
                            else {
                                // The server answered with a non-success status; its own message
                                // is shown and both price fields fall back to Rp 0.
                                tvPrice.setText("Rp 0");
                                tvTotalPrice.setText("Rp 0");
                                Toast.makeText(ReceivablePayDetail.this, message, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            tvPrice.setText("Rp 0");
                            tvTotalPrice.setText("Rp 0");
                            Toast.makeText(ReceivablePayDetail.this, "Ada kesalahan dalam mengambil data, mohon coba lagi", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached when the request fails or times out after its retry.
                        tvPrice.setText("Rp 0");
                        tvTotalPrice.setText("Rp 0");
                        Toast.makeText(ReceivablePayDetail.this, "Ada kesalahan dalam mengambil data, mohon coba lagi", Toast.LENGTH_LONG).show();
                        loading1.smoothToHide();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The id is sent as a decimal string; 0 is sent as "0" when the intent carried no
                // id.
                params.put("id", ""+ receivablePaymentId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Waits 20 s, then retries once. With a backoff multiplier of 1 the retry's timeout
        // doubles to 40 s, so a silent server holds the spinner for up to about 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                1f));
        queue.add(stringRequest);
    }

    /**
     * POSTs a balance payment for this bill and blocks the screen with a non-cancelable progress
     * dialog until the answer comes. It relies on getData having already filled amountNa,
     * tvDescription and paymentMethodId. On success it returns RESULT_OK and closes; otherwise it
     * stays open with a toast.
     */
    void pakeSaldo() {
        loading.setTitle("Memproses Pembayaran...");
        // Non-cancelable so the user can't leave or tap again while the payment request is in
        // flight.
        loading.setCancelable(false);
        loading.show();
        Website website = new Website();
        String url = website.getNewDomain() + "/receivable/pake_saldo?hash=" + website.getHash();
        Log.d("test", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(String response) {
                        TransitionManager.beginDelayedTransition(kelompok);
                        Log.d("test", response);
                        loading.dismiss();
                        JSONObject jsonObject;
                        String message;
                        String status;
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            jsonObject = jsonObject1.getJSONObject("prilude");
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("message");
                            // Any other status keeps the activity open and shows the server's
                            // message, so the user can try again.
                            if (status.equalsIgnoreCase("success")) {
                                // Success reports RESULT_OK, so the list it came from reloads.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                            else {
                                Toast.makeText(ReceivablePayDetail.this, message, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(ReceivablePayDetail.this, "Ada kesalahan dalam mengambil data, mohon coba lagi", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ReceivablePayDetail.this, "Ada kesalahan dalam mengambil data, mohon coba lagi", Toast.LENGTH_LONG).show();
                        loading.dismiss();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", ""+ userModel.getUserId());
                params.put("amount", "" + amountNa);
                // Sends the text currently shown in tvDescription, which getData filled from the
                // bill's "type" field.
                params.put("keterangan", ""+ tvDescription.getText().toString());
                params.put("rp_id", ""+ receivablePaymentId);
                // Sends whatever paymentMethodId holds at confirm time, either the server's stored
                // value or the last list selection.
                params.put("payment_method", ""+ paymentMethodId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                0, // no retry: a resend would pay twice
                1f));
        queue.add(stringRequest);
    }

    private LinearLayout llCurved;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the upload screen started from btnUploadTransfer; a canceled
        // upload does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivablePayDetail.this);
            builder.create();
            builder.setTitle("Berhasil");
            builder.setCancelable(false);
            // The dialog can't be dismissed any other way, so pressing Ok is what triggers the
            // reload that shows the new upload state.
            builder.setMessage("Bukti berhasil diupload.\n Silahkan anda menunggu verifikasi dari admin");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getData();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK just as ivBack does, so the caller gets the same result however the
        // screen is left.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
