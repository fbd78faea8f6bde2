package com.obdeza.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.obdeza.driver.db.DBSetting;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.service.ServiceForNotification;


/**
 * The driver's home: the dashboard (FragPeta) and the other main pages in one container, chosen
 * with the tabs below; the drawer holds the driver's name, the online status and the screens
 * nothing else opens.
 *
 * The online status lives in switchNa: the dashboard sets it from the server (findAll) and after
 * each change it makes (mainmenu/onOff); statusNaStatic (1 = online) and IS_ONLINE in DBSetting
 * are what the background services read.
 */
public class MainActivity extends AppCompatActivity {

    /** One queue for the pages hosted here (FragPeta, FragMPay). */
    public static RequestQueue queue;
    /** The online status shown in the drawer; display only, the dashboard's switch changes it. */
    public static SwitchCompat switchNa;
    public static TextView tvStatusNa;
    /** 1 while the driver is online, 0 otherwise. */
    public static int statusNaStatic = 0;

    private DrawerLayout drawerLayout;
    private TextView tv_judul;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        queue = ((MyApplication) getApplication()).newRequestQueue(this);
        user = new DBUser(this).findUser();

        drawerLayout = findViewById(R.id.drawer_layout);
        tv_judul = findViewById(R.id.tv_judul);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        ((TextView) findViewById(R.id.tv_nama)).setText(user.getFullName());

        tvStatusNa = findViewById(R.id.tvStatusNa);
        switchNa = findViewById(R.id.switchNa);
        // Offline until the dashboard hears otherwise from the server.
        setOnline(false);
        switchNa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOnline(isChecked);
            }
        });

        setTab(R.id.nav_beranda, R.string.main_beranda, FragPeta.class);
        setTab(R.id.nav_mpay, R.string.main_mpay, FragMPay.class);
        setTab(R.id.nav_setting, R.string.main_setting, FragSetting.class);
        setMenu(R.id.nav_pendapatan, RiwayatPendapatan.class);
        setMenu(R.id.menu_inbox, InboxMessage.class);
        setMenu(R.id.menu_notifikasi, Notifikasi.class);
        setMenu(R.id.menu_tabungan, TabunganDriver.class);
        setMenu(R.id.menu_pengaturan, Pengaturan.class);

        if (savedInstanceState == null) {
            show(R.string.main_beranda, new FragPeta());
        }
        // New orders reach the driver through these two: the polling of offers and, while online,
        // the count of waiting orders.
        startService(new Intent(this, ServiceForNotification.class));
        startService(new Intent(this, TimeService.class));
    }

    /** The status the dashboard found or set: kept for the services, shown in the drawer. */
    void setOnline(boolean online) {
        statusNaStatic = online ? 1 : 0;
        new DBSetting(this).saveSetting("IS_ONLINE", online ? "true" : "false");
        tvStatusNa.setText(online ? R.string.main_aktif : R.string.main_non_aktif);
    }

    private void setTab(int id, final int title, final Class<? extends Fragment> page) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    show(title, page.newInstance());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void setMenu(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void show(int title, Fragment page) {
        tv_judul.setText(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commit();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
