/*
 * Lists payment methods in the list_shipping row layout, each with a name, an HTML-rendered
 * description and a square icon loaded by Glide. The icon URL is chosen per row: a placeholder
 * image on the same domain when the icon field holds the word null, and otherwise a file under
 * "/img/".
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obdeza.driver.R;
import com.obdeza.driver.VolleySingleton;
import com.obdeza.driver.Website;
import com.obdeza.driver.model.PaymentMethod;
import com.obdeza.driver.util.ScreenSize;

import java.util.List;

public class PaymentMethodeAdapter extends BaseAdapter{
	
	private Activity activity;
    private LayoutInflater inflater;
    private List<PaymentMethod> listPayment;
    ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

    public PaymentMethodeAdapter(Activity activity, List<PaymentMethod> listPayment){
		this.activity = activity;
		this.listPayment = listPayment;
	}

    @Override
    public int getCount() {
        return listPayment.size();
    }

    @Override
    public Object getItem(int location) {
        return listPayment.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView skips inflation, so every view is refilled below for the current
        // position.
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_shipping, null);

        TextView shipping_name = convertView.findViewById(R.id.tv_name);
        TextView shipping_note = convertView.findViewById(R.id.tv_note);
        ImageView iv_pic = convertView.findViewById(R.id.iv_pic);

        ScreenSize screenSize = new ScreenSize(activity);
        // The icon is a square one sixth of the screen width per side; a 1080 px screen gives 180
        // px.
        iv_pic.getLayoutParams().height = screenSize.getWidth()/6;
        iv_pic.getLayoutParams().width = screenSize.getWidth()/6;

        final PaymentMethod data = listPayment.get(position);
        
        shipping_name.setText(data.getPaymentName());
        // Html.fromHtml turns markup in the description into styled text before it is shown.
        shipping_note.setText(Html.fromHtml(data.getDescription()));

        Website websie = new Website();

        String url = "";
        // The check is case-insensitive against the literal word null, so "NULL" or "Null" also
        // select the placeholder path.
        if(data.getPaymentIcon().equalsIgnoreCase("null")){
            url = websie.getDomain()+"/assets/img/no_image_thumbnail.png";
        }else{
            url = websie.getDomain()+"/img/" + data.getPaymentIcon();
        }

        // Glide first shows a half-resolution thumbnail, then center-crops the image into the
        // square. DiskCacheStrategy.ALL keeps both the original and the transformed image on disk
        // for later binds.
        Glide.with(activity)
                .load(url)
                .thumbnail(0.5f)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(iv_pic);

        return convertView;
    }

}
