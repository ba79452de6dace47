/*
 * Binds a list of guild case statistics to list rows, one row per entry, each showing a member
 * name and two "count/total" ratios. The list is supplied through setGuildCaseStatics and read by
 * getCount, getItem and getView, and a null list yields zero rows. Rows are recycled through a
 * ViewHolder kept in the view tag, so layout lookup and typeface setup run only when a new row is
 * inflated. The adapter also owns a lazily created progress dialog tied to the host activity,
 * shown and hidden through showProgress and closeProgress.
 */
package com.tencent.zb.adapters.guild;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildCaseStatics;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GuildCaseStaticsAdapter extends BaseAdapter {

    public static final String TAG = "GuildCaseStaticsAdapter";

    public Activity mActivity;

    public TestUser mUser;

    public DisplayImageOptions options;
    public ProgressDialog mLoadingDialog;

    public SharedPreferences mShared;

    public List<GuildCaseStatics> mGuildCaseStatics;


    /**
     * Caches a row's three text views so recycled rows skip findViewById; it is attached to the
     * row with setTag.
     */
    public final class ViewHolder {
        public TextView memberName;
        public TextView finishMemberCnt;
        public TextView unhandledFeedbackCnt;
    }

    public GuildCaseStaticsAdapter(Activity context, TestUser user) {
        this.mActivity = context;
        this.mUser = user;
    }


    /**
     * Clears the memory cache of the shared ImageLoader singleton, which affects every user of
     * that loader and not only this adapter.
     */
    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void closeProgress() {
        // Dismisses only a dialog that exists and is showing, so a call before showProgress or a
        // second call does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public int getCount() {
        // Returning zero for a null list means the list view requests no rows, so getItem is not
        // reached before data is set.
        return mGuildCaseStatics != null ? mGuildCaseStatics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mGuildCaseStatics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the given reference as is; the list redraws only after notifyDataSetChanged is called
     * on this adapter.
     */
    public void setGuildCaseStatics(List<GuildCaseStatics> guildCaseStatics) {
        this.mGuildCaseStatics = guildCaseStatics;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        GuildCaseStaticsAdapter.ViewHolder holder = null;
        if (view == null) {
            holder = new GuildCaseStaticsAdapter.ViewHolder();
            view = View.inflate(mActivity, R.layout.guild_case_statics_item, null);
            holder.memberName = (TextView) view.findViewById(R.id.name);
            holder.finishMemberCnt = (TextView) view.findViewById(R.id.finish_member_cnt);
            holder.unhandledFeedbackCnt = (TextView) view.findViewById(R.id.unhandled_feedback_cnt);

            // Applies the custom typeface once per inflated row; recycled rows keep it, which is
            // why the else branch does not repeat it.
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) view);

            view.setTag(holder);
        } else {
            holder = (GuildCaseStaticsAdapter.ViewHolder) view.getTag();
        }

        GuildCaseStatics guildCaseStatics = (GuildCaseStatics) getItem(index);
        Log.d(TAG, "member info:" + guildCaseStatics.toString());
        holder.memberName.setText(guildCaseStatics.getName());
        int finishCnt = guildCaseStatics.getPassUinCnt();
        int execUinCnt = guildCaseStatics.getExecUinCnt();
        // Passed count over executing count, e.g. 3 passed of 5 executing reads "3/5".
        String memberFeedback = finishCnt + "/" + execUinCnt;
        holder.finishMemberCnt.setText(String.valueOf(memberFeedback));
        // The total is unprocessed plus processed feedback, so 2 unprocessed and 3 processed reads
        // "2/5".
        int processCnt = guildCaseStatics.getNotProcessNum() + guildCaseStatics.getProcessNum();
        int notProcessNum = guildCaseStatics.getNotProcessNum();
        String unhandledFeedback = notProcessNum + "/" + processCnt;
        holder.unhandledFeedbackCnt.setText(String.valueOf(unhandledFeedback)
                );

        // 图片加载选项设置
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.loading);
        optionsBuilder.showImageForEmptyUri(R.drawable.loading);
        optionsBuilder.showImageOnFail(R.drawable.loading);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // Rebuilds the image options on every row bind and overwrites the options field: loading
        // placeholder for loading, empty URI and failure, memory and disk caching, EXIF-aware
        // orientation and 16-bit RGB_565 bitmaps.
        options = optionsBuilder.build();

        return view;
    }

    public void showProgress() {
        if (mLoadingDialog == null) {
            // Created on first use and reused on later calls.
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }

        // Skips showing while the activity is finishing, since showing a dialog on a finishing
        // activity can fail with a window error.
        if (!mActivity.isFinishing()) {
            mLoadingDialog.show();
        }

    }
}
