/*
 * Binds a list of TestTask objects to the rows of a guild task list, and lets the user sign up for
 * a task from its row. getView fills in the name, remaining time, product, guild draw count,
 * integral and icon. It also sets the button label and enabled state from the task's signup
 * status. A click starts a SyncTaskSignup, which shows the shared progress dialog, sends the
 * request on a worker thread, then updates the row, the stored user, the refresh flags in the "zb"
 * preferences and the red-point event. mShared is first assigned in getView, which runs before any
 * button exists, so it is set by the time onPostExecute uses it.
 */
package com.tencent.zb.adapters.guild;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.R;
import com.tencent.zb.event.UnsignupRedPointEvent;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GuildReceivedTaskAdapter extends BaseAdapter{
    public List<TestTask> mTasks;
    public Activity mActivity;
    public TestUser mUser;
    public final static String TAG = "GuildReceivedTaskAdapter";

    public ProgressDialog mLoadingDialog;
    public DisplayImageOptions options;
    public SharedPreferences mShared;

    /**
     * When 1, the signup button is hidden on every row; any other value shows it.
     */
    public int isExpired;

    /**
     * Leaves every field at its default; mActivity and mUser are read by getView and the signup
     * task, so they must be assigned before the adapter is bound.
     */
    public GuildReceivedTaskAdapter() {
    }

    public GuildReceivedTaskAdapter(Activity context, TestUser user, int isExpired) {
        mActivity = context;
        mUser = user;
        this.isExpired = isExpired;
    }

    /**
     * Clears the memory cache of the ImageLoader singleton, which affects every image loaded
     * through it, not only this list's icons.
     */
    public void clear(){
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so it can run after
     * any request outcome.
     */
    public void closeProgress() {
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list before
        // setTestTasks is called.
        return mTasks != null ? mTasks.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // No bounds check; the list view only asks for indexes below getCount.
        return mTasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        // Re-reads the preferences on each row bind; this is also what gives
        // SyncTaskSignup.onPostExecute its mShared.
        mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
        long timeDiff = mShared.getLong("timeDiff", 0);
        // Device time in seconds shifted by the stored offset, e.g. 1000 s with timeDiff 5 gives
        // 1005; here it is only logged.
        long currtime = System.currentTimeMillis()/1000 + timeDiff;
        Log.d(TAG, "Get timeDiff: " + timeDiff);
        Log.d(TAG, "Get currtime: " + currtime);
        ViewHolder holder = null;
        // Inflates and caches the child views only for a fresh row; recycled rows reuse the holder
        // stored in their tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.guild_task_received_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.test_task_title);
            holder.time = (TextView) convertView.findViewById(R.id.dis_task_time);
            holder.person = (TextView) convertView.findViewById(R.id.dis_task_person);
            holder.internal = (TextView) convertView.findViewById(R.id.dis_task_int);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
            holder.icon = (ImageView) convertView.findViewById(R.id.test_receive_icon);
            holder.signupBtn = (Button)convertView.findViewById(R.id.dis_signup_btn);
            holder.productName = (TextView) convertView.findViewById(R.id.dis_product_name);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener below captures this row's task.
        final TestTask task = (TestTask) getItem(i);
        Log.d(TAG, "task info:" + task.toString());
        holder.title.setText(task.getName());
        holder.time.setText(task.getLeftTimeDisplay());
        Log.d(TAG, "task info:" + task.toString());
        task.updateTaskStatus();
        java.text.DecimalFormat df = new java.text.DecimalFormat("######0.0");
        holder.productName.setText(task.getProductName());
        holder.person.setText(task.getGuildTaskDrawCnt()+"个公会领取");

        holder.internal.setText(String.valueOf(task.getIntegral()));
        // Status 1 gives a disabled white button, 2 and 3 a disabled gray one, and -1 or any other
        // value an enabled green one; every branch sets all four properties because a recycled row
        // keeps the previous row's look.
        if(task.getSignupStatus() == 1) {
            holder.signupBtn.setText("已报名");
            holder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
            holder.signupBtn.setBackgroundResource(R.drawable.white_bt_states);
            holder.signupBtn.setEnabled(false);
        }else if(task.getSignupStatus() == 2) {
            holder.signupBtn.setText("取消中");
            holder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.signupBtn.setBackgroundResource(R.color.gray_font);
            holder.signupBtn.setEnabled(false);
        }else if(task.getSignupStatus() == 3) {
            holder.signupBtn.setText("已取消");
            holder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.signupBtn.setBackgroundResource(R.color.gray_font);
            holder.signupBtn.setEnabled(false);
        }else if(task.getSignupStatus() == -1) {
            holder.signupBtn.setText("体验");
            holder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.signupBtn.setBackgroundResource(R.drawable.green_bt_states);
            holder.signupBtn.setEnabled(true);
        }else {
            holder.signupBtn.setText("报名");
            holder.signupBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.signupBtn.setBackgroundResource(R.drawable.green_bt_states);
            holder.signupBtn.setEnabled(true);
        }

        // Re-set on every bind so a recycled row signs up for its current task, not the one it
        // showed earlier.
        holder.signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 开启一个子线程报名
                new SyncTaskSignup(task).execute();
            }
        });
        // Both branches are needed because a recycled row keeps its last visibility.
        if(isExpired == 1) {
            holder.signupBtn.setVisibility(View.GONE);
        }else {
            holder.signupBtn.setVisibility(View.VISIBLE);
        }

        // Loading, empty-URI and failure all show the same placeholder, and RGB_565 uses two bytes
        // per pixel instead of four for ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading);
        builder.showImageForEmptyUri(R.drawable.loading);
        builder.showImageOnFail(R.drawable.loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        ImageLoader.getInstance().displayImage(task.getTaskIcon(), holder.icon, options); // 显示任务图标

        return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setTestTasks(List<TestTask> tasks) {
        this.mTasks = tasks;
    }

    public final class ViewHolder{
        public TextView title;
        public TextView time;
        public TextView person;
        public TextView internal;
        public TextView productName;
        public ImageView icon;
        public ImageView iconClock;
        public Button signupBtn;

    }

    /**
     * Creates the dialog once and reuses it, and skips showing it on a finishing activity, whose
     * window can no longer take a dialog.
     */
    public void showProgress(){
        if(mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }
        if (!mActivity.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * One instance per button click.
     */
    public class SyncTaskSignup extends AsyncTask<Void, Void, Boolean> {
        public TestTask task;
        /**
         * Starts empty so the failure alert can always build its text, even when the request threw
         * before any message was read.
         */
        public String signupMsg = "";
        public SyncTaskSignup(TestTask task) {

            this.task = task;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // request.
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            Log.d(TAG, "SyncTaskSignup start");
            int result;
            try {
                JSONObject ret = TaskHttpRequest.signupTaskFromRemote(mUser, task.getId());
                if(ret != null) {
                    Log.d(TAG, "signup result:" + ret.toString());
                }

                result = ret.getInt("result");
                signupMsg = ret.getString("msg");

                Log.d(TAG, "SyncTaskSignup result:"+ result);
                if (result != 0) { // 报名失败
                    return false;
                }else {
                    Log.d(TAG, "SyncTaskSignup success!");
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "SyncTaskSignup response is unknow", e);
                return false;
            }

        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if(success) {
                // 更新红点数量
                UnsignupRedPointEvent event = new UnsignupRedPointEvent();
                // Posts a red-point event with reload off, taking one from the total count and
                // from the normal count for classify 0 or the guild count for classify 1.
                event.setNeedReload(false);
                event.setTotalTaskCnt(event.getTotalTaskCnt() - 1);
                if(task.getClassify() == 0) { // 普通任务
                    event.setNormalTaskCnt(event.getNormalTaskCnt() - 1);
                }else if(task.getClassify() == 1) {
                    event.setGuildTaskCnt(event.getGuildTaskCnt() - 1);
                }
                EventBus.getDefault().post(event);

                // 修改 myTaskNeedFresh标识为true, 当用户进入我的任务页面后就会主动刷新任务信息报名信息
                SharedPreferences.Editor editor = mShared.edit();
                editor.putBoolean("myTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.apply();

                // Marks the task locally with status 1 and one more signup, so the rebind shows
                // the disabled state without a reload.
                int signUpNum = task.getSignUpNum();
                task.setSignupStatus(1);
                task.setSignUpNum(signUpNum+1);
                notifyDataSetChanged();
                // Saves the user with this task bound through UserUtil.
                mUser.bindTask(task);
                UserUtil.setUser(mActivity, mUser);

                Toast.makeText(mActivity, "任务报名成功！", Toast.LENGTH_LONG).show();
            }else {
                // Shows the server message, or nothing after the prefix when none was read.
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("报名失败: " + signupMsg.toString())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();

                            }
                        })
                        .create()
                        .show();
            }

            // Runs after both branches so the dialog never stays up.
            closeProgress();
        }
    }
}
