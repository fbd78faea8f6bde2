/*
 * Collects a bank name, branch, account number and account holder's name, and posts them to the
 * server to create or update one of the driver's saved accounts. onCreate reads the user id from
 * the local user store, pre-fills the form in edit mode, wires the listeners and starts
 * getBankOption. getBankOption fills the hidden bank list that the bank-name label toggles. The
 * save button checks that all four fields are filled before simpan posts them. A success status in
 * the response's prilude object ends the screen with RESULT_OK; anything else opens an error alert
 * through showAlert.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.obdeza.driver.adapter.BankOptionAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.BankOptionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a bank account (lewatMana 1) or edits one (lewatMana 2, with user_bank_id, bankName,
 * accountNumber, branch and nameOfAccount). The bank is picked from the list of banks; a saved
 * account returns RESULT_OK.
 */
public class BankAccountAdd extends Activity {
    private Toolbar toolbar;
    private TextView tv_bank_name;
    private ListView lv_bank_option;
    private EditText et_branch, et_account_number, et_name_on_account;
    private Button btn_simpan;
    private ProgressDialog loading;
    /**
     * Backs the bank picker. Rows are looked up by list position, so this list must stay the one
     * the current adapter was built on.
     */
    private List<BankOptionModel> listBank = new ArrayList<>();
    /**
     * user_bank_id stays 0 in add mode but is still sent with every save. lewatMana decides both
     * the pre-fill and whether simpan uses the add or the edit endpoint.
     */
    private int user_id, user_bank_id, lewatMana;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_add);
        user_id = new DBUser(this).findUser().getUserId();

        // One queue for this screen, created through the application object and used by both
        // requests here.
        queue = ((MyApplication) getApplication()).newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        lv_bank_option = findViewById(R.id.lv_bank_option);
        et_branch = findViewById(R.id.et_branch);
        et_account_number = findViewById(R.id.et_account_number);
        et_name_on_account = findViewById(R.id.et_name_on_account);
        btn_simpan = findViewById(R.id.btn_simpan);
        loading = new ProgressDialog(this);

        Intent i = getIntent();
        // Any value other than 2 means add mode with an empty form, and so does a missing extra,
        // which defaults to 1.
        lewatMana = i.getIntExtra("lewatMana", 1);
        if (lewatMana == 2) {
            user_bank_id = i.getIntExtra("user_bank_id", 0);
            tv_bank_name.setText(i.getStringExtra("bankName"));
            et_branch.setText(i.getStringExtra("branch"));
            et_account_number.setText(i.getStringExtra("accountNumber"));
            et_name_on_account.setText(i.getStringExtra("nameOfAccount"));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_bank_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label opens the list when it is hidden and closes it when it is
                // shown.
                lv_bank_option.setVisibility(lv_bank_option.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        lv_bank_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into listBank because the adapter was built on that same
                // list.
                tv_bank_name.setText(listBank.get(position).getBankName());
                lv_bank_option.setVisibility(View.GONE);
            }
        });
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked. Whitespace-only input passes, and any format rule for
                // the account number is left to the server.
                if (tv_bank_name.getText().length() == 0 || et_branch.getText().length() == 0
                        || et_account_number.getText().length() == 0 || et_name_on_account.getText().length() == 0) {
                    showAlert("Bank, cabang, nomor rekening dan nama pemilik rekening harus diisi.");
                } else {
                    simpan();
                }
            }
        });

        // Loaded on every creation. Until the answer arrives the list has no adapter, so opening
        // it shows nothing.
        getBankOption();
    }

    public void getBankOption() {
        Website url = new Website();
        String web = url.getNewDomain() + "/bank/finds?hash=" + url.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Clearing first means a repeated call replaces the banks rather than appending to
                // them.
                listBank.clear();
                // A JSONException stops the loop, but the banks read before the bad entry are
                // still shown by the adapter set below.
                try {
                    for (int i = 0; i < response.length(); i++) {
                        BankOptionModel bank = new BankOptionModel();
                        bank.setBankName(response.getJSONObject(i).getString("bank_name"));
                        listBank.add(bank);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lv_bank_option.setAdapter(new BankOptionAdapter(BankAccountAdd.this, listBank));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load leaves the picker without rows. In edit mode a save is still
                // possible, because the label keeps the pre-filled bank name.
                Toast.makeText(BankAccountAdd.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jArr);
    }

    void simpan() {
        // Not cancelable, so the form cannot be sent again while the POST is in flight. Both
        // listeners dismiss it.
        loading.setMessage("Mengirim Data");
        loading.setCancelable(false);
        loading.show();
        Website web = new Website();
        // Example: lewatMana 2 gives <domain>/user_bank/edit?hash=<hash>; any other value gives
        // <domain>/user_bank/add?hash=<hash>.
        String url = web.getNewDomain() + (lewatMana == 2 ? "/user_bank/edit" : "/user_bank/add") + "?hash=" + web.getHash();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonRespon) {
                loading.dismiss();
                try {
                    // The body must hold a prilude object with a status string. A missing key or a
                    // non-JSON body lands in the catch and shows the JSON error text.
                    JSONObject prilude = new JSONObject(jsonRespon).getJSONObject("prilude");
                    if (prilude.getString("status").equalsIgnoreCase("success")) {
                        // BankAccountData reloads its list when it gets RESULT_OK for its add
                        // request.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showAlert(prilude.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlert(getResources().getString(R.string.error_json));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                showAlert(getResources().getString(R.string.no_internet_connection));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The fields are read when Volley asks for the request body, so they reflect the
                // form as it is at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(user_id));
                params.put("user_bank_id", String.valueOf(user_bank_id));
                params.put("bank_name", tv_bank_name.getText().toString());
                params.put("branch", et_branch.getText().toString());
                params.put("account_number", et_account_number.getText().toString());
                params.put("name_on_account", et_name_on_account.getText().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Declares the form-encoded body type that getParams fills.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Each attempt times out after 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    /**
     * Used for validation failures, server refusals, JSON errors and network errors. Each call
     * opens a new error dialog.
     */
    public void showAlert(String msg) {
        new SweetAlertDialog(BankAccountAdd.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.tv_error))
                .setContentText(msg)
                .show();
    }
}
