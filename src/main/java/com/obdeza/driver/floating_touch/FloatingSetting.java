package com.obdeza.driver.floating_touch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obdeza.driver.R;

/**
 * "Widget Move" of the settings: turns the floating button (FloatingWidgetService) on or off. The
 * choice is kept; the button needs the "display over other apps" permission, asked for here.
 */
public class FloatingSetting extends AppCompatActivity {

    static final String PREF = "floating_touch";
    static final String AKTIF = "aktif";

    private SwitchCompat switchWidget;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_setting);
        pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        switchWidget = findViewById(R.id.switchWidget);
        switchWidget.setChecked(pref.getBoolean(AKTIF, false) && Settings.canDrawOverlays(this));
        switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !Settings.canDrawOverlays(FloatingSetting.this)) {
                    Toast.makeText(FloatingSetting.this, R.string.main_widget_izin, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                    switchWidget.setChecked(false);
                    return;
                }
                pref.edit().putBoolean(AKTIF, isChecked).apply();
                Intent service = new Intent(FloatingSetting.this, FloatingWidgetService.class);
                if (isChecked) startService(service);
                else stopService(service);
            }
        });
    }
}
