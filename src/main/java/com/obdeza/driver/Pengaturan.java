/*
 * Shows the settings menu as a list of six rows, each an icon and a label built from two parallel
 * arrays, and opens a screen when a row is tapped. setLayout fills listMenu and attaches the
 * adapter. setKlik then maps each row position to an activity, with the last two rows opening
 * WebBrowser on server pages for the terms of service and the privacy policy. The toolbar's back
 * arrow finishes the activity.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.obdeza.driver.adapter.MenuListAdapter;
import com.obdeza.driver.model.MenuList;

import java.util.ArrayList;
import java.util.List;

public class Pengaturan extends Activity
{
    private Toolbar toolbar;
    private ListView lv_menu_list;
    private MenuListAdapter adapter;
    private List<MenuList> listMenu = new ArrayList<>();

    /**
     * icon and teks_menu are parallel, so entry i of each makes row i, and the row order must
     * match the case numbers in setKlik.
     */
    private int[] icon = new int[]{
            R.mipmap.ic_account, R.drawable.ic_email_black_18dp, R.drawable.ic_vpn_key_black_24dp,R.drawable.ic_bank_account,R.drawable.ic_account_balance_black_24dp,R.drawable.ic_account_balance_black_24dp
    };

    private String[] teks_menu = {
            "Profile Diri", "Alamat Email", "Kata Sandi", "Akun Rekening Saya","Ketentuan Layanan","Kebijakan Privasi"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan);

        setLayout();
        setKlik();
    }

    public void setLayout() {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        lv_menu_list=findViewById(R.id.lv_menu_list);

        // The loop runs to icon.length, so teks_menu needs at least as many entries or the label
        // lookup throws ArrayIndexOutOfBoundsException.
        for (int i=0; i<icon.length; i++)
        {
            MenuList m=new MenuList();
            m.setIcon(icon[i]);
            m.setTeks(teks_menu[i]);
            listMenu.add(m);
        }

        adapter=new MenuListAdapter(Pengaturan.this,listMenu);
        lv_menu_list.setAdapter(adapter);
    }

    public void setKlik() {
        // One Website instance is created here and captured by the click listener to build both
        // page URLs.
        Website w=new Website();

        lv_menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?>adapterView, View view, int i, long l)
            {
                // Positions outside 0 to 5 match no case and do nothing.
                switch (i)
                {
                    case 0:
                        // intent is declared in this first case and reused by the later ones,
                        // since a switch body is a single scope; each case assigns it before use.
                        Intent intent = new Intent(Pengaturan.this, EditProfileActivity.class);
                        startActivity(intent);
                        break;

                    case 1:
                        intent = new Intent(Pengaturan.this, EditEmailAddress.class);
                        startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(Pengaturan.this, EditPassword.class);
                        startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(Pengaturan.this, BankAccountData.class);
                        startActivity(intent);
                        break;

                    case 4:
                        intent = new Intent(Pengaturan.this, WebBrowser.class);
                        // The page URL and the toolbar title are passed to WebBrowser as the
                        // extras named url and title.
                        intent.putExtra("url",w.getNewDomain()+"/setting/find_setting_baru/KETENTUAN_LAYANAN");
                        intent.putExtra("title","Ketentuan Layanan");
                        startActivity(intent);
                        break;

                    case 5:
                        intent = new Intent(Pengaturan.this, WebBrowser.class);
                        intent.putExtra("url",w.getNewDomain()+"/setting/find_setting_baru/KEBIJAKAN_PRIVASI");
                        intent.putExtra("title","Kebijakan Privasi");
                        startActivity(intent);
                        break;
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
