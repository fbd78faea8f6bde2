/*
 * Each row is filled from the Order at its position in the caller's list, which is held by
 * reference. The client photo is sized from the screen width passed at construction. A tap copies
 * the order's ids, coordinates, note, type and status into intent extras for the detail screen.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeza.driver.CourierDetail;
import com.obdeza.driver.OrderDetail;
import com.obdeza.driver.R;
import com.obdeza.driver.VolleySingleton;
import com.obdeza.driver.Website;
import com.obdeza.driver.model.Order;

import java.util.List;

/**
 * List adapter for orders. Each row shows the client photo, the start and destination addresses,
 * the order type and the status, and a tap opens OrderDetail (CourierDetail for a courier order).
 */
public class OrderAdapter extends BaseAdapter{
	
	private Activity act;
    private LayoutInflater inflater;
    private List<Order> orderList;
    private ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
    private int lebar_layar;
    
    /**
     * lebar_layar is a width in pixels; in this adapter it is used only to size the client photo.
     */
    public OrderAdapter(Activity act, List<Order> orderList, int lebar_layar){
		this.act = act;
		this.orderList = orderList;
		this.lebar_layar = lebar_layar;
	}

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int location) {
        return orderList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
    

        // The inflater is created once from the activity. A recycled convertView skips inflation,
        // so each field below must be set on every call to clear the earlier row's data.
        if(inflater == null)
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_order, null);
        
        SimpleDraweeView ivProfileClient = convertView.findViewById(R.id.iv_profile_client);
        // The photo is square with a side of lebar_layar/5, so a width of 1080 gives 216 px. It is
        // set on every bind because recycled rows keep their old params.
        ivProfileClient.getLayoutParams().width = lebar_layar/5;
        ivProfileClient.getLayoutParams().height = lebar_layar/5;
        
        TextView fullname = convertView.findViewById(R.id.tv_fullname);
        TextView alamat_awal = convertView.findViewById(R.id.tv_alamat_awal);
        TextView alamat_tujuan = convertView.findViewById(R.id.tv_alamat_tujuan);
        TextView jenis_order = convertView.findViewById(R.id.tv_jenis_order);
        TextView status = convertView.findViewById(R.id.tv_status);
        
        LinearLayout llAll = convertView.findViewById(R.id.llAll);
        
        final Order data = orderList.get(location);
        
        fullname.setText(data.getNama());
        alamat_awal.setText("Dari : " + data.getAlamatAwal());
        alamat_tujuan.setText("Ke : " + data.getAlamatTujuan());
        jenis_order.setText(data.getJenisOrderTeks());
        // A " · " separator is appended after the status text.
        status.setText(data.getStatusTeks() + " · ");
        // The photo URL is the Website domain plus "/img/" plus the order's photo file name;
        // SimpleDraweeView loads it from the Uri.
        ivProfileClient.setImageURI(Uri.parse(new Website().getDomain()+"/img/" + data.getUrl_client_photo()));
        
        llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order type 5 opens CourierDetail and every other type opens OrderDetail. Both
                // get the same extras, so the keys here must match what those screens read.
                Intent intent = new Intent(act, data.getJenisOrder() == 5 ? CourierDetail.class : OrderDetail.class);
                intent.putExtra("order_transport_id", data.getOrderTransportId());
                intent.putExtra("driver_id", data.getDriverId());
                intent.putExtra("user_id", data.getUserId());
                intent.putExtra("status", data.getStatus());
                intent.putExtra("lat_awal", data.getLatAwal());
                intent.putExtra("lng_awal", data.getLngAwal());
                intent.putExtra("lat_tujuan", data.getLatTujuan());
                intent.putExtra("lng_tujuan", data.getLngTujuan());
                intent.putExtra("note", data.getNote());
                intent.putExtra("order_type", data.getJenisOrder());
                intent.putExtra("status_teks", data.getStatusTeks());
                intent.putExtra("driver_type_id", data.getDriverTypeId());
                act.startActivity(intent);
            }
        });
        return convertView;
    }
}
