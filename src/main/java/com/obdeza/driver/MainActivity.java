package com.obdeza.driver;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdeza.driver.db.DBUser;

/**
 * Halaman utama driver.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView tv_nama = (TextView) findViewById(R.id.tv_nama);
        tv_nama.setText(new DBUser(this).findUser().getFullName());
    }
}
