package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.UserBalanceWithdraw;

import java.util.List;

/**
 * Lists withdrawal requests (balance or savings): date, amount and status.
 */
public class WithdrawAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<UserBalanceWithdraw> listWithdraw;

    public WithdrawAdapter(Activity activity, List<UserBalanceWithdraw> listWithdraw) {
        this.activity = activity;
        this.listWithdraw = listWithdraw;
    }

    @Override
    public int getCount() {
        return listWithdraw.size();
    }

    @Override
    public Object getItem(int position) {
        return listWithdraw.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_withdraw, null);
        }
        UserBalanceWithdraw item = listWithdraw.get(position);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText("Rp " + String.format("%,d", item.getAmount()));
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(item.getStatus());
        return convertView;
    }
}
