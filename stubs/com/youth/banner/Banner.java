// Stand-in for the Banner library (not its code): pages through its images, each loaded by the given ImageLoader, and
// tells the OnBannerListener which one is tapped. Style 3 (updateBannerStyle) shows the page's title and its number
// ("2/5") along the bottom; other styles show the number only.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images in a ViewPager, loads each one through the ImageLoader, reports a
 * tapped page's index to the listener and shows a bottom strip with the page number, plus the
 * title in style 3. Unlike the library, which by default turns pages by itself and loops round,
 * this stub moves only when swiped and stops at the first and last image.
 */
public class Banner extends FrameLayout {
    private static final int NUM_INDICATOR_TITLE = 3;

    private final ViewPager mViewPager;
    private final TextView mIndicator;
    private List<?> mImages = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mStyle;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setBackgroundColor(0x66000000);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(padding, padding, padding, padding);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public void updateBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        showIndicator(mViewPager.getCurrentItem());
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = titles;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner start() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage(getContext(), mImages.get(position), imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnBannerClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showIndicator(0);
        return this;
    }

    private void showIndicator(int position) {
        if (mImages.isEmpty()) {
            mIndicator.setVisibility(GONE);
            return;
        }
        String number = (position + 1) + "/" + mImages.size();
        // Every style other than 3 falls back to the bare number here, while the library draws
        // dots for its circle styles and shows no indicator for style 0.
        boolean withTitle = mStyle == NUM_INDICATOR_TITLE && position < mTitles.size();
        mIndicator.setText(withTitle ? mTitles.get(position) + "    " + number : number);
        mIndicator.setVisibility(VISIBLE);
    }
}
