/*
 * Builds ListView rows for HistoryPoinModel entries from the list_history_poin layout. getView
 * inflates lazily, then maps each entry's status code to a label and a colour, prefixes its value
 * with a minus sign and appends "Poin". It also shows the entry's money value and change time.
 * parseDateToddMMyyyy turns a yyyy-MM-dd HH:mm:ss timestamp into day, short month, year and
 * 12-hour time.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obdeza.driver.R;
import com.obdeza.driver.VolleySingleton;
import com.obdeza.driver.model.HistoryPoinModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryPoinAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<HistoryPoinModel> listPoin = new ArrayList<HistoryPoinModel>();
    ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
    private boolean is_penjualan = false;
    private int lebar;
    private String jenis_request;

    public HistoryPoinAdapter(Activity activity, List<HistoryPoinModel> listPoin) {
        this.activity = activity;
        // The caller's list replaces the empty ArrayList the field starts with, so the count and
        // every row come from the list passed in.
        this.listPoin = listPoin;
    }

    @Override
    public int getCount() {
        return listPoin.size();
    }

    @Override
    public Object getItem(int location) {
        return listPoin.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is created on the first getView call rather than in the constructor, and
        // reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are recycled; all four TextViews are rewritten below, and the amount colour is set
        // in every branch, so old values don't carry over.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_history_poin, null);

        TextView tv_jumlah = convertView.findViewById(R.id.tv_jumlah);
        TextView tv_keterangan = convertView.findViewById(R.id.tv_keterangan);
        TextView tv_waktu = convertView.findViewById(R.id.tv_waktu);
        TextView tvMoney = convertView.findViewById(R.id.tvMoney);

        HistoryPoinModel history = listPoin.get(position);

        // Status 1 shows "Baru Diajukan" in merah, and 2 shows "Diterima Admin" in hijau. Any
        // other value, including 0 or a negative code, falls to "Ditolak Admin" in merah. The
        // amount gets a leading minus in every branch, so a value of 50 reads "-50 Poin".
        if (history.getStatus() == 1) {
            tv_jumlah.setText("-" + history.getValue() + " Poin");
            tv_jumlah.setTextColor(activity.getResources().getColor(R.color.merah));
            tv_keterangan.setText("Baru Diajukan");
        } else if (history.getStatus() == 2) {
            tv_jumlah.setText("-" + history.getValue() + " Poin");
            tv_jumlah.setTextColor(activity.getResources().getColor(R.color.hijau));
            tv_keterangan.setText("Diterima Admin");
        } else {
            tv_jumlah.setText("-" + history.getValue() + " Poin");
            tv_jumlah.setTextColor(activity.getResources().getColor(R.color.merah));
            tv_keterangan.setText("Ditolak Admin");
        }

        // The money value is concatenated as returned, with no grouping or rounding.
        tvMoney.setText("Rp "+history.getPoinUang());
        parseDateToddMMyyyy(history.getChangeTime());
        // The row shows the change time exactly as stored in the model.
        tv_waktu.setText(history.getChangeTime());

        return convertView;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string and rewrites it as two-digit day, short month, year,
     * hour without leading zero, minutes and an AM/PM marker, in the default locale. A string that
     * does not parse is logged and yields null.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        String str = null;
        try {
            str = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
