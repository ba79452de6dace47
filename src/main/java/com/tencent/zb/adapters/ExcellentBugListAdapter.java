/*
 * Binds a list of ExcellentBug records to recycled rows, each showing submitter, task name,
 * points, time, an avatar and a strip of thumbnails parsed from a semicolon-separated URL string.
 * The caller supplies data through setExcellentBugs, then the list calls getCount and getView.
 * Each row's child views are looked up once and cached in a ViewHolder stored as the view's tag. A
 * details panel (steps, feedback, environment) is collapsed on every bind, and showMore, called
 * from outside, toggles it and collapses the row it last opened, using mLastView and
 * mLastPosition. Tapping a loaded thumbnail opens ImagePagerActivity at that image.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.ExcellentBug;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ExcellentBugListAdapter extends BaseAdapter {
    public static final String TAG = "ExcellentBugListAdapter";

    public Context mContext;
    /**
     * Position and row view from the previous showMore call, kept so that row's panel can be
     * collapsed when a different position is clicked.
     */
    public int mLastPosition;
    public List<ExcellentBug> mExcellentBugs;
    public View mLastView;
    /**
     * Rebuilt on every getView call and shared by that row's avatar load and every thumbnail load.
     */
    public DisplayImageOptions options;


    public ExcellentBugListAdapter(Context context) {
        mContext = context;
    }


    @Override
    public int getCount() {
        // Reports zero rows until setExcellentBugs has supplied a non-null list.
        return mExcellentBugs != null ? mExcellentBugs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mExcellentBugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id identifies a record only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up once into a new holder; a recycled row reuses the holder from its
        // tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.excellent_bug_list_item, null);
            /**init and get the item view on list*/
            holder.mExcellentBugIcon = (ImageView)convertView.findViewById(R.id.excellent_bug_icon);
            holder.mExcellentBugSubmitter = (TextView)convertView.findViewById(R.id.excellent_submitter);
            holder.mExcellentBugSubmitterLable = (TextView)convertView.findViewById(R.id.excellent_submitter_label);
            holder.mTaskName = (TextView)convertView.findViewById(R.id.task_name);
            holder.mTaskNameLable = (TextView)convertView.findViewById(R.id.task_name_label);
            holder.mIntegration = (TextView)convertView.findViewById(R.id.integration);
            holder.mIntegrationLable = (TextView)convertView.findViewById(R.id.integration_lable);
            holder.mExcellentBugTime = (TextView)convertView.findViewById(R.id.submit_time);
            holder.mExcellentMoreIcon = (ImageView)convertView.findViewById(R.id.excellent_more_img);
            holder.mMoreInfoLaylout = (LinearLayout)convertView.findViewById(R.id.moreinfo_layout);
            holder.mSteps = (TextView)convertView.findViewById(R.id.steps);
            holder.mFeedback = (TextView)convertView.findViewById(R.id.feedback);
            holder.mEnvInfo = (TextView)convertView.findViewById(R.id.envInfo);

            /**set font style*/
            TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);

            // showMore later reads this tag from the row view, so it must be set before the row is
            // returned.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        /**bound with items and display*/
        ExcellentBug mExcellentBug = (ExcellentBug)getItem(position);
        Log.d(TAG,"mExcellentBug info:" + mExcellentBug);
        holder.mExcellentBugSubmitter.setText(mExcellentBug.getUserName());
        holder.mTaskName.setText(mExcellentBug.getTaskName());
        holder.mIntegration.setText(String.valueOf(mExcellentBug.getIntegration()));
        holder.mExcellentBugTime.setText(mExcellentBug.getUpdatedAt());
        holder.mSteps.setText(mExcellentBug.getSteps());
        holder.mFeedback.setText(mExcellentBug.getFeedback());
        holder.mEnvInfo.setText(mExcellentBug.getEnvInfo());

        options = new DisplayImageOptions.Builder() // 设置imageLoader图片选项
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Loads the avatar asynchronously; the loading drawable is shown meanwhile and also for an
        // empty URI or a failed load.
        ImageLoader.getInstance().displayImage(mExcellentBug.getAvatar(), holder.mExcellentBugIcon, options);
        /**get images from detail case*/
        View mDetailImgs = (View) convertView.findViewById(R.id.detailImgs);
        ViewGroup mCaseImgs = (ViewGroup) convertView.findViewById(R.id.case_imgs);
        String sImagelist = mExcellentBug.getImageUrl();
        // Splitting on ';' turns "a;;b" into ["a", "", "b"], and empty entries are skipped below;
        // a blank string gives one empty entry, which leaves the image section hidden.
        final List<String> mImgList = Arrays.asList((sImagelist.trim().split(";")));
        Boolean isShowImgLayout = false;
        // drop images left over from a recycled row
        mCaseImgs.removeAllViews();
        if (null != mImgList && mImgList.size() > 0) {
            /**recycle show images*/
            for (int i = 0; i < mImgList.size(); i++) {
                final String imgUrl = mImgList.get(i);
                // The index is the entry's position in the split list, counting empty entries, so
                // for "a;;b" the image b carries index 2, its position in the string sent to the
                // pager.
                final int imgIndex = i;
                if (!"".equals(imgUrl)) {
                    isShowImgLayout = true;
                    LinearLayout mImageLayout = (LinearLayout) View.inflate(mContext, R.layout.test_case_steps_image, null);
                    /** set images view and fill*/
                    final ImageView imageView = (ImageView) mImageLayout.findViewById(R.id.case_img);
                    // Every entry after the first in the split list gets a 20-pixel left margin,
                    // spacing the thumbnails apart.
                    if(imgIndex > 0){
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
                        layoutParams.setMargins(20,0,0,0);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
                        imageView.setLayoutParams(params);
                    }

                    /**get bitmap from cache*/
                    Log.d(TAG, "imgUrl: " + imgUrl);
                    // The click handler is attached only once the image has finished loading, so a
                    // thumbnail that is still loading or that failed does not open the pager.
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            try {
                                // The cache file is looked up only for the log line; it is null
                                // when the image is not in the disk cache.
                                File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);

                                imageView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v){
                                        if (v.equals(imageView)) {
                                            Intent intent2 = new Intent(mContext, ImagePagerActivity.class);
                                            Bundle bundle = new Bundle();
                                            // The pager gets the whole semicolon-separated string
                                            // rather than the parsed list, together with this
                                            // image's index.
                                            bundle.putString("imgList", sImagelist);
                                            bundle.putInt("imgIndex", imgIndex);
                                            intent2.putExtras(bundle);
                                            mContext.startActivity(intent2);
                                        }
                                    }
                                });

                                Log.d(TAG, "onLoadingComplete: " + imageUri + ", cache file:" + file);
                            } catch (Exception e) {
                                // Any exception from the cache lookup or the handler setup is only
                                // logged, so one thumbnail's problem does not stop the row from
                                // showing.
                                Log.d(TAG, "onLoadingComplete exception: " + e);
                            }
                        }
                    });
                    /**add image view to the layout*/
                    mCaseImgs.addView(mImageLayout);
                    mCaseImgs.setVisibility(View.VISIBLE);
                }
            }
            /**if there is images, show the layout in case details*/
            if (isShowImgLayout) {
                // The detail image section shows only if at least one non-empty URL was found.
                // Otherwise it is hidden, so a recycled row does not keep an earlier record's
                // section visible.
                mDetailImgs.setVisibility(View.VISIBLE);
            } else {
                mDetailImgs.setVisibility(View.GONE);
            }
        }

        /**click to hide*/
        holder.mMoreInfoLaylout.setVisibility(View.GONE);

        // The details panel was collapsed just above, so a recycled row that was expanded for
        // another record comes back closed until showMore opens it.
        return convertView;
    }

    public void setExcellentBugs(List<ExcellentBug> mExcellentBugs) {
        // Stores the reference without redrawing; the caller needs notifyDataSetChanged for the
        // list to show the new data.
        this.mExcellentBugs = mExcellentBugs;
    }

    /**
     * v must be a row view returned by getView, since its tag is cast to ViewHolder.
     */
    public void showMore(View v, int position){
        Log.d(TAG,"show more, position:" + position);
        Log.d(TAG,"show more, mLastPosition:" + mLastPosition);
        Log.d(TAG,"show more, mLastView:" + mLastView);
        // Clicking a different position first collapses the previously clicked row's panel, so
        // only one is open at a time; clicking the same position again skips this and just toggles
        // below.
        if(mLastView!=null && mLastPosition != position){
            ViewHolder hodler = (ViewHolder)mLastView.getTag();
            Log.d(TAG,"last more info visibility:" + hodler.mMoreInfoLaylout.getVisibility());
            if(hodler.mMoreInfoLaylout.getVisibility() == View.VISIBLE){
                hodler.mMoreInfoLaylout.setVisibility(View.GONE);
            }
        }

        mLastPosition = position;
        mLastView = v;

        ViewHolder hodler = (ViewHolder)v.getTag();
        Log.d(TAG,"more info visibility:" + hodler.mMoreInfoLaylout.getVisibility());
        // Toggles between GONE and VISIBLE; a panel in any other state matches neither case and is
        // left unchanged.
        switch (hodler.mMoreInfoLaylout.getVisibility()) {
            case View.GONE:
                hodler.mMoreInfoLaylout.setVisibility(View.VISIBLE);
                break;
            case View.VISIBLE:
                hodler.mMoreInfoLaylout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Caches a row's child views so rebinding a recycled row needs no repeated findViewById calls.
     */
    public final class ViewHolder{
        public ImageView mExcellentBugIcon;
        public TextView mExcellentBugSubmitter;
        public TextView mExcellentBugSubmitterLable;
        public TextView mIntegration;
        public TextView mIntegrationLable;

        public TextView mTaskName;
        public TextView mTaskNameLable;

        public TextView mExcellentBugTime;
        public ImageView mExcellentMoreIcon;

        public LinearLayout mMoreInfoLaylout;
        public TextView mSteps;
        public TextView mFeedback;
        public TextView mEnvInfo;
    }
}
