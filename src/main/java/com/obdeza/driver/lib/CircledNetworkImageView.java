package com.obdeza.driver.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** A Volley NetworkImageView drawn inside a circle (profile photos). */
public class CircledNetworkImageView extends NetworkImageView {
    private final Path clip = new Path();

    public CircledNetworkImageView(Context context) {
        super(context);
    }

    public CircledNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
