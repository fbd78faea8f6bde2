/*
 * A list adapter for installment payment history. Each row shows the amount with grouped
 * thousands, a status text chosen by the paid flag, and the payment date rewritten from yyyy-MM-dd
 * into a long form with the weekday.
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
import com.obdeza.driver.model.RiwayatCicilanModel;
import com.obdeza.driver.model.User;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RiwayatCicilanAdapter extends BaseAdapter {

    private Activity act;
    private List<RiwayatCicilanModel> listCicilan;
    private LayoutInflater inflater;
    private User user = new User();
    private int detailBukan = 0;

    public RiwayatCicilanAdapter(Activity activity, List<RiwayatCicilanModel> list) {
        act = activity;
        this.listCicilan = list;
        inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listCicilan.size();
    }

    @Override
    public Object getItem(int position) {
        return listCicilan.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RiwayatCicilanModel obj = listCicilan.get(position);


        // The constructor already sets the inflater, so this only matters if it returned null
        // there.
        if (inflater == null) {
            inflater = (LayoutInflater) act
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Recycled views are reused, but the three text views are looked up again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_riwayat_penagihan, null);
        }

        TextView tvAmount = convertView.findViewById(R.id.tvAmount);
        TextView tvStatus = convertView.findViewById(R.id.tvStatus);
        TextView tvPaymentDate = convertView.findViewById(R.id.tvPaymentDate);

        DecimalFormat mFormat = new DecimalFormat("#,###,###");
        // Example: an amount of 250000 gives "Rp 250,000" in an English locale.
        String real_price = mFormat.format(obj.getAmount());

        tvAmount.setText("Rp "+real_price);

        // Only a value of exactly 1 counts as received; any other value shows the waiting text.
        if (obj.getIsPaid() == 1) {
            tvStatus.setText("Pembayaran Diterima");
        } else {
            tvStatus.setText("Menunggu konfirmasi admin");
        }

        tvPaymentDate.setText(parseDateToddMMyyyy(obj.getPaymentDate()));

        return convertView;
    }

    /**
     * Parses yyyy-MM-dd and formats it as the full weekday, a two-digit day, the short month name
     * and the year, using the default locale. If parsing fails, the trace is printed and null is
     * returned.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "EEEE, dd MMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Uses the same input pattern as above but returns only the full month name; it returns null
     * on a parse failure.
     */
    public String parseDateMM(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "MMMM";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
