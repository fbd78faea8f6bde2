/*
 * Shows the products of a checkout as rows of list_checkout_product. Each row has the product
 * name, a square thumbnail loaded with Glide from the site's image folder, the line subtotal, the
 * quantity times the unit price, and the product's note. Amounts are shown in rupiah with grouped
 * digits.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.obdeza.driver.model.ShoppingCartDetail;
import com.obdeza.driver.util.ScreenSize;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CheckoutProductAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The empty ArrayList is only a default; the constructor replaces it with the caller's list.
	 */
	private  List<ShoppingCartDetail> listProduct = new ArrayList<ShoppingCartDetail>();
	private ImageView iv_expand;
	ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
	
	public CheckoutProductAdapter(Activity activity, List<ShoppingCartDetail> listProduct) {
		this.activity = activity;
		this.listProduct = listProduct;
	}

	@Override
	public int getCount() { return listProduct.size(); }

	@Override
	public Object getItem(int index) { return listProduct.get(index); }

	@Override
	public long getItemId(int index) { return index; }

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if(inflater == null) { inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
		if(convertView == null) { convertView = inflater.inflate(R.layout.list_checkout_product, null); }
		
		TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
		ImageView iv_product_image = convertView.findViewById(R.id.iv_product_image);
		TextView tv_harga_barang = convertView.findViewById(R.id.tv_harga_barang);
		TextView tv_note = convertView.findViewById(R.id.tv_note);
		TextView tv_sub_total = convertView.findViewById(R.id.tv_sub_total);
		
		ShoppingCartDetail detail = listProduct.get(index);
		
		tv_product_name.setText(detail.getProductName());
		
		Website website = new Website();
		
		// The URL is chosen in three cases. A null name or the literal text "null" in any case
		// gives the no_image_thumbnail placeholder. Any other name, such as "abc.jpg", gives the
		// domain followed by "/assets/img/abc.jpg".
		String productImageUrl = "";
		if(detail.getProductImage() == null) {
			productImageUrl = website.getDomain()+"/assets/img/no_image_thumbnail.png";
		}else{
			if(detail.getProductImage().equalsIgnoreCase("null")){
				productImageUrl = website.getDomain()+"/assets/img/no_image_thumbnail.png";
			}else {
				productImageUrl = website.getDomain()+"/assets/img/"+detail.getProductImage();
			}
		}
		
		ScreenSize screen = new ScreenSize(activity);
		
		// thumbnail(0.5f) shows a half-size version first, and DiskCacheStrategy.ALL caches both
		// the original and the cropped result for later rows.
		Glide.with(activity)
		.load(productImageUrl)
		.thumbnail(0.5f)
		.apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
		.into(iv_product_image);
		
		// The thumbnail is sized as a square one sixth of the screen width wide, for example 180
		// by 180 px on a screen 1080 px wide.
		iv_product_image.getLayoutParams().width = screen.getWidth() / 6;
		iv_product_image.getLayoutParams().height = screen.getWidth() / 6;
		
		// The pattern groups digits in threes using the default locale's separator, so 1500000
		// becomes "1,500,000" or "1.500.000" depending on the locale.
		DecimalFormat formatter = new DecimalFormat("#,###,###");
		String formattedSubTotal = formatter.format(detail.getSubTotal());
		String formattedHarga = formatter.format(detail.getPrice());
		tv_sub_total.setText("Rp "+formattedSubTotal);
		// This gives text such as "(2x Rp 15,000)" when the quantity is 2 and the unit price is
		// 15000.
		tv_harga_barang.setText("("+detail.getQty()+"x Rp "+formattedHarga+")");
		tv_note.setText(detail.getNote());
		return convertView;
	}

}
