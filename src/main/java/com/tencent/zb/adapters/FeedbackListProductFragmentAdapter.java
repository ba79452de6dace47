/*
 * Binds FeedbackProduct records to recycled rows showing product, version, feedback text, creation
 * and reply times, an optional reply and a row of thumbnails from a semicolon-separated URL
 * string. Data arrives through setFeedbacks, and getView fills each row through a ViewHolder kept
 * in the row's tag. Every bind leaves the reply text and the thumbnail row collapsed. showMore,
 * called from outside with a row view, expands or collapses the reply, the content's line limit
 * and the thumbnails together, and collapses the previously expanded row through mLastView and
 * mLastPosition. Tapping a loaded thumbnail starts ImagePagerActivity with the full URL string and
 * the tapped index.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.FeedbackProduct;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Arrays;
import java.util.List;

public class FeedbackListProductFragmentAdapter extends BaseAdapter {
    public static final String TAG = "FeedbackListProductFragmentAdapter";

    public Context mContext;
    /**
     * Position and row view from the previous showMore call, used to collapse that row when
     * another position is expanded.
     */
    public int mLastPosition;
    public List<FeedbackProduct> mFeedbacks;
    public View mLastView;
    /**
     * Rebuilt on each getView call and shared by every thumbnail load of that row.
     */
    public DisplayImageOptions mOptions;

    public FeedbackListProductFragmentAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Zero rows until setFeedbacks supplies a non-null list.
        return mFeedbacks != null ? mFeedbacks.size() : 0;
    }

    @Override
    public FeedbackProduct getItem(int position) {
        // Returns the typed record, so getView needs no cast.
        return mFeedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled view the layout is inflated and its children are looked up once into
        // a new holder; otherwise the holder comes back from the tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.feedback_list_product_item, null);
            /**init and get the item view on list*/
            holder.mFeedbackContent  = (TextView)convertView.findViewById(R.id.feedback_content);
            holder.mFeedbackCreatedAt  = (TextView)convertView.findViewById(R.id.feedback_time);
            holder.mFeedbackReply  = (TextView)convertView.findViewById(R.id.feedback_reply);
            holder.mFeedbackReplyImg = (ImageView)convertView.findViewById(R.id.feedback_reply_img);
            holder.mFeedbackProductName = (TextView)convertView.findViewById(R.id.feedback_product);
            holder.mFeedbackVersion = (TextView)convertView.findViewById(R.id.feedback_version);
            holder.mFeedbackReplyTime = (TextView)convertView.findViewById(R.id.reply_time);
            holder.mFeedbackReplyTimeLayout = (LinearLayout)convertView.findViewById(R.id.reply_time_layout);
            holder.mBugImageLayout  = (LinearLayout)convertView.findViewById(R.id.bug_image_layout);
            /**set font style*/
            TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
            // showMore reads this tag to reach the row's children, so it must be set here.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        /**bound with items and display*/
        final FeedbackProduct mFeedbackItem = getItem(position);

        holder.mFeedbackProductName.setText(mFeedbackItem.getProductName());
        holder.mFeedbackVersion.setText(mFeedbackItem.getVersion());
        holder.mFeedbackContent.setText(mFeedbackItem.getFeedback());
        String mCreatedAtTime = String.valueOf(mFeedbackItem.getCreatedAt());
        String mUpdatedAtTime = String.valueOf(mFeedbackItem.getUpdatedAt());

        // An all-zero timestamp marks an unset time and is shown as an empty string.
        if ("0000-00-00 00:00:00".equals(mCreatedAtTime)) {
            mCreatedAtTime = "";
        }
        /** 如果 未回复 隐藏 回复时间 */
        if("0000-00-00 00:00:00".equals(mUpdatedAtTime) ||String.valueOf(mFeedbackItem.getCreatedAt()).equals(String.valueOf(mFeedbackItem.getUpdatedAt()))){
            // The reply-time row is hidden when the update time is all zeros or when its string
            // equals the creation time's string, i.e. the record was never updated after creation.
            holder.mFeedbackReplyTimeLayout.setVisibility(View.GONE);
            mUpdatedAtTime = "";
        } else {
            holder.mFeedbackReplyTimeLayout.setVisibility(View.VISIBLE);
        }
        holder.mFeedbackCreatedAt.setText(mCreatedAtTime);
        holder.mFeedbackReplyTime.setText(mUpdatedAtTime);

        // A reply counts only if it is non-null and non-empty. It is shown after the label and a
        // newline, and the reply icon becomes visible.
        if(mFeedbackItem.getReply() != null && !"".equals(mFeedbackItem.getReply())) {
            String mReplyFormat = "【回复】:";
            String mReplyString = mReplyFormat + "\n" + mFeedbackItem.getReply();
            holder.mFeedbackReply.setText(mReplyString);
            holder.mFeedbackReplyImg.setVisibility(View.VISIBLE);
        }else{
            /** 无回复时 消除回复图片 */
            holder.mFeedbackReplyImg.setVisibility(View.INVISIBLE);
            // With no reply the icon is INVISIBLE rather than GONE, so it keeps its space in the
            // layout, and the text is cleared so a recycled row shows no old reply.
            holder.mFeedbackReply.setText("");
        }

        // The reply starts hidden on every bind whatever its content; showMore reveals it.
        holder.mFeedbackReply.setVisibility(View.GONE);

        // 设置imageLoader图片选项
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        //添加bug中的对应的图片
        //将数据结构的图片路径字符串转变为 List
        final String mImagelistString = mFeedbackItem.getImageUrl();

        // Thumbnails from a recycled row are cleared before new ones are added, including when the
        // new record has no image string.
        holder.mBugImageLayout.removeAllViews();
        if (null != mImagelistString && !"".equals(mImagelistString)) {
            // split drops trailing empty entries, so ";" or ";;" gives an empty array and takes
            // the GONE branch below, while "a;;b" gives ["a", "", "b"] and the empty middle entry
            // is skipped.
            final String[] mImages = mImagelistString.split(";");
            final List<String> mImgList = Arrays.asList(mImages);

            //加载图片之前删除已有图片。
            holder.mBugImageLayout.removeAllViews();
            //如果图片列表为空，则不放到imageLayout 中

            if (mImages.length == 0 || "".equals(mImagelistString) || mImagelistString == null) {
                holder.mBugImageLayout.setVisibility(View.GONE);
            } else {

                holder.mBugImageLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < mImages.length; i++) {
                    final String imgUrl = mImages[i];

                    if (imgUrl == null || "".equals(imgUrl)) {
                        continue;
                    }

                    View v = LayoutInflater.from(mContext).inflate(R.layout.guild_feedback_image, null);
                    // Each thumbnail is fixed at 150 by 150 pixels with 2-pixel side margins and
                    // is centred vertically.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.leftMargin = 2;
                    params.rightMargin = 2;
                    v.setLayoutParams(params);

                    final ImageView imageView = (ImageView) v.findViewById(R.id.thumbImage);

                    ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The click handler is set only after a successful load, so
                                    // pending or failed thumbnails do not open the pager.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (view.equals(imageView)) {
                                                if(imageUri != null) {
                                                    // The index is found by URL in the split list, which
                                                    // counts empty entries. For a repeated URL indexOf
                                                    // returns the first match, so in "a;b;a" both a
                                                    // thumbnails open at index 0.
                                                    int i = mImgList.indexOf(imgUrl);
                                                    Log.d(TAG, "img index:" + i + "image url: " + imgUrl);
                                                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("imgType", "");
                                                    bundle.putString("imgList", mImagelistString);
                                                    bundle.putInt("imgIndex", i);
                                                    intent.putExtras(bundle);
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                    );

                    holder.mBugImageLayout.addView(v);
                }
            }
        }
        /**点击更多框*/
        holder.mBugImageLayout.setVisibility(View.GONE);
        // The thumbnail row was set GONE just above whichever branch ran, so images stay hidden
        // until showMore expands the row.
        return convertView;
    }

    public void setFeedbacks(List<FeedbackProduct> mFeedbacks) {
        // Stores the reference without redrawing; the caller needs notifyDataSetChanged
        // afterwards.
        this.mFeedbacks = mFeedbacks;
    }

    /**
     * v must be a row returned by getView, because its tag is cast to ViewHolder.
     */
    public void showMore(View v, int position){
        // Expanding a different position first collapses the previous row if its reply is showing:
        // it returns to two content lines and hides its images.
        if(mLastView!=null && mLastPosition != position){
            ViewHolder hodler = (ViewHolder)mLastView.getTag();
            if(hodler.mFeedbackReply.getVisibility() == View.VISIBLE){
                hodler.mFeedbackReply.setVisibility(View.GONE);
                hodler.mFeedbackContent.setMaxLines(2);
                hodler.mBugImageLayout.setVisibility(View.GONE);
            }
        }

        mLastPosition = position;
        mLastView = v;

        ViewHolder hodler = (ViewHolder)v.getTag();
        // The reply's visibility decides the state. GONE expands to 30 content lines with images
        // shown, and VISIBLE collapses to 2 lines with images hidden; this class only ever sets
        // the reply to GONE or VISIBLE.
        switch (hodler.mFeedbackReply.getVisibility()) {
            case View.GONE:
                hodler.mFeedbackReply.setVisibility(View.VISIBLE);
                hodler.mFeedbackContent.setMaxLines(30);
                hodler.mBugImageLayout.setVisibility(View.VISIBLE);
                break;

            case View.VISIBLE:
                hodler.mFeedbackReply.setVisibility(View.GONE);
                hodler.mFeedbackContent.setMaxLines(2);
                hodler.mBugImageLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds the child views looked up once when a row is inflated.
     */
    public final class ViewHolder{
        public TextView mFeedbackTitle;
        public TextView mFeedbackType;
        public TextView mFeedbackContent;

        public TextView mFeedbackCreatedAt;
        public TextView mFeedbackReply;
        public ImageView mFeedbackReplyImg;

        public TextView mFeedbackProductName;
        public TextView mFeedbackVersion;

        public TextView mFeedbackReplyTime;
        public LinearLayout mFeedbackReplyTimeLayout;

        public LinearLayout mBugImageLayout;
    }
}
