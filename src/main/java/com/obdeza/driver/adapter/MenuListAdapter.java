package com.obdeza.driver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeza.driver.R;
import com.obdeza.driver.model.MenuList;

import java.util.List;

/** The rows of a settings menu: an icon and its text each. */
public class MenuListAdapter extends BaseAdapter {
    private Activity activity;
    private List<MenuList> listMenu;

    public MenuListAdapter(Activity activity, List<MenuList> listMenu) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_menu_list, parent, false);
        }
        MenuList menu = listMenu.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(menu.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_teks)).setText(menu.getTeks());
        return convertView;
    }
}
