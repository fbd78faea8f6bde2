/*
 * Lists a driver's bank accounts in a list view, one row per account, showing the bank, branch,
 * account number and holder name with delete and edit icons. Tapping delete posts the account id
 * to the server through one request queue built in the constructor, and a blocking progress dialog
 * stays up until the reply arrives. Tapping edit opens BankAccountAdd prefilled with that
 * account's fields. In development mode the queue uses Volley's default stack. In other builds it
 * uses a HurlStack that gives each connection the socket factory and hostname verifier from
 * ClientSSLSocketFactory.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.BankAccountAdd;
import com.obdeza.driver.BankAccountData;
import com.obdeza.driver.MyApplication;
import com.obdeza.driver.R;
import com.obdeza.driver.VolleySingleton;
import com.obdeza.driver.Website;
import com.obdeza.driver.model.BankAccount;
import com.obdeza.driver.util.ClientSSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class RekeningAdapter extends BaseAdapter {
    private Activity activity;
    private List<BankAccount> bankList;
	private LayoutInflater inflater;
    ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
    /**
     * One dialog is made in the constructor and reused by every delete. It is shown
     * non-cancelable, and both the success and the error callback dismiss it.
     */
    private ProgressDialog loading;
    private boolean is_editable   = false;
    /**
     * Read once from MyApplication in the constructor. It only decides which stack the shared
     * queue is built on.
     */
    private boolean is_development_mode;

    /**
     * Built once per adapter and shared by every delete request, unlike adapters that build a
     * queue per call.
     */
    private RequestQueue queue;
    private HurlStack hurlStack;

    public RekeningAdapter(Activity act, List<BankAccount> bankList){
        this.activity = act;
        this.bankList = bankList;
        this.loading = new ProgressDialog(act);
        this.is_development_mode = ((MyApplication) activity.getApplication()).getIsDevelopmentMode();

        hurlStack = new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes an https URL. Each connection gets its own new
                // ClientSSLSocketFactory. If building it throws, the trace is printed and the
                // connection is returned with its default socket factory and verifier.
                HttpsURLConnection httpsURLConnection =
                        (HttpsURLConnection) super.createConnection(url);

                try {
                    ClientSSLSocketFactory sslSocketFactory =
                            new ClientSSLSocketFactory(activity);
                    httpsURLConnection.setSSLSocketFactory(
                            sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(
                            sslSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // Development mode sends requests over Volley's default stack. Other builds go through
        // hurlStack.
        if(is_development_mode){
            this.queue = Volley.newRequestQueue(activity);
        }
        else{
            this.queue = Volley.newRequestQueue(activity, hurlStack);
        }
    }

    /**
     * Builds the request queue through the two-argument constructor, then keeps is_editable.
     */
    public RekeningAdapter(Activity activity, List<BankAccount> bankList, boolean is_editable){
        this(activity, bankList);
        this.is_editable = is_editable;
    }

    @Override
	public int getCount() {
        return bankList.size();
	}
	
	@Override
	public Object getItem(int location) {
        return bankList.get(location);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever bankList shifts.
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on the first bind and kept. Android may pass back a recycled
        // row, so every label and listener below is set again on each bind, or the row would keep
        // another account's text and id.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_rekening, null);


        TextView tv_nama_bank               = convertView.findViewById(R.id.tv_nama_bank);
        TextView tv_nama_cabang             = convertView.findViewById(R.id.tv_nama_cabang);
        TextView tv_no_rekening             = convertView.findViewById(R.id.tv_no_rekening);
        TextView tv_atas_nama               = convertView.findViewById(R.id.tv_atas_nama);
        ImageView iv_delete                 = convertView.findViewById(R.id.iv_delete);
        ImageView iv_edit                  = convertView.findViewById(R.id.ivEdit);

        final BankAccount ba = bankList.get(position);
        tv_nama_bank.setText(ba.getBankName());
        tv_nama_cabang.setText("Cab. "+ba.getBranch());
        tv_no_rekening.setText("No. Rekening "+ba.getAccountNumber());
        tv_atas_nama.setText("a/n "+ba.getNameOnAccount());

        // The delete icon is shown on every row, and its listener captures this row's account id.
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleted(ba.getBankAccountId());
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BankAccountAdd with the row's values as extras. Its result returns to the
                // activity's onActivityResult under request code 100.
                Intent intent   = new Intent(activity, BankAccountAdd.class);
                intent.putExtra("user_bank_id",ba.getBankAccountId());
                intent.putExtra("lewatMana",2);
                intent.putExtra("bankName",ba.getBankName());
                intent.putExtra("accountNumber",ba.getAccountNumber());
                intent.putExtra("branch",ba.getBranch());
                intent.putExtra("nameOfAccount",ba.getNameOnAccount());
                activity.startActivityForResult(intent,100);
            }
        });
        return convertView;
    }



    /**
     * Posts user_bank_id as a form field to /user_bank/hapus, with Website's hash as a query
     * parameter. The dialog blocks the screen until one of the callbacks dismisses it.
     */
    public void deleted(final int user_bank_id){
        loading.setMessage("Mohon tunggu...");
        loading.show();
        loading.setCancelable(false);

        Website web = new Website();
        String uri      = web.getNewDomain()+"/user_bank/hapus?hash="+web.getHash();

        StringRequest strReq = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                loading.dismiss();

                boolean is_error    = false;
                String error_msg    = "";
                // A body of exactly 1 or 0, in any case, counts as success. Any other body is
                // shown to the driver as the error text, and an empty body gives an alert with an
                // empty message.
                if(response.equalsIgnoreCase("1") || response.equalsIgnoreCase("0")){
                    is_error    = false;
                }else{
                    is_error    = true;
                    error_msg   = response;
                }

                if(is_error){
                    showAlert(error_msg);
                }
                else {
                    // The adapter does not touch bankList here. On success it only calls
                    // BankAccountData.ulang().
                    BankAccountData.ulang();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_bank_id", String.valueOf(user_bank_id));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // The timeout is 20000 ms, with Volley's default retry count and backoff multiplier. With
        // the default multiplier of 1, the retry waits 20000 + 20000 = 40000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Shows an error-type SweetAlertDialog on the activity, titled from R.string.tv_error. Both
     * server error text and connection failures end here.
     */
    public void showAlert(final String message){
        SweetAlertDialog sd = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
        sd.setTitleText(activity.getResources().getString(R.string.tv_error));
        sd.setContentText(message);
        sd.show();
    }
}
