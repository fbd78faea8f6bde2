/*
 * Shows each payment method as an icon and a name, one row per PaymentMethod in the list given at
 * construction. The icon is loaded by SimpleDraweeView from a URL under the Website domain's
 * "/img/" path and sized from the screen width.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obdeza.driver.R;
import com.obdeza.driver.VolleySingleton;
import com.obdeza.driver.Website;
import com.obdeza.driver.model.PaymentMethod;
import com.obdeza.driver.util.ScreenSize;

import java.util.List;

public class PaymentMethodAdapter extends BaseAdapter{
	
	private Activity activity;
    private LayoutInflater inflater;
    private List<PaymentMethod> listPayment;
    ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

    public PaymentMethodAdapter(Activity activity, List<PaymentMethod> listPayment){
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

        // The inflater is fetched once. A recycled row skips inflation, so the name, size and
        // image are set again for every position.
        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.list_payment, null);

        SimpleDraweeView ivPaymentImage = convertView.findViewById(R.id.ivPaymentImage);
        TextView tvPaymentName = convertView.findViewById(R.id.tvPaymentName);

        // ScreenSize is built on every bind from the activity. The icon box is one fifth of the
        // screen wide and one eighth tall, so a 1080 px width gives 216 by 135 px.
        ScreenSize screenSize = new ScreenSize(activity);
        ivPaymentImage.getLayoutParams().height = screenSize.getWidth() / 8;
        ivPaymentImage.getLayoutParams().width = screenSize.getWidth() / 5;

        final PaymentMethod data = listPayment.get(position);

        tvPaymentName.setText(data.getPaymentName());
        // The URL is the domain plus "/img/" plus the icon file name stored in the model.
        ivPaymentImage.setImageURI(Uri.parse(new Website().getDomain()+"/img/" + data.getPaymentIcon()));

        return convertView;
    }

}
