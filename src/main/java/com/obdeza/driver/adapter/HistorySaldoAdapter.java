/*
 * Renders BalanceHistory entries into list_balance_history rows for a ListView. getView reuses
 * rows through a tagged ViewHolder, shows the change note and a date reformatted from yyyy-MM-dd
 * HH:mm:ss, then splits on the transaction type. "Debit", in any letter case, is drawn in red with
 * a minus-prefixed amount; every other type is drawn in green as an addition. The list passed to
 * the constructor is read directly on every call, so changes to it show on the next refresh.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.BalanceHistory;
import com.obdeza.driver.model.User;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HistorySaldoAdapter extends BaseAdapter {
    private Activity act;
    private LayoutInflater inflater;
    private List<BalanceHistory> listHistory;
    private User user = new User();

    public HistorySaldoAdapter(Activity act, List<BalanceHistory> listHistory) {
        this.act = act;
        this.listHistory = listHistory;
        // The inflater is fetched once; getView assumes it is set.
        inflater = (LayoutInflater) act.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listHistory.size();
    }

    @Override
    public Object getItem(int i) {
        return listHistory.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds the six child views of one row; it is stored in the row's tag so that recycled rows
     * skip findViewById.
     */
    static class ViewHolder {
        LinearLayout ll_color;
        TextView tv_balance_change_note, tv_amount, tv_date, tv_transaction_type, tv_transaction_type_indo;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Only a fresh inflate builds and tags a holder; a recycled view already carries one.
        if (view == null) {
            view = inflater.inflate(R.layout.list_balance_history, null);
            holder = new ViewHolder();
            holder.tv_balance_change_note = view.findViewById(R.id.tv_balance_change_note);
            holder.tv_amount = view.findViewById(R.id.tv_amount);
            holder.tv_date = view.findViewById(R.id.tv_date);
            holder.tv_transaction_type = view.findViewById(R.id.tv_transaction_type);
            holder.ll_color = view.findViewById(R.id.ll_color);
            holder.tv_transaction_type_indo = view.findViewById(R.id.tv_transaction_type_indo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BalanceHistory rowItem = listHistory.get(i);
        holder.tv_balance_change_note.setText(rowItem.getBalanceChangeNote());
        String jam = rowItem.getChangeTime();
        // The output pattern keeps a leading space before the day. If the change time does not
        // parse, the trace is logged and the date TextView gets an empty string, because text
        // starts as "".
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat(" dd MMM yyyy");
        String text = "";
        try {
            text = outputFormat.format(parseFormat.parse(jam));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tv_date.setText(text);
        // The match ignores case, so "debit" or "DEBIT" also count as a reduction; any other
        // value, including an empty string, takes the green branch. Both branches apply the same
        // six settings (bar colour, label text and colour, amount text and colour, type text), so
        // a recycled row never keeps the other branch's look.
        if (rowItem.getTransactionType().equalsIgnoreCase("Debit")) {
            holder.ll_color.setBackgroundColor(act.getResources().getColor(R.color.red_btn_bg_color));
            holder.tv_transaction_type_indo.setText("Pengurangan");
            // The amount is concatenated unformatted, so 25000 shows as "-Rp 25000".
            holder.tv_amount.setText("-Rp " + rowItem.getAmount());
            holder.tv_transaction_type_indo.setTextColor(act.getResources().getColor(R.color.red_btn_bg_color));
            holder.tv_amount.setTextColor(act.getResources().getColor(R.color.red_btn_bg_color));
            holder.tv_transaction_type.setText("Transaksi : " + rowItem.getTransactionType());
        } else {
            holder.tv_transaction_type_indo.setText("Penambahan");
            holder.tv_transaction_type.setText("Transaksi : " + rowItem.getTransactionType());
            holder.tv_amount.setText("Rp " + rowItem.getAmount());
            holder.tv_transaction_type_indo.setTextColor(act.getResources().getColor(R.color.main_green_color));
            holder.tv_amount.setTextColor(act.getResources().getColor(R.color.main_green_color));
            holder.ll_color.setBackgroundColor(act.getResources().getColor(R.color.main_green_color));
        }

        return view;
    }
}
