/*
 * Backs a list of top-up invoices: getView inflates or reuses a row, fills it from the
 * InvoiceModel at that position and attaches a tap handler that picks the next screen by payment
 * method. The list given to the constructor is kept by reference, so changes the caller makes to
 * it appear once the adapter is told to refresh. The due date goes through parseDateToddMMyyyy,
 * and the amount through a grouping DecimalFormat.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeza.driver.OpenMidtransActivity;
import com.obdeza.driver.R;
import com.obdeza.driver.TagihanTopUp;
import com.obdeza.driver.model.InvoiceModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvoiceAdapter extends BaseAdapter{

    private Activity activity;
    private String jenis_request;

    private LayoutInflater inflater;
    private List<InvoiceModel> listInvoice = new ArrayList<>();
    private boolean is_penjualan = false;

    private int lebar;

    public InvoiceAdapter(Activity activity, List<InvoiceModel> listInvoice){
        this.activity = activity;
        this.listInvoice = listInvoice;
    }

    @Override
    public int getCount() {
        return listInvoice.size();
    }

    @Override
    public Object getItem(int position) {
        return listInvoice.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on the first row and reused after that. A
        // recycled convertView skips inflation, so every view below is rewritten for each position
        // to replace the previous row's values.
        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_topup, null);

        TextView tvId = convertView.findViewById(R.id.tv_id);
        TextView status = convertView.findViewById(R.id.tv_status);
        TextView datetime = convertView.findViewById(R.id.tv_datetime);
        TextView amount = convertView.findViewById(R.id.tv_amount);

        LinearLayout llAll = convertView.findViewById(R.id.llAll);

        final InvoiceModel data = listInvoice.get(position);

        status.setText(data.getPaymentStatus());
        tvId.setText("Top Up #" + data.getInvoiceId());
        // The due date must arrive as "yyyy-MM-dd HH:mm:ss". If it does not parse, the helper
        // returns null and the field shows empty.
        datetime.setText(parseDateToddMMyyyy(data.getDueDate()));
        // Amounts are shown with grouping and no fraction digits. For example, 1500000 becomes
        // "1,500,000" in an English locale; the separator follows the device's default locale.
        amount.setText("Rp " + new DecimalFormat("#,###,###").format(data.getAmount()));


        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment method id 1 opens OpenMidtransActivity with a fixed name, the amount,
                // the invoice id and the status id. Any other id opens TagihanTopUp, which
                // receives only the invoice id under "idNa".
                if(data.getPaymentMethodId() == 1){
                    Intent intent = new Intent(activity, OpenMidtransActivity.class);
                    intent.putExtra("namaPembayaran", "Top Up M-Pay");
                    intent.putExtra("harga", data.getAmount());
                    intent.putExtra("orderId", data.getInvoiceId());
                    intent.putExtra("statusId", data.getPaymentStatusId());
                    activity.startActivity(intent);
                } else{
                    Intent intent = new Intent(activity, TagihanTopUp.class);
                    intent.putExtra("idNa", data.getInvoiceId());
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Turns a 24-hour timestamp into day, short month name, year and a 12-hour clock with an AM/PM
     * marker; for example, a time of 14:30:00 comes out as 2:30 PM. Both formats use the default
     * locale, so the month name and marker follow the device language. It returns null, after
     * printing the stack trace, when the text does not match the input pattern.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy h:mm a";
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
