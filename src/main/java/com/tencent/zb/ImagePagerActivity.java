/*
 * Builds its layout in code: a black frame holding a ViewPager and a bottom-centred "n/total"
 * counter. The list string is split once. The adapter creates a page's view through imageView when
 * the pager asks for it and removes it when the pager drops it. The page-change listener keeps the
 * counter in step. The starting index is clamped before the first page is set.
 */
package com.tencent.zb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen pager over the images of the "imgList" extra (joined by ';'), opened at "imgIndex".
 * "imgType" "file" means the entries are local paths, anything else means URLs. A tap closes it.
 */
public class ImagePagerActivity extends Activity {
    public static final String TAG = "ImagePagerActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing list gives "", and "".split(";") yields one empty entry, so the pager shows
        // one blank page.
        String imgList = extras.getString("imgList", "");
        final boolean isFile = "file".equals(extras.getString("imgType"));
        // The callers' indexes count the raw split list, empty entries included.
        final String[] images = imgList.split(";");
        int index = extras.getInt("imgIndex", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager);
        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(0, 0, 0, 40);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the view itself, because instantiateItem returns the view it
                // adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                String image = images[position].trim();
                View view = imageView(ImagePagerActivity.this, isFile ? "file://" + image : image);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position counts from 0 and the counter from 1, so the first of three pages reads
                // "1/3".
                indicator.setText((position + 1) + "/" + images.length);
            }
        });
        // An index outside the list, such as 5 with three images, falls back to the first page.
        if (index < 0 || index >= images.length) {
            index = 0;
        }
        pager.setCurrentItem(index);
        // onPageSelected fires only when the page changes, so for index 0 the counter would stay
        // blank without this line.
        indicator.setText((index + 1) + "/" + images.length);
    }

    /**
     * A full-screen view of one image; tapping it closes the activity.
     */
    static ImageView imageView(final Activity activity, String uri) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // Loading is asynchronous: the view is returned at once and the bitmap appears when the
        // loader finishes.
        ImageLoader.getInstance().displayImage(uri, view);
        return view;
    }
}
