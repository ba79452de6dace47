/*
 * Fills the rows of a guild task list and lets a guild member receive a task from the server.
 * getView adds the "timeDiff" offset stored in the "zb" preferences to the device time. It uses
 * that time to mark each task as expired, long-term or timed, and it binds the receive button to a
 * new SyncTaskReceive. SyncTaskReceive shows the adapter's progress dialog, then sends the draw
 * request off the main thread. On success it sets refresh flags in the shared preferences, marks
 * the task drawn, redraws the list and stores the user in TestApplication; on failure it shows the
 * server message in a dialog. mShared is only assigned inside getView, so a receive can start only
 * after a row has been built, which always holds because the button lives in a row.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import org.json.JSONObject;

import java.util.List;

public class GuildUnReceiveTaskAdapter extends BaseAdapter {
    private static final String TAG = "UnReceiveTaskAdapter";
    
    /**
     * Raw list whose items getView casts to TestTask; null counts as an empty list because
     * getCount returns 0.
     */
    private List mTasks;
    /**
     * Its guild identity decides whether the receive button shows, it goes with the draw request,
     * and it is given the task once the task is received.
     */
    TestUser mUser;
    /**
     * Assigned on every getView call and read later by SyncTaskReceive.onPostExecute to write the
     * refresh flags.
     */
    SharedPreferences mShared;
    private DisplayImageOptions options;
    Activity mActivity;
    private ProgressDialog mLoadingDialog;
    
    public GuildUnReceiveTaskAdapter(Activity context, TestUser user) {
        mActivity = context;
        mUser = user;
    }
    
    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show on
     * the next redraw.
     */
    public void setTestTasks(List list) {
        mTasks = list;
    }

    
    @Override
    public int getCount() {
        return mTasks!=null ? mTasks.size():0;
    }

    @Override
    public Object getItem(int arg0) {
        return mTasks.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        mShared = mActivity.getSharedPreferences("zb", android.content.Context.MODE_PRIVATE);
        long timeDiff= mShared.getLong("timeDiff", 0);
        // Server-adjusted time in seconds: device seconds plus the stored offset. For example, a
        // device time of 1,000,000 s and a timeDiff of 30 give 1,000,030, which is then compared
        // directly with the task's end time.
        long currtime= System.currentTimeMillis() / 1000 + timeDiff;
        Log.d(TAG, "Get timeDiff: " + timeDiff);
        Log.d(TAG, "Get currtime: " + currtime);
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView=View.inflate(mActivity, R.layout.task_list_guild_item, null);
            
            holder.title = (TextView)convertView.findViewById(R.id.task_list_item_task_title);
            holder.time = (TextView)convertView.findViewById(R.id.task_list_item_task_left_time);
            holder.person = (TextView)convertView.findViewById(R.id.task_list_item_task_people_count);
            holder.internal = (TextView)convertView.findViewById(R.id.task_list_item_task_integral);
            
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
            
            holder.icon = (ImageView)convertView.findViewById(R.id.task_list_item_task_img);
            holder.receiveBtn = (Button)convertView.findViewById(R.id.task_list_item_task_cancel_icon);
            holder.iconClock = (ImageView)convertView.findViewById(R.id.task_list_item_watch_icon);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup)convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();	
        }     
        // Every field below is set on each bind, because a recycled row still shows the values of
        // the task it displayed before.
        final TestTask item = (TestTask)getItem(arg0);
        Log.d(TAG, "task info:" + item.toString());
        // an end time of -1 means the task never expires
        if (item.getEndTime() < currtime && item.getEndTime() != -1) {
            // With currtime 1,000,030, an end time of 999,000 counts as expired, so the title gets
            // a suffix, the time is blanked and the status becomes 2; an end time of -1 never
            // takes this branch.
            holder.title.setText(item.getName() + "（已过期）");
            holder.time.setText("");
            item.setStatus(2);
        } else {
            // The long-term check comes before the countdown, so long-term tasks show fixed text
            // and keep their current status.
            if (TaskUtil.isLongTerm(item)) {
                holder.time.setText("长期任务");
                holder.title.setText(item.getName());
            } else {
                // TestTask formats the remaining time from the same offset, and the status is
                // reset to 0 for live timed tasks.
                holder.time.setText(item.getLeftTimeDisplay(timeDiff));
                holder.title.setText(item.getName());
                item.setStatus(0);
            }
        }
        holder.person.setText(item.getGuildTaskDrawCnt() + "个公会领取");
        holder.internal.setText(String.valueOf(item.getIntegral()));
        // The button's text, color, background and enabled state are restored on every bind, so
        // state left on a recycled row does not carry over.
        holder.receiveBtn.setText("领取");
        holder.receiveBtn.setTextColor(mActivity.getResources().getColor(R.color.tab_normal));
        holder.receiveBtn.setBackgroundResource(R.drawable.plus_icon);
        holder.receiveBtn.setEnabled(true);
        // The listener captures this binding's final item and holder; binding a recycled row
        // replaces it, so a click always acts on the task the row currently shows.
        holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new SyncTaskReceive(GuildUnReceiveTaskAdapter.this, item, holder).execute();
            }
        });
        
        // only guild identity 1 may receive tasks that are not drawn yet
        if(mUser.getGuild().getIdentity() == 1){
            if(item.getIsDrawed() == 0){
                holder.receiveBtn.setVisibility(Button.VISIBLE);
            }else{
                holder.receiveBtn.setVisibility(Button.GONE);
            }
        }else{
            if(item.getIsDrawed() == 1){
                holder.receiveBtn.setVisibility(Button.GONE);
            }else{
                holder.receiveBtn.setVisibility(Button.GONE);
            }
        }
        
        // Rebuilt on each bind: the same default icon covers loading, an empty URI and a failed
        // load, with memory and disk caching, and RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.task_default_icon) // resource or drawable
                .showImageForEmptyUri(R.drawable.task_default_icon) // resource or drawable
                .showImageOnFail(R.drawable.task_default_icon) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        ImageLoader.getInstance().displayImage(item.getTaskIcon(), holder.icon, options);

        return convertView;
    }
    
    final class ViewHolder{
        public TextView title;
        public TextView time;
        public TextView person;
        public TextView internal;
        public ImageView icon;
        public ImageView iconClock;
        public Button receiveBtn;
    }
    
    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread; that is why the dialog and list updates are kept out of doInBackground.
     */
    class SyncTaskReceive extends AsyncTask<Void, Void, Boolean> {
        private final GuildUnReceiveTaskAdapter adapter;
        /**
         * Starts empty and is filled from the response's "msg" before the result check, so the
         * failure dialog can show the server's reason.
         */
        String receiveMsg = "";
        TestTask task;
        ViewHolder viewHolder;
        
        public SyncTaskReceive(GuildUnReceiveTaskAdapter adapter, TestTask task, ViewHolder holder) {
            super();
            this.adapter = adapter;
            this.task = task;
            this.viewHolder = holder;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncTaskReceive start");
            JSONObject jsonObject = null;
            int result;
            try {
                // A null response, or one missing "result" or "msg", throws inside the try block,
                // and the catch turns that into false, just as a network error does.
                jsonObject = GuildHttpRequest.drawGuildTaskFromServer(adapter.mUser, task.getId());
                
                if (jsonObject != null) {
                    Log.d(TAG, "receive result:" + jsonObject.toString());
                }
                result = jsonObject.getInt("result");
                receiveMsg = jsonObject.getString("msg");
                
                Log.d(TAG, "SyncTaskReceive result:" + result);
                
                // Only a result of 0 counts as success; any other value returns false and leaves
                // receiveMsg for the dialog.
                if (result != 0) {
                    return false;
                }
                
                Log.d(TAG, "SyncTaskReceive success!");
            } catch (Exception e) {
                Log.e(TAG, "SyncTaskReceive response is unknow", e);
                return false;
            }
            return true;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adapter.showProgress();
        }
        
        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (status) {
                // Sets two flags so that other screens reading these keys know to reload; apply
                // writes them asynchronously.
                SharedPreferences.Editor editor = adapter.mShared.edit();
                editor.putBoolean("myTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.apply();
                // The task is marked drawn before the redraw, so getView then hides the receive
                // button because isDrawed is no longer 0.
                task.setIsDrawed(1);
                adapter.notifyDataSetChanged();
                adapter.mUser.bindTask(task);
                if (adapter.mUser != null) {
                    ((TestApplication) adapter.mActivity.getApplication()).setUser(adapter.mUser);
                }
                Toast.makeText(adapter.mActivity,  "公会任务领取成功!", Toast.LENGTH_LONG).show();
            } else  {
                //receive failed, show error message
                new AlertDialog.Builder(adapter.mActivity)
                    .setTitle( "提示" )
                    .setMessage("领取失败: " + receiveMsg.toString())
                    .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            }
            // Passing true makes closeProgress dismiss the dialog after both success and failure.
            adapter.closeProgress(true);
        }
    }
    
    
    /**
     * Empties the shared ImageLoader singleton's memory cache for every user of it; the disk cache
     * is left as it is.
     */
    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }
    
    /**
     * The dialog is created on first use and the same instance is shown on later calls.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }
        mLoadingDialog.show();
    }
    
    /**
     * The dialog is only hidden, and kept for reuse, when isOk is false and it is showing; in
     * every other case it is dismissed.
     */
    public void closeProgress(boolean isOk) {
        if (mLoadingDialog != null) {
            if (!isOk && mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            } else {
                mLoadingDialog.dismiss();
            }
        }
    }
    
    
    
}
