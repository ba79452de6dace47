// Stand-in for the Banner library (not its code): loads one banner image into its ImageView; the app subclasses it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
