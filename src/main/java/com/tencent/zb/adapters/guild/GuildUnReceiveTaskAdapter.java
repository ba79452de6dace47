/*
 * Shows guild tasks that have not been received, one row per task, with product name, title, time
 * left, how many guilds took it, points, an icon and a receive button. The button is visible only
 * when the user's guild identity is 1 and the task is not yet drawn. setTestTasks must be called
 * with the list and a selection map keyed by task id before the list is drawn, because getView
 * reads that map for every row. Tapping receive runs SyncTaskReceive, which posts the claim. On
 * success it marks the task drawn, sets two refresh flags in the "zb" preferences, binds the task
 * to the user and saves the user.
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

import cn.refactor.library.SmoothCheckBox;

import com.tencent.zb.R;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公会任务未领取适配器
 */
public class GuildUnReceiveTaskAdapter extends BaseAdapter {
    public static final String TAG = "UnReceiveTaskAdapter";

    public Activity mActivity;
    public List<TestTask> mTasks;
    public TestUser mUser;

    public ProgressDialog mLoadingDialog;
    /**
     * Selection state keyed by task id; an id with no entry is drawn unchecked.
     */
    public Map<Integer, Boolean> isSelected;
    /**
     * Assigned in getView and used by SyncTaskReceive on success; a row's button exists only after
     * getView has run, so it is set before any task starts.
     */
    public SharedPreferences mShared;

    public GuildUnReceiveTaskAdapter(Activity activity, TestUser testUser) {
        this.mActivity = activity;
        this.mUser = testUser;
    }

