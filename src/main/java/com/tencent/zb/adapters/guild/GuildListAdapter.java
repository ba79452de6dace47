/*
 * Feeds a list of guilds into rows that show a rank medal or number, badge, name, member count and
 * level, and lets the user ask to join a guild. getView binds each row and, after a confirmation
 * dialog, starts a GuildJoin task that holds that row's holder. The task shows the shared progress
 * dialog and sends the join request off the main thread. It then either marks the row as joined
 * and posts GuildInfoEvent and GuildListEvent, or shows the server message. setGuilds supplies the
 * data and the join mode; together with the user reloaded on each bind, they decide whether a row
 * shows the join button, the joined icon or neither.
 */
package com.tencent.zb.adapters.guild;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.tencent.zb.event.GuildInfoEvent;
import com.tencent.zb.event.GuildListEvent;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GuildListAdapter extends BaseAdapter {

    public static final String TAG = "GuildListAdapter";
    /**
     * Rows in list order; null counts as empty through getCount, and indexes 0 to 2 get the medal
     * images.
     */
    public List<Guild> mGuilds;
    /**
     * Replaced by UserUtil.getUser on every getView, so a value from a constructor or setUser
     * lasts only until the next row binds; GuildJoin sends its request for whatever user this
     * holds then.
     */
    public TestUser mUser;
    public SharedPreferencesUtils userShare;

    public Activity mActivity;

    /**
     * Built lazily by the first showProgress and reused by every GuildJoin task of this adapter.
     */
    public ProgressDialog mLoadingDialog;

    /**
     * Join mode from setGuilds: with 1 the button is hidden and only guilds with non-zero isJoin
     * show the joined icon; any other value shows the button.
     */
    public int mIsJoin = 0;

    /**
     * Rebuilt with the same settings on each bind; only the latest build is kept.
     */
    public DisplayImageOptions options;

    /**
     * Holder of the row most recently bound, overwritten by each getView, which is why the click
     * handler captures its own copy.
     */
    public ViewHolder holder;

    /**
     * Kept on each row through setTag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView orderInt;
        public ImageView orderImage;
        public TextView guildName;
        public ImageView icon;
        public TextView memberCount;
        public TextView rank;
        public Button joinBtn;
        public ImageView joinStatus;
    }


    public GuildListAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public GuildListAdapter(Activity activity, TestUser user) {
        this.mActivity = activity;
        this.mUser = user;
    }

    /**
     * The show is skipped while the activity is finishing, so no window is put on an activity that
     * is going away.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }
        if(!mActivity.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so it does nothing if the show was skipped or
     * showProgress never ran.
     */
    public void closeProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem for a position.
        return mGuilds != null ? mGuilds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws for a null list or an out-of-range position; callers must stay below getCount.
        return mGuilds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // No recycled row: inflate one, apply the typeface once and keep its holder as the
            // view's tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.guild_list_item, null);
                TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);

                holder = new ViewHolder();
                holder.orderInt = (TextView)convertView.findViewById(R.id.order_int);
                holder.orderImage = (ImageView)convertView.findViewById(R.id.order_image);
                holder.guildName = (TextView)convertView.findViewById(R.id.guild_name);
                holder.icon = (ImageView)convertView.findViewById(R.id.guild_icon);
                holder.memberCount = (TextView)convertView.findViewById(R.id.member_count);
                holder.rank = (TextView)convertView.findViewById(R.id.rank);
                holder.joinBtn = (Button)convertView.findViewById(R.id.join_btn);
                holder.joinStatus = (ImageView)convertView.findViewById(R.id.guild_join_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Positions 0, 1 and 2 show medals top1 to top3, and others show position + 1 as text,
            // e.g. position 4 shows "5". Every branch sets both views' visibility because a
            // recycled row keeps its previous state.
            if(position == 0) {
                holder.orderInt.setVisibility(View.GONE);
                holder.orderImage.setVisibility(View.VISIBLE);
                holder.orderImage.setImageResource(R.drawable.top1);
            } else if(position == 1) {
                holder.orderInt.setVisibility(View.GONE);
                holder.orderImage.setVisibility(View.VISIBLE);
                holder.orderImage.setImageResource(R.drawable.top2);
            } else if(position == 2) {
                holder.orderInt.setVisibility(View.GONE);
                holder.orderImage.setVisibility(View.VISIBLE);
                holder.orderImage.setImageResource(R.drawable.top3);
            } else {
                holder.orderInt.setVisibility(View.VISIBLE);
                holder.orderImage.setVisibility(View.GONE);
                holder.orderInt.setText(String.valueOf(position + 1));
            }

            final Guild guild = (Guild) getItem(position);

            Log.d(TAG, "guild info:" + guild.toString());

            holder.guildName.setText(guild.getName());
            // Members over limit, e.g. 12 and 50 give "12/50".
            holder.memberCount.setText(String.valueOf(guild.getUserNum()) + "/" + String.valueOf(guild.getUserNumLimit()));
            holder.rank.setText("Lv" + String.valueOf(guild.getRank()));

            // Reset to the green, enabled join look on every bind, since a recycled row may still
            // carry the joined look that GuildJoin set for another guild.
            holder.joinBtn.setText("加入");
            holder.joinBtn.setTextColor(mActivity.getResources().getColor(R.color.white));
            holder.joinBtn.setBackgroundResource(R.drawable.green_bt_states);
            holder.joinBtn.setEnabled(true);
            // Final copy of the shared holder field, so the click and the task update this row
            // even after later binds overwrite holder.
            final ViewHolder rowHolder = holder;
            holder.joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "guild info: " + guild.toString());
                    if(!mActivity.isFinishing()) {
                        // Only the positive button starts GuildJoin; the negative one just closes
                        // the dialog.
                        new AlertDialog.Builder(mActivity)
                                .setTitle("加入公会")
                                .setMessage("确定加入公会【" + guild.getName() + "】吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        new GuildJoin(guild, rowHolder).execute();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show();
                    }

                }
            });

            // Reloads the current user on each bind, so the check below reflects a guild joined
            // since the adapter was built.
            mUser = UserUtil.getUser(mActivity);

            Log.d(TAG, "user info: " + mUser.toString());
            Guild g = mUser.getGuild();

            if(g != null && ((g.getIdentity() == 1 && g.getState() == 0) || (g.getIdentity() == 2 && g.getState() == 0))) {
                // user already holds identity 1 or 2 in an active guild: hide join controls
                holder.joinBtn.setVisibility(View.GONE);
                holder.joinStatus.setVisibility(View.GONE);
            } else {
                if(mIsJoin == 1) {
                    if(guild.getIsJoin() != 0) {
                        holder.joinBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
                        holder.joinBtn.setBackgroundResource(R.drawable.white_bt_states);
                        holder.joinBtn.setEnabled(false);
                        holder.joinBtn.setVisibility(View.GONE);
                        holder.joinStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.joinBtn.setVisibility(View.GONE);
                        holder.joinStatus.setVisibility(View.GONE);
                    }
                } else {
                    holder.joinBtn.setVisibility(View.VISIBLE);
                    holder.joinStatus.setVisibility(View.GONE);
                }
            }

            // build display options and load the guild badge
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.loading);
            builder.showImageForEmptyUri(R.drawable.loading);
            builder.showImageOnFail(R.drawable.loading);

            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
            // An empty or failing badge URL shows the loading drawable; RGB_565 uses 2 bytes per
            // pixel instead of 4 for ARGB_8888.
            ImageLoader.getInstance().displayImage(guild.getBadge(), holder.icon, options);
        } catch (Exception e) {
            // A failure while binding is only logged, and the row is returned with whatever was
            // bound before the error.
            Log.e(TAG, "getView of guildListAdapter error: " + e.toString());
        }
        return convertView;
    }


    /**
     * Replaces the data and join mode that later binds read; it does not itself ask the list to
     * redraw.
     */
    public void setGuilds(List<Guild> mGuilds, int isJoin) {
        this.mGuilds = mGuilds;
        this.mIsJoin = isJoin;
    }

    public void setUser(TestUser user) {
        this.mUser = user;
    }

    /**
     * Clears the memory cache of the ImageLoader singleton, so every image it holds is dropped,
     * not only these badges; the disk cache stays.
     */
    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public class GuildJoin extends AsyncTask<Void, Void, Boolean> {

        public ViewHolder viewHolder;
        /**
         * Stays empty if the request fails before the message is read, and the failure dialog then
         * shows no reason.
         */
        public String joinMsg = "";
        public Guild guild;

        public GuildJoin(Guild guild, ViewHolder holder) {
            this.guild = guild;
            this.viewHolder = holder;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean ret = false;
            Log.d(TAG, "GuildJoin start");
            try{
                JSONObject resp = GuildHttpRequest.guildJoinFromRemote(mUser, guild.getId());
                if(resp!=null){
                    Log.d(TAG,"signup result:"+resp.toString());
                }
                int result = resp.getInt("result");
                joinMsg = resp.getString("msg");

                Log.d(TAG, "GuildJoin result:" + result);

                if(result == 0){
                    ret = true;
                }else{
                    ret = false;
                }
            }catch (Exception e){
                Log.e(TAG, "GuildJoin response is unknow", e);
                ret = false;
            }
            return ret;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success, listeners get GuildInfoEvent and then GuildListEvent, and the row
            // switches to the joined look: button hidden, status icon shown.
            if (result) {
                EventBus.getDefault().post(new GuildInfoEvent());
                //refresh list.
                EventBus.getDefault().post(new GuildListEvent());
                viewHolder.joinBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
                viewHolder.joinBtn.setBackgroundResource(R.drawable.white_bt_states);
                viewHolder.joinBtn.setEnabled(false);
                viewHolder.joinBtn.setVisibility(View.GONE);
                viewHolder.joinStatus.setVisibility(View.VISIBLE);

                Toast.makeText(mActivity, "申请加入公会成功！", Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(mActivity)
                        .setTitle("加入公会")
                        .setMessage("加入公会失败: " + joinMsg.toString())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

            }
            // Runs after both outcomes, so the progress dialog opened in onPreExecute is closed.
            closeProgress();
        }
    }
}
