/*
 * Supplies ListView rows for a list of RiwayatCicilanModel items, one list_penagihan row per
 * entry. getView reads the entry at the given position and formats its amount with thousands
 * grouping. It picks a status text and colour from the paid flag and the proof-of-payment string,
 * then fills the date and title through the two date helpers. Both helpers parse the same
 * yyyy-MM-dd due-date string: one into a weekday-and-date text, the other into a month name. The
 * list is kept by reference, so the caller's later changes show on the next getCount and getView
 * calls.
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
import java.util.List;

public class CicilanBulanIniAdapter extends BaseAdapter {

    private Activity act;
    private LayoutInflater inflater;
    private List<RiwayatCicilanModel> listCicilan;
    private User user = new User();
    private int detail_bukan = 0;

    public CicilanBulanIniAdapter(Activity act, List<RiwayatCicilanModel> listCicilan) {
        this.act = act;
        this.listCicilan = listCicilan;
        // The inflater is looked up once from the activity; getView repeats the lookup only if
        // this field is null.
        inflater = (LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listCicilan.size();
    }

    @Override
    public Object getItem(int i) {
        return listCicilan.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RiwayatCicilanModel rowItem = listCicilan.get(i);


        if (inflater == null)
            inflater = (LayoutInflater) act
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is, but every TextView below gets its text (and the
        // status its colour) on each call, so nothing from the row's previous item survives.
        if (view == null)
            view = inflater.inflate(R.layout.list_penagihan, null);
        TextView tv_tipe_tagihan = view.findViewById(R.id.tvTypeName);
        TextView tv_nominal = view.findViewById(R.id.tvAmount);
        TextView tv_tgl_tagihan = view.findViewById(R.id.tvDueDate);
        TextView tv_status = view.findViewById(R.id.tvStatus);
        // The pattern has no fraction part and groups by thousands, so an amount of 1500000 shows
        // as "Rp 1,500,000" (the separator follows the default locale).
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        tv_nominal.setText("Rp " + formatter.format(rowItem.getAmount()));
        // Three states: an isPaid of 1 wins; otherwise a proof-of-payment that is empty or the
        // literal text "null", in any letter case, gives the red "Menunggu pembayaran"; any other
        // value gives the green "Menunggu konfirmasi admin".
        if (rowItem.getIsPaid() == 1) {
            tv_status.setText("Pembayaran Diterima");
            tv_status.setTextColor(act.getResources().getColor(R.color.main_green_color));
        } else {
            if (rowItem.getProofOfPayment().equalsIgnoreCase("") || rowItem.getProofOfPayment().equalsIgnoreCase("null")) {
                tv_status.setText("Menunggu pembayaran");
                tv_status.setTextColor(act.getResources().getColor(R.color.red_btn_bg_color));
            } else {
                tv_status.setText("Menunggu konfirmasi admin");
                tv_status.setTextColor(act.getResources().getColor(R.color.main_green_color));
            }
        }
        // Both lines come from the same due date; if it does not parse, both helpers return null.
        tv_tgl_tagihan.setText(parseDateToddMMyyyy(rowItem.getDueDate()));
        tv_tipe_tagihan.setText("Cicilan Bulan " + parseDateMM(rowItem.getDueDate()));
        return view;
    }

    /**
     * Reformats a yyyy-MM-dd date as full weekday name, two-digit day, short month and year, with
     * names in the device's default locale. On a ParseException it logs the trace and returns
     * null.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "EEEE, dd MMM yyyy";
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

    /**
     * Same parsing as parseDateToddMMyyyy, but only the full month name is kept, for the row
     * title. Returns null when the input does not parse as yyyy-MM-dd.
     */
    public String parseDateMM(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "MMMM";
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
