/*
 * Screen with one button that opens OrderRiwayat and closes itself. The back key does the same,
 * and that path also forwards the order_type this screen was started with.
 */
package com.obdeza.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class OrderCancelByDriver extends Activity {
    private Button btn_lihat_order;
    private int order_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel_by_driver);

        // The value is 0 when the starting intent carries no order_type.
        order_type = getIntent().getIntExtra("order_type",0);

        setLayout();
        setKlik();
    }

    public void setLayout(){
        btn_lihat_order = findViewById(R.id.btn_lihat_order);
    }

    public void setKlik(){
        btn_lihat_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back path, this path passes no order_type to OrderRiwayat.
                Intent i = new Intent(OrderCancelByDriver.this, OrderRiwayat.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            // The back key is routed to onBackPressed and consumed, so it takes the same path as
            // the system back action.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }

        // volume and the other keys keep their system actions
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes this activity. The intent after it still starts
        // OrderRiwayat, carrying order_type.
        super.onBackPressed();
        Intent i = new Intent(OrderCancelByDriver.this,OrderRiwayat.class);
        i.putExtra("order_type",order_type);
        startActivity(i);
        finish();
    }
}
