/*
 * Binds per-task guild statistics to rows that show the task name and icon, finished cases out of
 * total cases, unhandled feedback out of all feedback, and a count. The host supplies the list
 * through setGuildTaskStatics. Rows are recycled through a holder kept in the tag, and icons load
 * through the shared ImageLoader. The progress dialog methods are independent of the row binding.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.GuildTaskStatics;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.util.List;

public class GuildTaskStaticsAdapter extends BaseAdapter{
    private static final String TAG = "GuildTaskStaticsAdapter";

    private Activity mActivity;
    private TestUser mUser;
    /**
     * Raw list whose items are cast to GuildTaskStatics; while it is null the adapter reports zero
     * rows.
     */
    private List mGuildTaskStatics;
    private ProgressDialog mLoadingDialog;
    private DisplayImageOptions options;
    private SharedPreferences mShared;

    public GuildTaskStaticsAdapter(Activity activity, TestUser user) {
        mActivity = activity;
        mUser = user;
    }

    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * A true argument or a dialog that is not showing leads to dismiss; a showing dialog with
     * false is only hidden, so showProgress can reuse it.
     */
    public void closeProgress(boolean realClose) {
        if (mLoadingDialog != null) {
            if (realClose || !mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            } else {
                mLoadingDialog.hide();
            }
        }
    }
    @Override
    public int getCount() {
        return mGuildTaskStatics != null ? mGuildTaskStatics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mGuildTaskStatics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GuildTaskStaticsAdapterViewHolder viewHolder;

        // A new row is inflated, its views are looked up once and the holder is stored in the tag.
        // A recycled row reads the holder back.
        if (convertView == null) {
            viewHolder = new GuildTaskStaticsAdapterViewHolder(this);
            convertView = View.inflate(mActivity, R.layout.guild_task_statics_item,null);
            viewHolder.name = (TextView)convertView.findViewById(R.id.task_name);
            viewHolder.taskIcon = (ImageView)convertView.findViewById(R.id.task_icon);
            viewHolder.caseFinishCnt = (TextView)convertView.findViewById(R.id.finish_case_cnt);
            viewHolder.feedbackUnhandledCnt = (TextView)convertView.findViewById(R.id.feedback_unhandled_cnt);
            viewHolder.memeberCnt = (TextView)convertView.findViewById(R.id.receivetask_membercnt);

            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuildTaskStaticsAdapterViewHolder)convertView.getTag();
        }

        final GuildTaskStatics guildTask = (GuildTaskStatics) getItem(position);
        Log.d(TAG, "member info:" + guildTask.toString());

        viewHolder.name.setText(guildTask.getName());
        // For example, 4 finished cases out of 10 shows "4/10".
        viewHolder.caseFinishCnt.setText(String.valueOf(guildTask.getFinishCaseCnt()) + "/" + guildTask.getCaseCnt());
        // The total is computed as unhandled plus handled, so 3 unhandled and 5 handled shows
        // "3/8".
        viewHolder.feedbackUnhandledCnt.setText(String.valueOf(guildTask.getNotProcessNum()) + "/" + String.valueOf((guildTask.getNotProcessNum() + guildTask.getProcessNum())));
        viewHolder.memeberCnt.setText(String.valueOf(guildTask.getFinishCaseCnt()));

        // Rebuilt on every bind, with one stub image for loading, empty URI and failure, and both
        // caches enabled.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();   // imageLoader缓存
        ImageLoader.getInstance().displayImage(guildTask.getTaskIcon(), viewHolder.taskIcon, options);

        return convertView;
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setGuildTaskStatics(List guildTaskStatics) {
        mGuildTaskStatics = guildTaskStatics;
    }

    /**
     * The dialog is created lazily once and then reused on later calls.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }
        mLoadingDialog.show();
    }
}
