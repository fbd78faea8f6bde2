/*
 * Lists installment entries, each labelled with its number and type. The detailBukan flag, fixed
 * when the adapter is built, picks the row layout. When it equals 1, rows use list_cicilan and
 * show the remaining amount; for any other value they use list_cicilan_2 and the amount view is
 * hidden.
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
import com.obdeza.driver.model.CicilanModel;
import com.obdeza.driver.model.User;

import java.text.DecimalFormat;
import java.util.List;

public class CicilanAdapter extends BaseAdapter {
	private Activity act;
	private User user = new User();
	private List<CicilanModel> listCicilan;
	private LayoutInflater inflater;

	private int detailBukan = 0;
	
	public CicilanAdapter(Activity act, List<CicilanModel> listCicilan, int detailBukan) {
		this.act = act;
		this.listCicilan = listCicilan;
		this.detailBukan = detailBukan;
		// The inflater is fetched here, so the null check in getView only matters if this call
		// returns null.
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listCicilan.size();
	}

	@Override
	public Object getItem(int index) {
		return listCicilan.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
			if (inflater == null){
				inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			// Because detailBukan never changes after construction, every recycled row already has
			// the layout this adapter chose.
			if (convertView == null){
				if (detailBukan == 1) {
					convertView = inflater.inflate(R.layout.list_cicilan, null);
				} else {
					convertView = inflater.inflate(R.layout.list_cicilan_2, null);
				}
			}

			TextView tvTypeName = convertView.findViewById(R.id.tvTypeName);
			TextView tvSisa = convertView.findViewById(R.id.tvSisa);

			DecimalFormat formatter = new DecimalFormat("#,###,###");

			CicilanModel cicilan = listCicilan.get(index);
			tvTypeName .setText(cicilan.getNoNa()+". "+cicilan.getType());

			if(detailBukan == 1){
				// The remaining amount is the total installment minus the amount paid; for example
				// 1000000 − 250000 is shown as "Rp 750,000".
				tvSisa.setText("Rp " + formatter.format(cicilan.getTotalInstallment()-cicilan.getPaid()));
			} else {
				// The amount view is hidden and never shown again, which holds only because every
				// row of this adapter takes this branch.
				tvSisa.setVisibility(View.GONE);
			}

			return convertView;
	}
}
