/*
 * Binds a list of received guild tasks to rows that show the title, the remaining time or an
 * expired or long-term label, the draw count, the integral and a signup button. The host fills the
 * list through setTestTasks and then lets the list view call getView. Clicking signup starts a
 * GuildReceivedTaskAdapterSyncTaskSignup, which reads this adapter's package-visible fields
 * (mActivity, mUser, mTasks, mShared) and drives its progress dialog through showProgress and
 * closeProgress. Rows are recycled through a GuildReceivedTaskAdapterViewHolder kept in each row's
 * tag.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.text.DecimalFormat;
import java.util.List;

public class GuildReceivedTaskAdapter extends BaseAdapter{
    private static final String TAG = "GuildReceivedTaskAdapter";

    Activity mActivity;
    TestUser mUser;
    /**
     * When this is 1, every row hides its signup button; any other value shows it.
     */
    private int isExpired = 0;
    /**
     * Raw list whose items are cast to TestTask; while it is null the adapter reports zero rows.
     */
    List mTasks;
    private ProgressDialog mLoadingDialog;
    private DisplayImageOptions options;
    /**
     * Assigned on each getView call and read later by the signup task to set the refresh flags, so
     * it is non-null by the time a signup completes.
     */
    SharedPreferences mShared;

    public GuildReceivedTaskAdapter() {}
    public GuildReceivedTaskAdapter(Activity activity, TestUser user, int expired) {
        mActivity = activity;
        mUser = user;
        isExpired = expired;
    }

    /**
     * Clears only the shared image loader's memory cache, which other adapters using ImageLoader
     * also rely on.
     */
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
        return mTasks != null ? mTasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Has no null or range guard, so it relies on the list view asking only for positions
        // below getCount.
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GuildReceivedTaskAdapterViewHolder viewHolder;
        // The clock offset is re-read on every bind, so a changed "timeDiff" takes effect on the
        // next row drawn.
        mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
        long timeDiff = mShared.getLong("timeDiff", 0);
        // current time in seconds, shifted by the stored offset
        long currTime = System.currentTimeMillis()/1000 + timeDiff;
        Log.d(TAG, "Get timeDiff: " + timeDiff);
        Log.d(TAG, "Get currtime: " + currTime);
        // A null convertView means a new row: inflate, find the views once and store them in the
        // tag; otherwise the holder is taken back from the tag.
        if (convertView == null) {
            viewHolder = new GuildReceivedTaskAdapterViewHolder(this);
            convertView = View.inflate(mActivity, R.layout.received_task_item,null);
            viewHolder.title = (TextView)convertView.findViewById(R.id.task_title);
            viewHolder.time = (TextView)convertView.findViewById(R.id.task_time);
            viewHolder.person = (TextView)convertView.findViewById(R.id.set_person);
            viewHolder.internal = (TextView)convertView.findViewById(R.id.task_internal);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.task_icon);
            viewHolder.signupBtn = (Button)convertView.findViewById(R.id.task_signup);
            viewHolder.iconClock = (ImageView)convertView.findViewById(R.id.task_icon_clock);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuildReceivedTaskAdapterViewHolder)convertView.getTag();
        }
        final TestTask task = (TestTask) getItem(position);
        Log.d(TAG, "task info:" + task.toString());
        // An end time of -1 is never treated as expired. For example, an end time of 1000 with
        // currTime 1001 shows the expired label and sets the task's status to 2.
        if(task.getEndTime() < currTime && task.getEndTime() != -1) {
            viewHolder.time.setText("已过期");
            viewHolder.title.setText(task.getName() + "（已过期）");
            task.setStatus(2);
        } else if(TaskUtil.isLongTerm(task)) {
            viewHolder.time.setText("长期任务");
            viewHolder.title.setText(task.getName());
        } else {
            // The same offset is passed on, so the remaining-time text uses the same adjusted
            // clock as the expiry check.
            viewHolder.time.setText(task.getLeftTimeDisplay(timeDiff));
            viewHolder.title.setText(task.getName());
            task.setStatus(0);
        }
        DecimalFormat decimalFormat1=new DecimalFormat("######0.0");
        viewHolder.person.setText((task.getGuildTaskDrawCnt()) + "个公会领取");
        viewHolder.internal.setText(String.valueOf(task.getIntegral()));
        // Signup status 1 shows as signed up, 2 as cancelling and 3 as cancelled, and all three
        // disable the button. Any other value shows an enabled signup button.
        if(task.getSignupStatus() == 1) {
            viewHolder.signupBtn.setText("已报名");
            viewHolder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.survey_question_bg));
            viewHolder.signupBtn.setBackgroundResource(R.drawable.ui_signup_disable);
            viewHolder.signupBtn.setEnabled(false);
        } else if(task.getSignupStatus() == 2) {
            viewHolder.signupBtn.setText("取消中");
            viewHolder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.bg_green));
            viewHolder.signupBtn.setBackgroundResource(R.color.taskdetail_unenable_button);
            viewHolder.signupBtn.setEnabled(false);
        } else if(task.getSignupStatus() == 3) {
            viewHolder.signupBtn.setText("已取消");
            viewHolder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.bg_green));
            viewHolder.signupBtn.setBackgroundResource(R.color.taskdetail_unenable_button);
            viewHolder.signupBtn.setEnabled(false);
        } else {
            viewHolder.signupBtn.setText("报名");
            viewHolder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.bg_green));
            viewHolder.signupBtn.setBackgroundResource(R.drawable.ui_signup);
            viewHolder.signupBtn.setEnabled(true);
        }

        // The listener is set again on every bind, so a recycled button captures this row's task,
        // position and holder instead of the previous row's.
        viewHolder.signupBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                GuildReceivedTaskAdapterSyncTaskSignup syncTaskSignup = new GuildReceivedTaskAdapterSyncTaskSignup(GuildReceivedTaskAdapter.this, task, position, viewHolder);
                syncTaskSignup.execute();
            }
        });
        if(isExpired == 1) {
            viewHolder.signupBtn.setVisibility(View.GONE);
        } else {
            viewHolder.signupBtn.setVisibility(View.VISIBLE);
        }

        // A new options object is built on every bind. Items use one stub image for loading, an
        // empty URI and failure, both caches and RGB_565 bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();   // imageLoader缓存
        ImageLoader.getInstance().displayImage(task.getTaskIcon(), viewHolder.icon, options);

        return convertView;
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setTestTasks(List tasks) {
        mTasks = tasks;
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
