/*
 * Detail screen for a slider item: reads content text, title and an image address from the
 * launching intent, shows the texts and loads the image into a Fresco drawee view. setLayout runs
 * first so the views exist before the intent values are written into them. setKlik then wires the
 * toolbar.
 */
package com.obdeza.driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageSliderDetailActivity extends AppCompatActivity {

    private TextView tvslider;
    private RelativeLayout drawerlayout;
    private SimpleDraweeView ivslider;
    private TextView tvwebtitle;
    private Toolbar toolbar;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_slider_detail);

        setLayout();
        Intent intent = getIntent();
        tvslider.setText(intent.getStringExtra("content"));
        tvwebtitle.setText(intent.getStringExtra("title"));
        // Uri.parse needs a non-null string, so the launching intent must carry url.
        url = intent.getStringExtra("url");
        Uri uri = Uri.parse(url);
        ivslider.setImageURI(uri);

        setKlik();
    }

    void setLayout(){
        drawerlayout = findViewById(R.id.drawer_layout);
        tvslider = findViewById(R.id.tv_slider);
        ivslider = findViewById(R.id.iv_slider);
        toolbar = findViewById(R.id.toolbar);
        tvwebtitle = findViewById(R.id.tv_web_title);

        // Only the icon is set here; its click handling is added in setKlik.
        toolbar.setNavigationIcon(R.drawable.ef_ic_arrow_back);
    }

    void setKlik(){
        // The toolbar's back arrow closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
