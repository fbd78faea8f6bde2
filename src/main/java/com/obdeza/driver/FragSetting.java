/*
 * Settings menu: builds a list of icon and label entries from two parallel arrays and leaves out
 * the passenger capacity entry for drivers of type 1. Taps are mapped by position to the matching
 * screen, or to a web page with the terms or privacy text. Because one entry may be removed,
 * setKlik installs one of two position maps chosen by the same driver type test as setLayout, so
 * the two methods must agree on which entry is missing.
 */
package com.obdeza.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obdeza.driver.adapter.MenuListAdapter;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.floating_touch.FloatingSetting;
import com.obdeza.driver.model.MenuList;
import com.obdeza.driver.model.User;

import java.util.ArrayList;
import java.util.List;

public class FragSetting extends Fragment {

    private View view;
    private User user;
    /**
     * Parallel to teks_menu: entry i pairs icon[i] with teks_menu[i]. The loop reads teks_menu
     * using icon's length, so both arrays must keep the same length and order.
     */
    private int icon[] = {R.drawable.ic_bid,R.drawable.ic_capacity,R.drawable.float_logo_setting, R.drawable.ic_password,R.drawable.ic_user_bank,R.drawable.ic_policy,R.drawable.ic_terms};
    private String teks_menu[] = {"Auto Bid Order","Atur Kapasitas Penumpang","Widget Move","Kata Sandi","Akun Rekening Saya","Ketentuan Layanan","Kebijakan Privasi"};
    /**
     * The listener positions refer to this filtered list, not to the arrays.
     */
    private List<MenuList> listMenu = new ArrayList<>();
    private MenuListAdapter adapter;
    private ListView lv_menu_list;
    private Website website;

    public FragSetting() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // user is read in setLayout and setKlik without a null check, so a stored user is
        // required.
        user = new DBUser(getActivity()).findUser();
        website = new Website();

        view = inflater.inflate(R.layout.frag_setting, container, false);

        setLayout();

        setKlik();

        return view;

    }

    public void setLayout(){
        lv_menu_list = view.findViewById(R.id.lv_menu_list);
        for (int i = 0 ; i < icon.length ; i++){
            MenuList m = new MenuList();
            m.setIcon(icon[i]);
            m.setTeks(teks_menu[i]);
            // driver type 1 has no passenger capacity menu
            if (user.getDriverType()==1&&i==1) {

            }
            else{
                // For driver type 1, index 1 is skipped and six entries remain; any other type
                // gets all seven.
                listMenu.add(m);
            }
        }
        adapter = new MenuListAdapter(getActivity(),listMenu);
        lv_menu_list.setAdapter(adapter);
    }

    public void setKlik(){
        // The type 1 list is one entry shorter, so each target after the first sits one position
        // earlier. Position 1 here opens FloatingSetting, which is position 2 for other types.
        if (user.getDriverType()==1){
            lv_menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0){
                        Intent i = new Intent(getActivity(),EditBidOrder.class);
                        startActivity(i);
                    }
                    else if (position == 1){
                        Intent i = new Intent(getActivity(),FloatingSetting.class);
                        startActivity(i);
                    }
                    else if (position == 2){
                        Intent i = new Intent(getActivity(),EditPassword.class);
                        startActivity(i);
                    }
                    else if (position == 3){
                        Intent i = new Intent(getActivity(),BankAccountData.class);
                        startActivity(i);
                    }
                    else if (position == 4){
                        // Position 4 is the entry at array index 5. The page URL is Website's base
                        // address plus a fixed settings path.
                        Intent i = new Intent(getActivity(),WebBrowser.class);
                        i.putExtra("url",website.getCiNonHTTPS()+"/setting/find_setting_baru/KETENTUAN_LAYANAN");
                        i.putExtra("title","Ketentuan Layanan");
                        startActivity(i);
                    }
                    else if (position == 5){
                        Intent i = new Intent(getActivity(),WebBrowser.class);
                        i.putExtra("url",website.getCiNonHTTPS()+"/setting/find_setting_baru/KEBIJAKAN_PRIVASI");
                        i.putExtra("title","Kebijakan Privasi");
                        startActivity(i);
                    }
                }
            });
        }
        else{
            // Positions match the array indexes one to one, because nothing was skipped.
            lv_menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            Intent i = new Intent(getActivity(),EditBidOrder.class);
                            startActivity(i);
                            break;
                        case 1 :
                            Intent i2 = new Intent(getActivity(),EditPassengerCapacity.class);
                            startActivity(i2);
                            break;
                        case 2 :
                            Intent i3 = new Intent(getActivity(),FloatingSetting.class);
                            startActivity(i3);
                            break;
                        case 3 :
                            Intent i4 = new Intent(getActivity(),EditPassword.class);
                            startActivity(i4);
                            break;
                        case 4 :
                            Intent i5 = new Intent(getActivity(),BankAccountData.class);
                            startActivity(i5);
                            break;
                        case 5 :
                            Intent i6 = new Intent(getActivity(),WebBrowser.class);
                            i6.putExtra("url",website.getCiNonHTTPS()+"/setting/find_setting_baru/KETENTUAN_LAYANAN");
                            i6.putExtra("title","Ketentuan Layanan");
                            startActivity(i6);
                            break;
                        case 6 :
                            Intent i7 = new Intent(getActivity(),WebBrowser.class);
                            i7.putExtra("url",website.getCiNonHTTPS()+"/setting/find_setting_baru/KEBIJAKAN_PRIVASI");
                            i7.putExtra("title","Kebijakan Privasi");
                            startActivity(i7);
                            break;
                        // Positions outside 0 to 6 do nothing; in the type 1 map above, positions
                        // past 5 are likewise ignored.
                        default: break;
                    }
                }
            });
        }
    }

}
