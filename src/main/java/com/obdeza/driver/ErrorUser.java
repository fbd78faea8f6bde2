/*
 * Shows the message passed in the pesan_error extra and offers a way back to login. Its button
 * deletes the stored user through DBUser and opens LoginActivity. It finishes this screen so back
 * does not return here.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdeza.driver.db.DBUser;

public class ErrorUser extends Activity {
    private Button btn_login;
    private TextView tv_pesan_error;
    private String pesan_error;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_user);
        // A missing extra leaves this null, and setText then shows an empty view.
        pesan_error=getIntent().getStringExtra("pesan_error");
        setLayout();
        setKlik();
    }
    public void setLayout(){
        btn_login=findViewById(R.id.btn_login);
        tv_pesan_error=findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(pesan_error);
    }
    public void setKlik(){
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user is deleted before LoginActivity starts, so login begins without
                // it.
                DBUser old=new DBUser(ErrorUser.this);
                old.delete();
                Intent a= new Intent(ErrorUser.this,LoginActivity.class);
                startActivity(a);
                ErrorUser.this.finish();
            }
        });
    }

}
