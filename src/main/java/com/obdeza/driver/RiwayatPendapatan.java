/*
 * Shows earnings in three tabs (day, week and month), swapping the matching fragment into one
 * container whenever a tab is selected. On a fresh start the first tab's fragment is added.
 */
package com.obdeza.driver;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

/**
 * The container the earnings views share: tabs of day (FragIsianLayout), week (FragIsianLayout2)
 * and month (FragIsianLayout3), one shown at a time. The main screen may host them instead.
 */
public class RiwayatPendapatan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riwayat_pendapatan);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.history_harian));
        tabs.addTab(tabs.newTab().setText(R.string.history_mingguan));
        tabs.addTab(tabs.newTab().setText(R.string.history_bulanan));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the tabs were added: 0 is day, 1 is week, 2 is month.
                // Reselecting the tab already shown does nothing, since that callback is empty.
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the previous fragment itself, so only a
        // fresh start adds the first one.
        if (savedInstanceState == null) show(0);
    }

    private void show(int tab) {
        // Any position other than 0 or 1 falls through to the month fragment, and each selection
        // builds a new instance.
        Fragment f = tab == 0 ? new FragIsianLayout() : tab == 1 ? new FragIsianLayout2() : new FragIsianLayout3();
        // commitNow applies the swap before returning instead of queuing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitNow();
    }
}
