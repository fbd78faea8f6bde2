/*
 * Adapts a list of BankOptionModel items to a list view, showing each bank's name in a row of the
 * list_disctrict layout. The adapter keeps the caller's list reference rather than a copy.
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
import com.obdeza.driver.model.BankOptionModel;

import java.util.List;

public class BankOptionAdapter extends BaseAdapter{
	private Activity activity;
	private LayoutInflater inflater;
	private List<BankOptionModel> bankList;
	
	public BankOptionAdapter(Activity activity, List<BankOptionModel> bankList){
		this.activity = activity;
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int index) {
		return bankList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// The inflater is fetched on the first row and reused for every later row.
		if(inflater == null){
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_disctrict, null);
		}
		
		// Recycled rows are reused as they are, and only the name text is overwritten, so each row
		// shows the name of the item at its current index.
		TextView tv_district_name = convertView.findViewById(R.id.tv_district_name);
		BankOptionModel bankModel = bankList.get(index);
		
		tv_district_name.setText(bankModel.getBankName());
		
		return convertView;
	}

}
