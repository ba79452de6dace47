/*
 * Shows the current user's guild members in a pull-to-refresh list, loads them page by page from
 * the server and opens a member detail screen on tap. Every load goes through onRefresh, which
 * starts a SyncTask. Its background step, getMemberListFromRemote, rebuilds or extends the shared
 * mMembers list and advances page, and onPostExecute then pushes mMembers into the adapter. A side
 * thread waits up to sixty seconds on each task and cancels it with a toast on timeout. Pausing
 * during a refresh cancels the task and sets a flag so that onResume restarts the load, and a
 * registered broadcast resets paging and reloads from the start.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.guild.GuildMemberAdapter;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildMember;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战队成员列表
 */
public class GuildMemberListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener
{

    public static final String TAG = "GuildMemberListActivity";
    public Activity mActivity;
    public TextView mGuildMemberRank; // 成员排行按钮
    public LinearLayout mGuildBack; //返回战队
    public TestUser mUser;
    public TextView mMembersNotice; //成员列表空提示
    public SyncTask mSyncTask; //拉取数据
    public PullToRefreshListView mPullRefreshListView; // 下拉刷新
    public GuildMemberAdapter mAdapter; //成员列表适配器
    /**
     * Set by getMemberListFromRemote before it appends rows; onPullUpToRefresh skips the request
     * while it is false.
     */
    public boolean hasMoreMember; //是否有更多成员
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public GetUnAuditGuildMemberBroadcastReceiver mGetUnAuditGuildMemberBroadcastReceiver; //同步成员数据
    /**
     * Intent action the receiver listens for; any broadcast with this action makes the screen
     * reload its members.
     */
    public static String mAction = "com.tencent.zb.unauditmemberlist.action"; //同步成员数据标志
    public Toast toast = null; // 公共toast
    /**
     * Next page to request on a pull-up. A pull-down always requests page 1, and the counter
     * advances only after a fetch with result 0 that still expected more rows.
     */
    public int page; //当前页码
    /**
     * Shared between the UI thread and the SyncTask worker thread; getMemberListFromRemote
     * replaces or appends to it, and updateAdapter hands it to the adapter.
     */
    public List<GuildMember> mMembers; //成员列表
    /**
     * Set when onPause cancels a running refresh, so that onResume knows to start a new one;
     * onResume clears it again.
     */
    private boolean mRefreshCancelled;
    /**
     * 获得当前窗口
     */
    public View getShowView()
    {
        return mPullRefreshListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        mActivity = this;
        setContentView(R.layout.guild_member);
        // This user and its guild are used for the rank page, the adapter and every member-list
        // request.
        mUser = UserUtil.getUser(mActivity);
        //返回战队按钮
        mGuildBack = (LinearLayout) findViewById(R.id.back_layout);
        mGuildBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d(TAG, "click back");
                onBackPressed();
            }
        });
        //成员排行按钮
        mGuildMemberRank = (TextView) findViewById(R.id.member_rank);
        mGuildMemberRank.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d(TAG, "click member list");
                Intent intent = new Intent(mActivity, SafeWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "成员周/月排行");
                // The rank page opens in the in-app web view, with the current guild id appended
                // as a query parameter.
                bundle.putString("url", "https://task.example/index.php/appWebGuildMemberRank?guildId=" + mUser.getGuild().getId() );
                bundle.putSerializable("user", mUser);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //成员列表提示
        mMembersNotice = (TextView) findViewById(R.id.members_notice);
        // pull to refresh listener
        page = 1;
        // Starting on page 1 and assuming more members exist lets the first pull-up make a request
        // before any reply has arrived.
        hasMoreMember = true;
        mMembers = new ArrayList<>();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new GuildMemberAdapter(mActivity, mUser);
        // Attaching the adapter also starts the first forced load, so fetching begins as soon as
        // the screen is created.
        setAndUpdateAdapter(mAdapter);

        // 接收广播
        mGetUnAuditGuildMemberBroadcastReceiver = new GetUnAuditGuildMemberBroadcastReceiver();
        IntentFilter mGetUnauditMemberIntentFilter = new IntentFilter(mAction);
        mActivity.registerReceiver(mGetUnAuditGuildMemberBroadcastReceiver, mGetUnauditMemberIntentFilter);
    }

    /**
     * 广播接收者，接收待审核成员变更消息
     *
     */
    public class GetUnAuditGuildMemberBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "receive broadcast, start to get my unaudit guild member from server.");
            // Resetting page and dropping the old list first means that a request made without the
            // header shown still asks for page 1 and appends to an empty list, not to stale rows.
            page = 1;
            mMembers = new ArrayList<>();
            onRefresh(mPullRefreshListView);
        }
    };



    @Override
    public void onDestroy()
    {
        Log.d(TAG, "on destroy");
        try
        {
            // Unregistering and the superclass call share one try block. Any exception is only
            // logged, and the adapter is cleared afterwards in either case.
            mActivity.unregisterReceiver(mGetUnAuditGuildMemberBroadcastReceiver);
            super.onDestroy();
        }
        catch (Exception e)
        {
            Log.d(TAG, "onDestroy exception:" + e.toString());
        }
        mAdapter.clear();
    }

    // onItemClick for user click listener.
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
    {
        // The refresh list puts a header row ahead of the members, so the ListView position is one
        // higher than the adapter index. A tap whose index falls outside the adapter ends in the
        // catch block and is only logged.
        position = position - 1;
        try
        {
            GuildMember guildMember = (GuildMember) mAdapter.getItem(position);
            Log.d(TAG, "onItemClick:" + guildMember.toString());

            Intent intent = new Intent(mActivity, GuildMemberInfoActivity.class);
            Bundle bundle = new Bundle();
            // Only the member's uin is passed on, under the key memberuin.
            bundle.putString("memberuin", guildMember.getUin());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e)
        {
            Log.d(TAG, "goto member detail error:" + e.toString());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Make sure we always reset back!
        if (mPullRefreshListView.isRefreshing())
        {
            mSyncTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        Log.d(TAG, "onPullDownToRefresh");
        onRefresh(refreshView);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        Log.d(TAG, "onPullUpToRefresh");
        // Once a fetch has found the local list already as long as the server count, further
        // pull-ups close the footer animation without making a request.
        if (hasMoreMember)
        {
            onRefresh(refreshView);
        }
        else
        {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    /**
     * Every load path ends here: pull-down, pull-up, forced reload and the broadcast. Whether the
     * task asks for page 1 or the next page is decided later from the header state, not by the
     * caller.
     */
    public void onRefresh(final PullToRefreshBase<ListView> refreshView)
    {
        mSyncTask = new SyncTask();
        mSyncTask.execute();
        // The local copy keeps the watchdog tied to this task even if a later refresh replaces
        // mSyncTask.
        final SyncTask syncTask = mSyncTask;
        // 超时处理
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Blocks this side thread, not the UI thread, for up to 60000 ms. Completion,
                    // failure or cancellation within that time just ends the thread silently.
                    syncTask.get(60000, TimeUnit.MILLISECONDS); // 异步获取数据
                }
                catch (InterruptedException e)
                {
                }
                catch (ExecutionException e)
                {
                }
                catch (CancellationException e)
                {
                }
                catch (TimeoutException e)
                {
                    // The toast and the list must be touched on the UI thread. The task is
                    // cancelled only if the list still shows refreshing, so a load that finished
                    // in the meantime is left alone.
                    mActivity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            showTextToast("网络超时,请检查网络设置后重试");
                            if (mPullRefreshListView.isRefreshing())
                            {
                                syncTask.cancel(true);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }
                    });
                }
            }
        }.start();

    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();
        DeviceUtil.checkNetwork(mActivity);
        // Rebinds the current mMembers on every resume, so the adapter reflects any change made
        // while the screen was hidden.
        updateAdapter();
        if (mRefreshCancelled)
        {
            mRefreshCancelled = false;
            // The refresh is forced, so the list enters its refreshing state before the reload is
            // requested.
            updateAdapterFromRemote(true);
        }
    }
    public class SyncTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        public void onPreExecute()
        {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            // Hides the empty-list notice while loading; onPostExecute decides whether to show it
            // again.
            mMembersNotice.setVisibility(View.GONE);
        }
        @Override
        public Boolean doInBackground(Void... params)
        {
            Log.d(TAG, "Sync get unaudit member list start");
            try
            {
                boolean getMemberDataSuccess = getMemberListFromRemote();
                // A task cancelled while the request was running returns false, even if the fetch
                // itself succeeded.
                if (isCancelled())
                {
                    Log.d(TAG, "refresh canceled!");
                    return false;
                }
                return getMemberDataSuccess;
            }
            catch (Exception e)
            {
                // Any unexpected exception from the fetch becomes a failed result instead of
                // escaping the worker thread.
                return false;
            }

        }
        @Override
        public void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // The adapter and the empty notice are updated only on success, so a failure leaves
            // the rows already shown. The spinner is finished in both cases.
            if (result)
            {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                // An empty list after a successful fetch shows the notice; this also covers a
                // reply whose count was zero.
                if (null == mMembers || 0 == mMembers.size())
                {
                    mMembersNotice.setVisibility(View.VISIBLE);
                }
                else
                {

                    mMembersNotice.setVisibility(View.GONE);
                }
            }

            if (mPullRefreshListView.isRefreshing())
            {
                mPullRefreshListView.onRefreshComplete();
            }

            closeProgress();
        }

    }

    /**
     * 设置并更新适配器
     */
    private void setAndUpdateAdapter(GuildMemberAdapter adapter)
    {
        Log.d(TAG, "setAndUpdateAdapter");
        // The adapter and the click listener go on the inner ListView held by the pull-to-refresh
        // wrapper.
        ListView mListView = mPullRefreshListView.getRefreshableView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        page = 1; // start page index
        // A forced refresh puts the list into its refreshing state and starts the first load.
        updateAdapterFromRemote(true);
    }

    /**
     * 从远程获取成员列表
     */
    private boolean getMemberListFromRemote()
    {
        // Runs on the SyncTask worker thread. Returns true for any non-null reply, and false when
        // the reply is null or its JSON cannot be read.
        boolean result = false;

        // A visible header means a pull-down, so the request asks for page 1 and the list is
        // rebuilt; otherwise it asks for the current page and appends.
        boolean isPullDown = mPullRefreshListView.isHeaderShown();

        try
        {
            JSONObject jo = GuildHttpRequest.getGuildMemberListFromRemote(mUser,  mUser.getGuild().getId(), 1, isPullDown ? 1 : page, 10);

            if (jo != null)
            {
                // 如果拉取成员成功
                if (0 == jo.getInt("result"))
                {
                    // The page and old list are reset only after a reply with result 0 on a
                    // pull-down. A failed request leaves the rows already shown.
                    if (isPullDown)
                    {
                        page = 1;
                        mMembers = new ArrayList<GuildMember>();
                    }

                    int memberCount = jo.getInt("count");
                    JSONArray ja = jo.getJSONArray("data");
                    Log.d(TAG, "get unaudit member from remote, count:" + memberCount);

                    int len = ja.length();
                    JSONObject jo_tmp;
                    // Computed from the list size before this page's rows are added. Example: with
                    // count 25 and replies of 10, 10 and 5 rows, the sizes checked are 0, 10 and
                    // 20, all below 25, so all three pages are appended and page goes from 1 to 4.
                    // The next pull-up fetches page 4, finds 25 not below 25, adds nothing and
                    // sets hasMoreMember to false.
                    hasMoreMember = mMembers.size() < memberCount;
                    if (hasMoreMember)
                    {
                        for (int i = 0; i < len; i++)
                        {
                            GuildMember guildMember = new GuildMember();
                            jo_tmp = ja.getJSONObject(i);

                            // Each field falls back when it is missing or JSON null: strings to an
                            // empty string, the two ranks to 1 and every counter to 0.
                            guildMember.setUin(jo_tmp.has("uin")
                                    && !jo_tmp.isNull("uin") ? jo_tmp
                                    .getString("uin") : "");
                            guildMember.setNick(jo_tmp.has("nick") && !jo_tmp.isNull("nick") ? jo_tmp
                                            .getString("nick")
                                            : "");
                            guildMember.setBigRank(jo_tmp.has("bigRank")
                                    && !jo_tmp.isNull("bigRank") ? jo_tmp
                                    .getInt("bigRank") : 1);
                            guildMember.setSmallRank(jo_tmp.has("smallRank")
                                    && !jo_tmp.isNull("smallRank") ? jo_tmp
                                    .getInt("smallRank") : 1);
                            guildMember.setExperience(jo_tmp.has("experience")
                                    && !jo_tmp.isNull("experience") ? jo_tmp
                                    .getInt("experience") : 0);
                            guildMember
                                    .setBigRankName(jo_tmp
                                            .has("bigRankName")
                                            && !jo_tmp
                                                    .isNull("bigRankName") ? jo_tmp
                                            .getString("bigRankName") : "");
                            guildMember
                                    .setSmallRankName(jo_tmp
                                            .has("smallRankName")
                                            && !jo_tmp
                                                    .isNull("smallRankName") ? jo_tmp
                                            .getString("smallRankName") : "");
                            guildMember.setAvatar(jo_tmp.has("avatar") && !jo_tmp.isNull("avatar") ?
                                jo_tmp.getString("avatar") : "");
                            guildMember.setIntegral(jo_tmp.has("total") && !jo_tmp.isNull("total") ?
                                jo_tmp.getInt("total") : 0);
                            guildMember.setExecCaseCnt(jo_tmp.has("execCaseCnt") && !jo_tmp.isNull("execCaseCnt") ?
                                jo_tmp.getInt("execCaseCnt") : 0);
                            guildMember.setExecCasePassCnt(jo_tmp.has("execCasePassCnt") && !jo_tmp.isNull("execCasePassCnt") ?
                                jo_tmp.getInt("execCasePassCnt") : 0);
                            guildMember.setReportCnt(jo_tmp.has("reportCnt") && !jo_tmp.isNull("reportCnt") ?
                                jo_tmp.getInt("reportCnt") : 0);
                            guildMember.setReportValidCnt(jo_tmp.has("reportValidCnt") && !jo_tmp.isNull("reportValidCnt") ?
                                jo_tmp.getInt("reportValidCnt") : 0);
                            guildMember.setDrawedTaskCnt(jo_tmp.has("drawedTaskCnt") && !jo_tmp.isNull("drawedTaskCnt") ?
                                jo_tmp.getInt("drawedTaskCnt") : 0);
                            guildMember.setSignupTaskCnt(jo_tmp.has("signupTaskCnt") && !jo_tmp.isNull("signupTaskCnt") ?
                                jo_tmp.getInt("signupTaskCnt") : 0);
                            guildMember.setExecPassTaskCnt(jo_tmp.has("execPassTaskCnt") && !jo_tmp.isNull("execPassTaskCnt") ?
                                jo_tmp.getInt("execPassTaskCnt") : 0);
                            guildMember.setContributionDegree(jo_tmp.has("contributionDegree") && !jo_tmp.isNull("contributionDegree") ?
                                jo_tmp.getInt("contributionDegree") : 0);
                            guildMember.setJoinGuildDay(jo_tmp.has("joinGuildDay") && !jo_tmp.isNull("joinGuildDay") ?
                                jo_tmp.getInt("joinGuildDay") : 0);
                            guildMember.setLatestExecReportTime(jo_tmp.has("latestExecReportTime") && !jo_tmp.isNull("latestExecReportTime") ?
                                jo_tmp.getString("latestExecReportTime") : "");
                            guildMember.setIsPresident(jo_tmp.has("isPresident") && !jo_tmp.isNull("isPresident") ?
                                    jo_tmp.getInt("isPresident") : 0);

                            // A member with no recorded execution time shows a fixed placeholder
                            // text instead of a blank.
                            if ("".equals(guildMember.getLatestExecReportTime()) || guildMember.getLatestExecReportTime() == null) {
                                guildMember.setLatestExecReportTime("暂未执行过任务");
                            }
                            mMembers.add(guildMember);
                        }
                    }

                    Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
                    // The page advances after a pull-up, or after a load that ran on page 1, and
                    // only while more members were expected. A pull-down has just reset page to 1,
                    // so it moves to 2 whenever the count exceeded zero.
                    if (mPullRefreshListView.isFooterShown() || page == 1)
                    {
                        if (hasMoreMember)
                        {
                            page++;
                        }
                    }
                }

                // Any non-null response counts as success, even one with a nonzero result code,
                // which leaves the list as it was.
                result = true;
            }
            else
            {
                Log.d(TAG, "get unaudit member from remote is null.");
                // 获取成员失败
            }
        }
        catch (JSONException e)
        {
            // Malformed JSON leaves result false; rows parsed before the error may already be in
            // mMembers.
            Log.e("GuildMemberListActivity", "getUnAuditMemberFromRemote content is unknow", e);
        }

        return result;
    }

    // 更新适配器
    private void updateAdapter()
    {
        // Hands the current mMembers to the adapter and redraws; runs after each successful fetch
        // and on every resume.
        mAdapter.setMembers(mMembers);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务器更新数据
     */
    private void updateAdapterFromRemote(boolean force)
    {
        // With force set, the list enters its refreshing state first; in both cases the load goes
        // through the pull-down path.
        if (force)
        {
            mPullRefreshListView.setRefreshing(true);
        }
        onPullDownToRefresh(mPullRefreshListView);
    }

    @SuppressLint("ShowToast")
    private void showTextToast(String msg)
    {
        // One Toast is created on first use and then reused, so a new message replaces the text of
        // the one showing instead of queueing another.
        if (toast == null)
        {
            toast = Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(msg);
        }
        toast.show();
    }
}
