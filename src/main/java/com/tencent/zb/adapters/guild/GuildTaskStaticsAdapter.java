/*
 * Binds GuildTaskStatics records to rows of a guild task statistics list. getView shows each
 * task's name, finished and total cases, unhandled and total feedback, a member count field and
 * the task icon, which the shared ImageLoader loads. Rows are recycled through ViewHolder tags,
 * and setGuildTaskStatics supplies the list. The adapter also keeps a lazily created progress
 * dialog with show and close helpers.
 */
package com.tencent.zb.adapters.guild;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildTaskStatics;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GuildTaskStaticsAdapter extends BaseAdapter {
    public List<GuildTaskStatics> mGuildTaskStatics;
    public Activity mActivity;
    public TestUser mUser;
    public final static String TAG = "GuildTaskStaticsAdapter";

    public ProgressDialog mLoadingDialog;
    public DisplayImageOptions options;
    public SharedPreferences mShared;
    public GuildTaskStaticsAdapter(Activity context, TestUser user) {
        mActivity = context;
        mUser = user;
    }

    /**
     * Clears the ImageLoader singleton's memory cache, which affects every image loaded through
     * it, not only this list.
     */
    public void clear(){
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void closeProgress() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return mGuildTaskStatics != null ? mGuildTaskStatics.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mGuildTaskStatics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflates and looks up child views only for a fresh row; recycled rows reuse the holder
        // in their tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.guild_task_statics_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.taskIcon = (ImageView) convertView.findViewById(R.id.task_icon);
            holder.caseFinishCnt = (TextView) convertView.findViewById(R.id.case_finish_cnt);
            holder.feedbackUnhandledCnt = (TextView)convertView.findViewById(R.id.feedback_unhandled_cnt);
            holder.memeberCnt = (TextView) convertView.findViewById(R.id.member_cnt);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        GuildTaskStatics m = (GuildTaskStatics) getItem(i);
        Log.d(TAG, "member info:" + m.toString());
        holder.name.setText(m.getName());

        // Finished over total cases, e.g. 3 finished of 10 gives "3/10".
        holder.caseFinishCnt.setText(String.valueOf(m.getFinishCaseCnt())+"/"+m.getCaseCnt());
        // Unhandled over all feedback, the total being unhandled plus handled, e.g. 2 unhandled
        // and 5 handled gives "2/7".
        holder.feedbackUnhandledCnt.setText(String.valueOf(m.getNotProcessNum())+"/"+(m.getNotProcessNum()+m.getProcessNum()));
        holder.memeberCnt.setText(String.valueOf(m.getFinishCaseCnt()));


        // Options are rebuilt for each row and kept in the field; loading, empty URI and failure
        // all show the same placeholder, with RGB_565 at two bytes per pixel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading);
        builder.showImageForEmptyUri(R.drawable.loading);
        builder.showImageOnFail(R.drawable.loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        ImageLoader.getInstance().displayImage(m.getTaskIcon(), holder.taskIcon, options); // 显示任务图标

        return convertView;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setGuildTaskStatics(List<GuildTaskStatics> guildTaskStatics) {
        this.mGuildTaskStatics = guildTaskStatics;
    }

    public final class ViewHolder{
        public TextView name;
        public ImageView taskIcon;
        public ImageView caseCntIcon;
        public TextView caseFinishCnt;
        public ImageView feedbackCntIcon;
        public TextView feedbackUnhandledCnt;
        public TextView memeberCnt;
    }

    /**
     * Creates the dialog once and reuses it, and skips showing it while the activity is finishing.
     */
    public void showProgress(){
        if(mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }
        if (!mActivity.isFinishing()) {
            mLoadingDialog.show();
        }
    }
}
