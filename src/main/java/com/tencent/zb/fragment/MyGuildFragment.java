/*
 * Shows the guild menu for the stored user, with badge counts, and sends each entry to its screen.
 * onDoCreateView loads the user from the "zb" preferences, binds the layouts and click handler,
 * applies menuShow, registers GuildMenuBroadcastReceiver for mAction, creates the badges and
 * starts GetGuildRedPointCnt; onResume starts that fetch again. The package-private fields (mUser,
 * mActivity, the counters, four badges and mGuildTaskCaseList) are shared with the helper tasks
 * and the receiver in this package, which read and write them directly. Pull-to-refresh only
 * broadcasts GuildFragment's action and ends the refresh at once.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.zb.R;
import com.tencent.zb.activity.guild.GuildCreateJoinFlowActivity;
import com.tencent.zb.activity.guild.GuildMemberListActivity;
import com.tencent.zb.activity.guild.GuildReceivedTaskActivity;
import com.tencent.zb.activity.guild.GuildUnAuditMemberListActivity;
import com.tencent.zb.activity.guild.GuildUnReceiveTaskActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.MessageHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGuildFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Action the menu receiver is registered for; a broadcast with it makes the receiver reload
     * the user and redraw the menu.
     */
    public static String mAction = "com.tencent.zb.guildmenubroadcast.action";
    private static final String TAG = "MyGuildFragment";
    Activity mActivity;
    SharedPreferencesUtils userShare;
    TestUser mUser;

    private LinearLayout mGuildJoinedLayout;
    private LinearLayout mGuildCreateJoinFlowLayout;
    private LinearLayout mGuildWeekMonthRankLayout;

    private LinearLayout mUnReceiveTaskLayout;
    private LinearLayout mReceiveTaskLayout;
    private LinearLayout mExpiredTaskLayout;
    private LinearLayout mUnAuditMemberLayout;
    private LinearLayout mAllMemnerLayout;
    private LinearLayout mUnhandledFeedbackLayout;
    private LinearLayout mHandledFeedbackLayout;

    private View mUnAuditMemberDivision;

    BadgeView badgeUnreceiveTask;
    private BadgeView badgeReceiveTask;
    private BadgeView badgeExpiredTask;
    BadgeView badgeGuildJoinAudit;
    private BadgeView badgeGuildMember;
    BadgeView badgeFeedbackUnhandled;
    BadgeView badgeFeedbackHandled;

    /**
     * Written by GetGuildRedPointCnt in the background and read in its onPostExecute to label and
     * show the badges; all start at 0 until the first successful reply.
     */
    int totalRedPointcnt = 0;
    int unProcessCnt = 0;
    int processedCnt = 0;
    int unDrawedCnt = 0;
    int unAuditMemCnt = 0;
    /**
     * Raw list filled with GuildTaskCase objects by GetDrawedTaskCases and handed to the feedback
     * screen as an extra.
     */
    ArrayList mGuildTaskCaseList;

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private GuildMenuBroadcastReceiver mGuildMenuBroadcastReceiver;

    private ProgressDialog mLoadingDialog;

    /**
     * Sets visibility from the user's guild identity and state; mUser, its guild and the layouts
     * must all be non-null, since they are dereferenced without checks.
     */
    final void menuShow() {
        Log.d(TAG, "user info: " + mUser.toString());
        // The joined block is visible only for identity 1 or 2 together with state 1; identity 1
        // with any other state hides it.
        if ((mUser.getGuild().getIdentity() == 2 && mUser.getGuild().getState() == 1) ||
                (mUser.getGuild().getIdentity() == 1 && mUser.getGuild().getState() == 1)) {
            mGuildJoinedLayout.setVisibility(View.VISIBLE);
        } else {
            mGuildJoinedLayout.setVisibility(View.GONE);
        }

        // Identities 2 and 1 differ only in the pending-member entry and its divider, identity 0
        // hides every entry, and any other identity leaves visibility as it was.
        if (mUser.getGuild().getIdentity() == 2) {
            // show guild member button
            mUnReceiveTaskLayout.setVisibility(View.VISIBLE);
            mReceiveTaskLayout.setVisibility(View.VISIBLE);
            mUnAuditMemberLayout.setVisibility(View.GONE);
            mUnAuditMemberDivision.setVisibility(View.GONE);
            mAllMemnerLayout.setVisibility(View.VISIBLE);
            mUnhandledFeedbackLayout.setVisibility(View.VISIBLE);
            mHandledFeedbackLayout.setVisibility(View.VISIBLE);
        } else if (mUser.getGuild().getIdentity() == 1) {
            // show guild admin button
            mUnReceiveTaskLayout.setVisibility(View.VISIBLE);
            mReceiveTaskLayout.setVisibility(View.VISIBLE);
            mUnAuditMemberLayout.setVisibility(View.VISIBLE);
            mUnAuditMemberDivision.setVisibility(View.VISIBLE);
            mAllMemnerLayout.setVisibility(View.VISIBLE);
            mUnhandledFeedbackLayout.setVisibility(View.VISIBLE);
            mHandledFeedbackLayout.setVisibility(View.VISIBLE);
        } else if (mUser.getGuild().getIdentity() == 0) {
            // hide all guild menu buttons
            mUnReceiveTaskLayout.setVisibility(View.GONE);
            mReceiveTaskLayout.setVisibility(View.GONE);
            mUnAuditMemberLayout.setVisibility(View.GONE);
            mUnAuditMemberDivision.setVisibility(View.GONE);
            mAllMemnerLayout.setVisibility(View.GONE);
            mUnhandledFeedbackLayout.setVisibility(View.GONE);
            mHandledFeedbackLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Makes the network call on the calling thread, which is why SetRedPointReadedTask calls it
     * from its worker. It returns true whenever a non-null reply has a result key, whatever that
     * value is; only a null reply or a JSONException gives false.
     */
    final boolean setMyMessageReadedFromRemote(int kind) {
        boolean ret = false;
        try {
            JSONObject jsonRetureCode = MessageHttpRequest.setMyMessageReaded(mUser, kind);
            if (jsonRetureCode != null) {
                int result = jsonRetureCode.getInt("result");
                Log.i(TAG, "setMyMessageReadedFromRemote result: " + result);
                if (result == 0) {
                    Log.i(TAG, "setMyMessageReadedFromRemote success.");
                }
                ret = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "setMyMessageReadedFromRemote content is unknow", e);
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Empty bundle that the direct-launch entries attach; only the expired entry puts a value
        // into it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_unreceivetask:
                Intent intent_unrevicetask = new Intent(mActivity, GuildUnReceiveTaskActivity.class);
                intent_unrevicetask.putExtras(bundle);
                startActivity(intent_unrevicetask);
                break;

            // The received and expired entries open the same screen and differ only in the
            // isExpired extra: 0 here and 1 below.
            case R.id.ll_receivedtask:
                Intent intent_task = new Intent(mActivity, GuildReceivedTaskActivity.class);
                intent_task.putExtras(bundle);
                Bundle b = new Bundle();
                b.putInt("isExpired", 0); //  not expired task
                intent_task.putExtras(b);
                startActivity(intent_task);
                break;

            case R.id.ll_expiredtask:
                Intent intent_expired = new Intent(mActivity, GuildReceivedTaskActivity.class);
                intent_expired.putExtras(bundle);
                bundle.putInt("isExpired", 0x01);   // expired task
                intent_expired.putExtras(bundle);
                startActivity(intent_expired);
                break;


            // Both feedback entries fetch the drawn task cases first; the feedback screen opens
            // only after that fetch succeeds, from GetDrawedTaskCases.onPostExecute.
            case R.id.ll_unhandledfeedback:
                // get drawed task cases
                new GetDrawedTaskCases(this, 0).execute();
                break;

            // Besides passing handled as 1 to the feedback screen, this entry starts a separate
            // task that marks kind 3 messages as read on the server.
            case R.id.ll_handledfeedback:
                // get drawed task cases
                new GetDrawedTaskCases(this, 1).execute();
                // set my messages read
                new SetRedPointReadedTask(this, 3).execute();
                break;

            case R.id.ll_guildjoinflow:
                Intent intent_join = new Intent(mActivity, GuildCreateJoinFlowActivity.class);
                intent_join.putExtras(bundle);
                startActivity(intent_join);
                break;

            case R.id.ll_guildmember:
                Intent intent_member = new Intent(mActivity, GuildMemberListActivity.class);
                intent_member.putExtras(bundle);
                startActivity(intent_member);
                break;

            case R.id.ll_unauditguildmember:
                Intent intent_unaudit = new Intent(mActivity, GuildUnAuditMemberListActivity.class);
                intent_unaudit.putExtras(bundle);
                startActivity(intent_unaudit);
                break;

            // Opens the guild weekly/monthly ranking page in the in-app web screen, passing the
            // title, the page address and the serialized user.
            case R.id.ll_guildweekmonthrank:
                Intent intent_rank = new Intent(mActivity, SafeWebActivity.class);
                Bundle gold = new Bundle();
                gold.putString("title", "公会周/月排行");
                gold.putString("url", "https://tasks.example/index.php/appWebGuildRank/0");
                gold.putSerializable("user", mUser);
                intent_rank.putExtras(gold);
                startActivity(intent_rank);
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "on destroy");
        super.onDestroy();

        // Wrapped because unregisterReceiver throws if the receiver was never registered, for
        // example when the view was never created.
        try {
            mActivity.unregisterReceiver(mGuildMenuBroadcastReceiver);
        } catch (Exception ex) {
            Log.d(TAG, "onDestroy exception:" + ex.toString());
        }
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");
        View v = inflater.inflate(R.layout.fragment_my_guild, container, false);
        mActivity = getActivity();
        userShare = new SharedPreferencesUtils(mActivity, "zb");
        // Must run before menuShow, which dereferences mUser and its guild.
        mUser = (TestUser) userShare.getObject("mUser", null);

        // Layouts are bound before the click wiring and menuShow, which both use them.
        mUnReceiveTaskLayout = (LinearLayout) v.findViewById(R.id.ll_unreceivetask);
        mReceiveTaskLayout = (LinearLayout) v.findViewById(R.id.ll_receivedtask);
        mExpiredTaskLayout = (LinearLayout) v.findViewById(R.id.ll_expiredtask);
        mUnAuditMemberLayout = (LinearLayout) v.findViewById(R.id.ll_unauditguildmember);
        mUnAuditMemberDivision = (View) v.findViewById(R.id.view_unauditguildmember);
        mAllMemnerLayout = (LinearLayout) v.findViewById(R.id.ll_guildmember);
        mUnhandledFeedbackLayout = (LinearLayout) v.findViewById(R.id.ll_unhandledfeedback);
        mHandledFeedbackLayout = (LinearLayout) v.findViewById(R.id.ll_handledfeedback);
        mGuildJoinedLayout = (LinearLayout) v.findViewById(R.id.ll_guild_joined);
        mGuildCreateJoinFlowLayout = (LinearLayout) v.findViewById(R.id.ll_guildjoinflow);
        mGuildWeekMonthRankLayout = (LinearLayout) v.findViewById(R.id.ll_guildweekmonthrank);
        mPullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.PullToRefreshScrollView);

        mUnReceiveTaskLayout.setOnClickListener(this);
        mReceiveTaskLayout.setOnClickListener(this);
        mExpiredTaskLayout.setOnClickListener(this);
        mUnAuditMemberLayout.setOnClickListener(this);
        mAllMemnerLayout.setOnClickListener(this);
        mUnhandledFeedbackLayout.setOnClickListener(this);
        mHandledFeedbackLayout.setOnClickListener(this);
        mGuildCreateJoinFlowLayout.setOnClickListener(this);
        mGuildWeekMonthRankLayout.setOnClickListener(this);
        menuShow();

        // Registered on the activity, so it stays active until onDestroy unregisters it.
        mGuildMenuBroadcastReceiver = new GuildMenuBroadcastReceiver(this);
        IntentFilter filter_dg = new IntentFilter(mAction);
        mActivity.registerReceiver(mGuildMenuBroadcastReceiver, filter_dg);

        // Detaches v if it already has a parent, so it can be returned and attached again.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }

        // Badges must exist before GetGuildRedPointCnt is started below, because its onPostExecute
        // sets their text and visibility.
        badgeUnreceiveTask = new BadgeView(mActivity, v.findViewById(R.id.btn_unreceivetask));
        badgeUnreceiveTask.setTextSize(8);

        badgeReceiveTask = new BadgeView(mActivity, v.findViewById(R.id.btn_receivedtask));
        badgeReceiveTask.setTextSize(8);

        badgeExpiredTask = new BadgeView(mActivity, v.findViewById(R.id.btn_expiredtask));
        badgeExpiredTask.setTextSize(8);

        badgeGuildJoinAudit = new BadgeView(mActivity, v.findViewById(R.id.btn_unauditguildmember));
        badgeGuildJoinAudit.setTextSize(8);

        badgeGuildMember = new BadgeView(mActivity, v.findViewById(R.id.btn_guildmember));
        badgeGuildMember.setTextSize(8);

        badgeFeedbackUnhandled = new BadgeView(mActivity, v.findViewById(R.id.btn_unhandledfeedback));
        badgeFeedbackUnhandled.setTextSize(8);

        badgeFeedbackHandled = new BadgeView(mActivity, v.findViewById(R.id.btn_handledfeedback));
        badgeFeedbackHandled.setTextSize(8);

        // Only pull-down is enabled, so onPullUpToRefresh is not reached through this mode.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullToRefreshScrollView.setOnRefreshListener(this);

        new GetGuildRedPointCnt(this).execute();
        return v;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        Intent guild = new Intent();
        guild.setAction(GuildFragment.mAction);
        mActivity.sendBroadcast(guild);

        mPullToRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        Intent guild = new Intent();
        guild.setAction(GuildFragment.mAction);
        mActivity.sendBroadcast(guild);

        mPullToRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        //check network
        DeviceUtil.checkNetwork(mActivity);

        // Counts are fetched again on each resume, so the badges pick up changes after the user
        // returns from a launched screen.
        new GetGuildRedPointCnt(this).execute();

    }

    /**
     * Creates the dialog once, on first use, and reuses it on later calls.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        }
        mLoadingDialog.show();
    }

    /**
     * With allPass true the dialog is dismissed; with false it is dismissed only when it is not
     * showing, and merely hidden when it is showing.
     */
    public void closeProgress(boolean allPass) {

        if (mLoadingDialog != null) {
            if (allPass || !mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            } else {
                mLoadingDialog.hide();
            }
        }
    }
}
