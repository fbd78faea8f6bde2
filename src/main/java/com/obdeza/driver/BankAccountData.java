/*
 * Lists the logged-in driver's saved bank accounts from the server; the screen is used either to
 * manage them or to pick one. getData fetches the list, rebuilds listBank in place and refreshes
 * the shared adapter, switching the empty label and the loading indicator. Adding an account goes
 * through BankAccountAdd for a result, and a RESULT_OK answer runs getData again. The static aktif
 * reference lets ulang reload whichever instance is alive.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obdeza.driver.adapter.RekeningAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.BankAccount;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's bank accounts. Rows can be edited or deleted (RekeningAdapter); started for a result,
 * a tapped row is returned as bank_name, branch, account_number, name_on_account and user_bank_id.
 */
public class BankAccountData extends Activity {
    /**
     * Points at the instance created most recently. onDestroy clears it only if it still points at
     * that instance, so destroying an older screen does not drop a newer one.
     */
    private static BankAccountData aktif;
    private Toolbar toolbar;
    private ListView lv_bank;
    private RekeningAdapter adapter;
    private TextView tv_kosong;
    private Button btn_bank_add;
    private AVLoadingIndicatorView loading;
    /**
     * The adapter holds this same list, so getData changes it in place and calls
     * notifyDataSetChanged instead of setting a new adapter.
     */
    private List<BankAccount> listBank = new ArrayList<>();
    /**
     * REQ_BANK tags the add-account request so that onActivityResult can recognise its answer.
     */
    private int user_id, REQ_BANK = 100;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_data);
        aktif = this;
        user_id = new DBUser(this).findUser().getUserId();

        queue = ((MyApplication) getApplication()).newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        lv_bank = findViewById(R.id.lv_bank);
        adapter = new RekeningAdapter(this, listBank, true);
        lv_bank.setAdapter(adapter);
        tv_kosong = findViewById(R.id.tv_kosong);
        btn_bank_add = findViewById(R.id.btn_bank_add);
        loading = findViewById(R.id.loading);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_bank_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankAccountData.this, BankAccountAdd.class);
                // lewatMana 1 opens BankAccountAdd in add mode with an empty form.
                intent.putExtra("lewatMana", 1);
                startActivityForResult(intent, REQ_BANK);
            }
        });
        lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCallingActivity is non-null only when this screen was started with
                // startActivityForResult.
                if (getCallingActivity() == null) {
                    return; // opened from the settings to manage the accounts, not to choose one
                }
                BankAccount ba = listBank.get(position);
                Intent data = new Intent();
                data.putExtra("bank_name", ba.getBankName());
                data.putExtra("branch", ba.getBranch());
                data.putExtra("account_number", ba.getAccountNumber());
                data.putExtra("name_on_account", ba.getNameOnAccount());
                // This is the server id read from the user_bank_id key in getData.
                data.putExtra("user_bank_id", ba.getBankAccountId());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        getData();
    }

    /** Reloads the list of the screen that is open, e.g. after RekeningAdapter deleted a row. */
    public static void ulang() {
        // Does nothing while no screen is alive.
        if (aktif != null) {
            aktif.getData();
        }
    }

    public void getData() {
        // Shown for every load and hidden by both listeners.
        loading.setVisibility(View.VISIBLE);
        Website url = new Website();
        // Example: user 42 gives <domain>/user_bank/find_by_user_id/42?hash=<hash>.
        String web = url.getNewDomain() + "/user_bank/find_by_user_id/" + user_id + "?hash=" + url.getHash();
        JsonArrayRequest jArr = new JsonArrayRequest(web, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loading.setVisibility(View.GONE);
                // Cleared before parsing. On a JSONException the accounts parsed before the bad
                // entry stay, and a toast reports the error.
                listBank.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        BankAccount ba = new BankAccount();
                        ba.setBankAccountId(jsonObject.getInt("user_bank_id"));
                        ba.setBankName(jsonObject.getString("bank_name"));
                        ba.setBranch(jsonObject.getString("branch"));
                        ba.setAccountNumber(jsonObject.getString("account_number"));
                        ba.setNameOnAccount(jsonObject.getString("name_on_account"));
                        listBank.add(ba);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BankAccountData.this, getResources().getString(R.string.error_json), Toast.LENGTH_LONG).show();
                }
                adapter.notifyDataSetChanged();
                // The empty label shows whenever nothing was parsed, including when the very first
                // entry failed.
                tv_kosong.setVisibility(listBank.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the previous list stays on screen.
                loading.setVisibility(View.GONE);
                Toast.makeText(BankAccountData.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        });
        jArr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue's cache is cleared and caching is turned off, so a reload after an add or a
        // delete always asks the server and never returns the earlier list.
        queue.getCache().clear();
        jArr.setShouldCache(false);
        queue.add(jArr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved account from BankAccountAdd triggers a reload; backing out of that screen
        // leaves the list as it is.
        if (requestCode == REQ_BANK && resultCode == RESULT_OK) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        if (aktif == this) {
            aktif = null;
        }
        super.onDestroy();
    }
}