    public void setTestTasks(List<TestTask> tasks, Map<Integer, Boolean> isSelected) {
        this.mTasks = tasks;
        this.isSelected = isSelected;
    }

    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Builds the dialog once, and does not show it while the activity is finishing, because its
     * window is being torn down.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity)
                    .create();
        }
        if (!mActivity.isFinishing())
            mLoadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void closeProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView iconClock;
        public TextView time;
        public TextView person;
        public TextView internal;
        public TextView productName;
        public Button receiveBtn;
        public SmoothCheckBox taskSelect;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setTestTasks.
        return this.mTasks != null ? mTasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The preferences are read on every bind; timeDiff defaults to 0 when the server offset
        // was never saved.
        mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
        //服务器时间偏移量
        long timeDiff = mShared.getLong("timeDiff", 0);
        //根据偏移量得到服务器当前时间的秒数
        long currentTime = System.currentTimeMillis() / 1000 + timeDiff;
        // With a local clock of 1000 s and a timeDiff of 30, currentTime is 1030.
        Log.d(TAG, "Get timeDiff: " + timeDiff);
        Log.d(TAG, "Get currtime: " + currentTime);
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder kept
        // in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mActivity, R.layout.guild_task_unreceive_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.test_task_title);
            holder.time = (TextView) convertView.findViewById(R.id.dis_task_time);
            holder.person = (TextView) convertView.findViewById(R.id.dis_task_person);
            holder.internal = (TextView) convertView.findViewById(R.id.dis_task_int);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);
            holder.icon = (ImageView) convertView.findViewById(R.id.test_receive_icon);
            holder.receiveBtn = (Button) convertView.findViewById(R.id.dis_receive_btn);
            holder.taskSelect = (SmoothCheckBox) convertView.findViewById(R.id.task_select);
            holder.productName = (TextView) convertView.findViewById(R.id.dis_product_name);

            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TestTask task = (TestTask) getItem(position);
        Log.d(TAG, "task info:" + task.toString());
        holder.productName.setText(task.getProductName());
        holder.title.setText(task.getName());

        holder.time.setText(task.getLeftTimeDisplay());

        Log.d(TAG, "task info:" + task.toString());
        task.updateTaskStatus();
        //已领取该任务的公会个数
        holder.person.setText(task.getGuildTaskDrawCnt() + "个公会领取");
        holder.internal.setText(String.valueOf(task.getIntegral()));
        // The button is reset to its enabled green state on every bind, because a recycled row may
        // come from another task.
        holder.receiveBtn.setText("领取");
        holder.receiveBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
        holder.receiveBtn.setBackgroundResource(R.drawable.green_bt_states);
        holder.receiveBtn.setEnabled(true);
        // holder is assigned in both branches, so this final copy is what the click listener can
        // capture.
        final ViewHolder finalHolder = holder;
        holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SyncTaskReceive(task, finalHolder).execute();
            }
        });
        // Only identity 1 with isDrawed 0 shows the button; identity 1 with isDrawed 1 hides it,
        // and any other identity hides it either way.
        if (mUser.getGuild().getIdentity() == 1) {
            if (task.getIsDrawed() == 0) {
                holder.receiveBtn.setVisibility(View.VISIBLE);
            } else
                holder.receiveBtn.setVisibility(View.GONE);
        } else {
            if (task.getIsDrawed() == 0) {
                holder.receiveBtn.setVisibility(View.GONE);
            } else
                holder.receiveBtn.setVisibility(View.GONE);
        }
        // The box is hidden but still bound, so isSelected is read for every row and is written
        // only if the box is changed in code.
        holder.taskSelect.setVisibility(View.GONE);
        // Clearing the listener first stops the setChecked calls below from firing the previous
        // task's listener and writing under that task's id.
        holder.taskSelect.setOnCheckedChangeListener(null);
        if (holder.taskSelect.isChecked()) {
            holder.taskSelect.setChecked(true);
        } else {
            holder.taskSelect.setChecked(false);
        }
        // A task id with no entry in the map is drawn unchecked.
        if (isSelected.get(task.getId()) != null)
            holder.taskSelect.setChecked(isSelected.get(task.getId()));
        else
            holder.taskSelect.setChecked(false);
        holder.taskSelect.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean isChecked) {
                isSelected.put(task.getId(), isChecked);
            }
        });

        // The options are rebuilt on every bind. The loading drawable serves as the placeholder
        // while loading, for an empty URI and on failure; RGB_565 uses 2 bytes per pixel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading);
        builder.showImageForEmptyUri(R.drawable.loading);
        builder.showImageOnFail(R.drawable.loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        builder.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型
        options = builder.build();

        ImageLoader.getInstance().displayImage(task.getTaskIcon(), holder.icon, options);
        return convertView;

    }

    public DisplayImageOptions options;

    /**
     * Claims one task for the guild. The request runs on a background thread, and the dialogs and
     * list updates run on the UI thread.
     */
    public class SyncTaskReceive extends AsyncTask<Void, Void, Boolean> {
        public TestTask task;
        public ViewHolder viewHolder;
        /**
         * Stays empty when the request fails before "msg" is read, so the failure dialog then
         * shows only its prefix.
         */
        public String receiveMsg = "";

        public SyncTaskReceive(TestTask task, ViewHolder holder) {
            this.task = task;
            this.viewHolder = holder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncTaskReceive start");
            boolean result = false;
            try {
                JSONObject jObj = GuildHttpRequest.drawGuildTaskFromServer(mUser,
                        task.getId());
                if (jObj != null)
                    Log.d(TAG, "receive result:" + jObj.toString());
                int resultCode = jObj.getInt("result");
                receiveMsg = jObj.getString("msg");
                Log.d(TAG, "SyncTaskReceive result:" + resultCode);
                result = resultCode == 0;
            } catch (Exception e) {
                Log.e(TAG, "SyncTaskReceive response is unknow", e);
            }
            if (result) {
                Log.d(TAG, "SyncTaskReceive success!");
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // These flags tell other screens to reload their task lists. apply writes them to
                // disk asynchronously.
                SharedPreferences.Editor editor = mShared.edit();
                editor.putBoolean("myTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.apply();

                // With isDrawed at 1, the rebind below takes the identity-1 branch in getView that
                // hides this row's button.
                task.setIsDrawed(1);
                notifyDataSetChanged();
                // The updated user is saved so the claimed task stays with the user after the
                // screen is closed.
                mUser.bindTask(task);
                UserUtil.setUser(mActivity, mUser);

                Toast.makeText(mActivity, "公会任务领取成功!", Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("领取失败: " + receiveMsg.toString())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            // Runs after either branch, closing the dialog opened in onPreExecute.
            closeProgress();
        }
    }
}
