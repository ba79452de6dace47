/*
 * Lists guild members in rows showing a rank medal or number, avatar, experience, level names,
 * case and report counts, contribution, latest activity and join age. getView binds each row and
 * wires its kick button to a SyncKickoutGuild task that carries the member and that row's holder.
 * The task shows the shared progress dialog and calls the remote kickout off the main thread with
 * mUser. It then either sets two refresh flags through mShared and turns the button into a
 * disabled grey one, or shows the server message in a dialog. setMembers supplies the rows; until
 * it is called, getCount is 0.
 */
package com.tencent.zb.adapters.guild;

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

import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildMember;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class GuildMemberAdapter extends BaseAdapter {

    public static final String TAG = "GuildMemberAdapter";

    /**
     * Rows in list order; null counts as empty through getCount.
     */
    public List<GuildMember> mMembers;

    public Activity mActivity;

    public ProgressDialog mLoadingDialog;

    /**
     * The acting user: each member's uin is compared with its uin, and it is sent with every
     * kickout request. Its guild must be non-null when rows bind.
     */
    public TestUser mUser;

    public DisplayImageOptions options;

    /**
     * Read only when a kickout succeeds, to write the refresh flags.
     */
    public SharedPreferences mShared;

    public GuildMemberAdapter(Activity activity, TestUser user) {
        this.mActivity = activity;
        this.mUser = user;
    }

    /**
     * Builds one dialog lazily for all tasks and shows it only while the activity is not
     * finishing.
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
     * Dismisses only a dialog that is showing, so it does nothing when the show was skipped.
     */
    public void closeProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }



    @Override
    public int getCount() {
        // A null member list counts as empty, so getItem is never reached.
        return mMembers != null ? mMembers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when members are reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Filled either from a new row or from the tag of a recycled one.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(mActivity, R.layout.guild_member_item, null);

            holder.orderInt = (TextView)convertView.findViewById(R.id.order_int);
            holder.orderImage = (ImageView)convertView.findViewById(R.id.order_image);
            holder.memberName = (TextView)convertView.findViewById(R.id.member_nick);
            holder.memberAvatar = (ImageView)convertView.findViewById(R.id.member_avatar);
            holder.experience = (TextView)convertView.findViewById(R.id.experience);
            holder.rank = (TextView)convertView.findViewById(R.id.rank);
            holder.auditBtn = (Button)convertView.findViewById(R.id.audit_btn);
            holder.execCaseCnt = (TextView)convertView.findViewById(R.id.execcase_cnt);
            holder.reportCnt = (TextView)convertView.findViewById(R.id.report_cnt);
            holder.contributeDgree = (TextView)convertView.findViewById(R.id.contribute_dgree);
            holder.latestExecuteTime = (TextView)convertView.findViewById(R.id.latest_execute_time);
            holder.joinGuildDay = (TextView)convertView.findViewById(R.id.join_guild_day);
            holder.memberIdentity = (ImageView)convertView.findViewById(R.id.identity);

            // Typeface is applied once at inflation; recycled rows keep it.
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Positions 0 to 2 show medals top1 to top3, and others show position + 1 as text, e.g.
        // position 3 shows "4". Both views' visibility is set each time because rows are recycled.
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

        final GuildMember member = (GuildMember) getItem(position);

        Log.d(TAG, "member info:" + member.toString());

        holder.experience.setText(String.valueOf(member.getExperience()));
        holder.rank.setText(member.getBigRankName() + member.getSmallRankName());
        // Nick with the uin in brackets, e.g. nick "a" and uin "123" give "a(123)".
        holder.memberName.setText(member.getNick() + "(" + String.valueOf(member.getUin() + ")"));
        // Passed over executed, e.g. 8 passed of 10 gives "8/10"; the next line uses the same form
        // for valid over total reports.
        holder.execCaseCnt.setText(String.valueOf(member.getExecCasePassCnt() + "/" + member.getExecCaseCnt()));
        holder.reportCnt.setText(String.valueOf(member.getReportValidCnt() + "/" + member.getReportCnt()));
        holder.contributeDgree.setText(String.valueOf(member.getContributionDegree()) + "贡献值");
        holder.latestExecuteTime.setText(String.valueOf(member.getLatestExecReportTime()));
        // Join age in days, followed by the days-ago suffix.
        holder.joinGuildDay.setText(String.valueOf(member.getJoinGuildDay()) + "天前加入");

        holder.auditBtn.setText("踢出");
        // Final copy for the anonymous listener, which runs after getView has returned.
        final ViewHolder finalHolder = holder;
        holder.auditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the kickout at once with opinion 1 and an empty description; there is no
                // confirmation step.
                new SyncKickoutGuild(member, finalHolder, 1, "").execute();
            }
        });

        // equals is called on the member's uin and getIdentity on the user's guild, so a null
        // member uin or a user without a guild throws here.
        if(!member.getUin().equals(mUser.getUin()) && mUser.getGuild().getIdentity() == 1) {
            holder.auditBtn.setVisibility(View.VISIBLE);
        } else {
            //do not show audit btn in myself
            holder.auditBtn.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the icon's layout space, so the row's layout does not shift between
        // president and non-president rows.
        if(member.getIsPresident() == 1) {
            holder.memberIdentity.setVisibility(View.VISIBLE);
        } else {
            holder.memberIdentity.setVisibility(View.INVISIBLE);
        }

        // build display options and load the member avatar
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading);
        builder.showImageForEmptyUri(R.drawable.loading);
        builder.showImageOnFail(R.drawable.loading);

        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        // An empty or failing avatar URL falls back to the loading drawable; the bitmap is cached
        // in memory and on disk.
        ImageLoader.getInstance().displayImage(member.getAvatar(), holder.memberAvatar, options);

        holder.auditBtn.setVisibility(View.GONE);

        return convertView;
    }

    public final class ViewHolder {
        public TextView orderInt;
        public ImageView orderImage;
        public TextView memberName;
        public ImageView memberAvatar;
        public TextView experience;
        public ImageView experienceIcon;
        public TextView rank;
        public ImageView rankIcon;
        public Button auditBtn;
        public TextView execCaseCnt;
        public TextView reportCnt;
        public TextView contributeDgree;
        public TextView latestExecuteTime;
        public TextView joinGuildDay;
        public ImageView memberIdentity;
    }

    /**
     * Replaces the list that later binds read; it does not trigger a redraw itself.
     */
    public void setMembers(List<GuildMember> members) {
        this.mMembers = members;
    }

    /**
     * Clears the memory cache of the shared ImageLoader, which drops every image it holds.
     */
    public void clear() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Removes one member through the remote API and updates the row holder it was given.
     */
    public class SyncKickoutGuild extends AsyncTask<Void, Void, Boolean> {

        public GuildMember member;
        public ViewHolder viewHolder;
        /**
         * Server message for the failure dialog; it stays empty when the request fails before the
         * message is read.
         */
        public String signupMsg = "";
        public String opinionDesc = "";
        /**
         * Passed unchanged to kickoutMemberFromRemote; the kick button always passes 1.
         */
        public int opinion = 0;

        public SyncKickoutGuild(GuildMember memberInfo, ViewHolder holder, int opinionTmp, String opinionDescTmp) {
            this.member = memberInfo;
            this.viewHolder = holder;
            this.opinion = opinionTmp;
            this.opinionDesc = opinionDescTmp;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            boolean ret = false;
            Log.d(TAG, "SyncKickoutGuild start");
            try{
                JSONObject resp = GuildHttpRequest.kickoutMemberFromRemote(mUser, member.getUin(), opinion, opinionDesc);
                if(resp!=null){
                    Log.d(TAG,"synkickout result:"+resp.toString());
                }
                int result = resp.getInt("result");
                signupMsg = resp.getString("msg");
                Log.d(TAG, "SyncKickoutGuild result:" + result);

                if(result != 0){
                    ret = false;
                }else{
                    Log.d(TAG, "kickout member success.");
                    ret = true;
                }
            }catch (Exception e){
                Log.e(TAG, "synkickout response is unknow", e);
                ret = false;
            }
            return ret;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Sets both flags to true; apply() updates the preferences in memory at once and
                // writes them to disk in the background.
                SharedPreferences.Editor sharedUser = mShared.edit();
                sharedUser.putBoolean("myTaskNeedFresh", true);
                sharedUser.putBoolean("taskSearchNeedFresh", true);
                sharedUser.apply();

                // Turns the button into a disabled grey one showing the audited text.
                viewHolder.auditBtn.setText("已审核");
                viewHolder.auditBtn.setTextColor(mActivity.getResources().getColor(R.color.black_font));
                viewHolder.auditBtn.setBackgroundResource(R.drawable.white_bt_states);
                viewHolder.auditBtn.setEnabled(false);

                Log.d(TAG, "SyncAudit success");
            } else {
                // Shows the server message after the failure prefix; closeProgress below runs
                // after either outcome.
                new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("审核失败: " + signupMsg.toString())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

            }

            closeProgress();
        }
    }
}
