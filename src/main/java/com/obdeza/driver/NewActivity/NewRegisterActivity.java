/*
 * An activity that only shows the activity_new_register layout when created and has no other
 * logic.
 */
package com.obdeza.driver.NewActivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdeza.driver.R;

public class NewRegisterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
    }
}
