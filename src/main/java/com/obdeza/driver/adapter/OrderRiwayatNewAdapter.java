/*
 * Renders order history rows showing a time or date, the destination, a payment method label and
 * the price. The ke value fixed at construction chooses, for every row, between a clock-only
 * display and a full date. Both date helpers parse the same "yyyy-MM-dd HH:mm:ss" input and return
 * null when parsing fails.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.OrderRiwayatNewModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderRiwayatNewAdapter extends BaseAdapter {

    private Activity activity;

    private LayoutInflater inflater;
    private List<OrderRiwayatNewModel> listHistory;
    private int ke = 0;

    /**
     * A ke of 1 shows only hour and minute; any other value shows the full date.
     */
    public OrderRiwayatNewAdapter(Activity activity, List<OrderRiwayatNewModel> listHistory, int ke) {
        this.activity = activity;
        this.listHistory = listHistory;
        this.ke = ke;
    }

    @Override
    public int getCount() {
        return listHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return listHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_history_new, null);

        TextView tvWaktu = convertView.findViewById(R.id.tvWaktu);
        TextView tvDestination = convertView.findViewById(R.id.tvDestination);
        TextView tvMethod = convertView.findViewById(R.id.tvMethod);
        TextView tvPrice = convertView.findViewById(R.id.tvPrice);

        final OrderRiwayatNewModel data = listHistory.get(position);

        // With an input time of 14:30:00, this shows "14:30" when ke is 1. Otherwise it shows day,
        // short month, year and 14:30.
        tvWaktu.setText(ke == 1 ? parseDateToHHmm(data.getWaktu()) : parseDateToddMMyyyy(data.getWaktu()));
        tvDestination.setText(data.getAlamatTujuan());

        // The label is reset to "Tunai" first because a recycled row may still hold an older
        // label. The checks run in order, so later ones override earlier ones. Cash only gives
        // Tunai, balance only gives M-Pay, both give "Tunai + M-Pay", and neither above zero
        // leaves "Tunai".
        tvMethod.setText("Tunai");
        if (data.getPayByCash() > 0)
            tvMethod.setText("Tunai");
        if (data.getPayByBalance() > 0)
            tvMethod.setText("M-Pay");
        if (data.getPayByBalance() > 0 && data.getPayByCash() > 0) {
            tvMethod.setText("Tunai + M-Pay");
        }

        // The price is grouped with no decimals; for example, 25000 shows as "Rp 25,000" in an
        // English locale.
        tvPrice.setText("Rp " + new DecimalFormat("###,###,###").format(data.getPrice()));

        return convertView;
    }

    /**
     * The output keeps a 24-hour clock and uses the default locale's short month name.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The date part is dropped and only the 24-hour hour and minute are kept.
     */
    public String parseDateToHHmm(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
