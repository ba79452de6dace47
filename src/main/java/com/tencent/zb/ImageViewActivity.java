package com.tencent.zb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Full-screen view of the local image whose path is the "IMG" extra. A tap closes it.
 */
public class ImageViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = ImagePagerActivity.imageView(this, "file://" + getIntent().getStringExtra("IMG"));
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }
}
