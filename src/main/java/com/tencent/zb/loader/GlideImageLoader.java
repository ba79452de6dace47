package com.tencent.zb.loader;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import d.c.a.c_2;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Hands on the application context, not the caller's own context.
        c_2.e(context.getApplicationContext()).a(path).a(imageView);
    }
}
