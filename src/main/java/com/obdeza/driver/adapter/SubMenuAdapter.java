package com.obdeza.driver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.MenuList;

import java.util.List;

/** The choices of a pick-one list dialog, one text row each. */
public class SubMenuAdapter extends BaseAdapter {
    private Activity activity;
    private List<MenuList> listMenu;

    public SubMenuAdapter(Activity activity, List<MenuList> listMenu) {
        this.activity = activity;
        this.listMenu = listMenu;
    }

    @Override
    public int getCount() {
        return listMenu.size();
    }

    @Override
    public Object getItem(int position) {
        return listMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listMenu.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_sub_menu, parent, false);
        }
        TextView tv_teks = convertView.findViewById(R.id.tv_teks);
        tv_teks.setText(listMenu.get(position).getTeks());
        return convertView;
    }
}
