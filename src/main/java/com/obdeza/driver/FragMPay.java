/*
 * Balance menu screen: it inflates its layout, reads the stored user's id and wires four tiles.
 * The tiles open separate activities for withdrawing, history, top-up and transfer. setLayout must
 * run before setKlik, because the listeners attach to the views it finds.
 */
package com.obdeza.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

public class FragMPay extends Fragment {

    private View view;
    private Toolbar toolbar;

    private RequestQueue queue;

    private LinearLayout LL_tarik;
    private LinearLayout LL_history;
    private LinearLayout LL_topup;
    private AVLoadingIndicatorView loading_balance;

    private int user_id;
    private LinearLayout LL_transfer;

    public FragMPay() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_frag_mpay, container, false);

        // Reuses the queue held in MainActivity's static field rather than creating one, so
        // MainActivity must have set it first.
        queue = MainActivity.queue;

        // The found user is dereferenced at once, so a user must already be stored locally.
        User user = new DBUser(getActivity()).findUser();
        user_id = user.getUserId();

        setLayout();

        setKlik();

        return view;
    }

    public void setLayout(){

        loading_balance = view.findViewById(R.id.loading_balance);
        LL_tarik = view.findViewById(R.id.LL_tarik);
        LL_history = view.findViewById(R.id.LL_history);
        LL_topup = view.findViewById(R.id.LL_topup);
        LL_transfer = view.findViewById(R.id.LL_transfer);

    }

    public void setKlik(){
        // Each tap starts the target activity on top of the hosting one, and the user returns here
        // with back.
        LL_tarik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SaldoTarik.class);
                startActivity(i);
            }
        });

        LL_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SaldoHistory.class);
                // Only the history screen gets an extra: lewatMana set to 1.
                i.putExtra("lewatMana",1);
                startActivity(i);
            }
        });

        LL_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SaldoTopup.class);
                startActivity(i);
            }
        });

        LL_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), TransferSaldo.class);
                startActivity(i);
            }
        });
    }

}
