/*
 * Shows a guild's member feedback records in a paged pull-to-refresh list, filtered by task and
 * case through a two-tab drop-down menu, and lets a member whose guild identity is 1 select
 * records and mark them valid or invalid in bulk. onCreate reads the taskId, caseId and handled
 * extras plus a cached task-case list, builds the filter maps with getTaskCaseData, wires the
 * views and a broadcast receiver, and starts the first load. Every load goes through onRefresh,
 * which starts a RefreshTask; its background step getFeedbackFromRemote appends parsed rows to
 * mCaseFlows and mCaseFlowsMap and advances page, and onPostExecute hands the rows and the
 * isSelected map to the adapter. Filter changes, the broadcast and a successful audit each reset
 * mCaseFlows and page to 1 before refreshing, and AuditGuildFeedback reads isSelected and
 * mCaseFlowsMap to build the ids it submits.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.ListDropDownAdapter;
import com.tencent.zb.adapters.guild.GuildFeedbackAdapter;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.models.guild.GuildTaskCase;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.yyydjk.library.DropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class GuildFeedbackActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = "GuildFeedbackActivity";
    public Activity mActivity;
    public TestUser mUser;
    /**
     * Broadcast action this screen listens for; any broadcast with it reloads the list from page
     * 1.
     */
    public static final String mAction = "com.tencent.zb.guildfeedbacklist";
    public GetGuildFeedbackListBroadcastReceiver mGetGuildFeedbackListBroadcastReceiver;
    public TextView mTitle, mFeedbackHandleBatchBtn, mFeedbackNotice;
    public PullToRefreshListView mPullRefreshListView;
    public RefreshTask mRefreshTask;
    /**
     * Set by onPause when it cancels a running refresh, and cleared by onResume, which then starts
     * the refresh again.
     */
    private boolean mRefreshCancelled;
    public GuildFeedbackAdapter mAdapter;
    public LinearLayout mHandleBarLayout, mFeedbackValidBtn, mFeedbackInvalidBtn, mFeedbackList, mGuildBack;
    public SmoothCheckBox mFeedbackSelectAll;
    /**
     * Rows in display order, accumulated across pages; every reset replaces it with a new list
     * instead of clearing it.
     */
    public List<TestCaseFlow> mCaseFlows;
    /**
     * Row id to row, filled by each parse and read by AuditGuildFeedback to check whether a
     * selected row still needs processing.
     */
    public Map<Long, TestCaseFlow> mCaseFlowsMap = new HashMap<Long, TestCaseFlow>();
    /**
     * page is the next page to request; PERPAGE is set to 10 in onCreate and sent with every
     * request.
     */
    public int page, PERPAGE;
    public boolean hasMoreFeedback;
    /**
     * A task or case id of 0 means no filter, because the "全部" entries map to 0; mHandled 0
     * selects the unprocessed list and any other value the processed one, and it drives the title,
     * the button labels, the request and the adapter.
     */
    public int mTaskId = 0, mCaseId = 0, mHandled = 0;
    public String mCaseName = "";
    /**
     * Check state per row id; updateAdapter resets every loaded row to false, so selections
     * survive only until the next refresh or resume.
     */
    public Map<Long, Boolean> isSelected = new HashMap<Long, Boolean>();
    public DropDownMenu mDropDownMenu;
    public ListDropDownAdapter mTaskAdapter, mSubtaskAdapter;
    public ArrayList<GuildTaskCase> mGuildTaskCaseList = new ArrayList<>();
    public List<String> mTasks = new ArrayList<>(), mCases = new ArrayList<>();
    /**
     * mTaskNameId maps task name to task id; mCaseNameId maps "taskId_caseName" to case id, plus
     * "全部" to 0.
     */
    public Map<String, Integer> mTaskNameId = new HashMap<>(), mCaseNameId = new HashMap<>();
    /**
     * Task name to its case names, each list starting with "全部" so position 0 in the case menu
     * means all cases.
     */
    public Map<String, ArrayList<String>> mTaskCases = new HashMap<>();
    /**
     * Tab labels of the drop-down menu, also put back on a tab when its filter is reset to
     * position 0.
     */
    public String[] headers = {"任务", "子任务"};
    public List<View> popupViews = new ArrayList<>();
    public SharedPreferences mShared;
    public SharedPreferencesUtils share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "on create");

        mActivity = this;
        setContentView(R.layout.guild_feedback);
        //get extra data
        Bundle bundle = getIntent().getExtras();
        mTaskId = bundle.getInt("taskId");
        mCaseId = bundle.getInt("caseId");
        mHandled = bundle.getInt("handled");
        share = new SharedPreferencesUtils(mActivity, "zb");
        // Reads the cached task-case list from the "zb" preferences, with an empty list as
        // default, to fill the filter menus.
        mGuildTaskCaseList = (ArrayList<GuildTaskCase>) share.getObject("guildTaskCases", new ArrayList<GuildTaskCase>());
        if (mGuildTaskCaseList != null) {
            Log.d(TAG, "guild task case info: " + mGuildTaskCaseList.toString());
        }
        // Must run before the menu adapters below are built, because they wrap mTasks and mCases
        // directly.
        getTaskCaseData();
        Log.d(TAG, "guild task array: " + mTaskNameId.toString());
        Log.d(TAG, "guild case array: " + mCaseNameId.toString());
        Log.d(TAG, "guild task case array: " + mTaskCases.toString());

        mCaseName = bundle.getString("caseName");
        Log.d(TAG, "taskId:" + mTaskId + ", caseId:" + mCaseId + ", mCaseName:" + mCaseName);
        mUser = UserUtil.getUser(mActivity);
        mTitle = (TextView) findViewById(R.id.title);
        // Without a case name the title names only the handled state.
        if (mCaseName != null) {
            if (mHandled == 0) {
                mTitle.setText(mCaseName + "(未处理)");
            } else {
                mTitle.setText(mCaseName + "(已处理)");
            }
        } else {
            if (mHandled == 0) {
                mTitle.setText("未处理反馈");
            } else {
                mTitle.setText("已处理反馈");
            }
        }

        // The label text doubles as the mode flag: onClick and updateAdapter treat "取消" as
        // selection mode being on.
        mFeedbackHandleBatchBtn = (TextView) findViewById(R.id.feedback_handle_batch_btn);
        if (mHandled == 0) {
            mFeedbackHandleBatchBtn.setText("批量处理");
        } else {
            mFeedbackHandleBatchBtn.setText("修改");
        }
        mFeedbackHandleBatchBtn.setOnClickListener(this);
        //pull refresh list
        View view = View.inflate(GuildFeedbackActivity.this, R.layout.guild_feedback_content, null);
        mFeedbackNotice = (TextView) view.findViewById(R.id.feedback_notice);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        mHandleBarLayout = (LinearLayout) view.findViewById(R.id.handle_bar);
        mFeedbackSelectAll = (SmoothCheckBox) view.findViewById(R.id.feedback_select_all);
        mFeedbackSelectAll.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Marks only rows already loaded; rows from later pages start unselected because
                // updateAdapter sets them to false.
                for (int i = 0; i < mCaseFlows.size(); i++) {
                    isSelected.put(mCaseFlows.get(i).getId(), isChecked);
                }
                Log.d(TAG, "feedback check box result: " + isSelected.toString());
                mAdapter.setFeedbacks(mCaseFlows, isSelected);
                mAdapter.notifyDataSetChanged();
            }
        });
        mFeedbackValidBtn = (LinearLayout) view.findViewById(R.id.guild_feedback_valid_layout);
        mFeedbackInvalidBtn = (LinearLayout) view.findViewById(R.id.guild_feedback_invalid_layout);
        mFeedbackValidBtn.setOnClickListener(this);
        mFeedbackInvalidBtn.setOnClickListener(this);

        //设置下来菜单
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        final ListView taskList = new ListView(this);
        mTaskAdapter = new ListDropDownAdapter(this, mTasks);
        taskList.setDividerHeight(0);
        taskList.setAdapter(mTaskAdapter);
        final ListView mSubtaskView = new ListView(this);
        mSubtaskView.setDividerHeight(0);
        mSubtaskAdapter = new ListDropDownAdapter(this, mCases);
        mSubtaskView.setAdapter(mSubtaskAdapter);

        //init popupview
        popupViews.add(taskList);
        popupViews.add(mSubtaskView);

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "全部", which getTaskCaseData always puts first, so it empties the
                // case menu instead of looking up a task.
                if (position == 0) {
                    mCases = new ArrayList<>();
                } else {
                    // Every task name after position 0 comes from mTaskNameId, and getTaskCaseData
                    // fills mTaskCases for the same names, so the lookup finds a list.
                    mCases = mTaskCases.get(mTasks.get(position));
                    Log.d(TAG, "get cases:" + String.valueOf(mCases));
                }
                mSubtaskAdapter.setCases(mCases);
                // Setting the adapter again makes the case menu rebuild from the new list.
                mSubtaskView.setAdapter(mSubtaskAdapter);
                mTaskAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[0] : mTasks.get(position));
                mDropDownMenu.closeMenu();
                // The case filter is cleared a few lines below, so the case tab label is reset to
                // its header to match.
                mDropDownMenu.setTabText(2, headers[1]);
                // "全部" maps to 0, so choosing position 0 drops the task filter as well.
                mTaskId = mTaskNameId.get(mTasks.get(position));
                mCaseId = 0;
                // The list and page are reset before reloading, so rows from the previous filter
                // are not mixed in.
                mCaseFlows = new ArrayList<>();
                page = 1;
                onRefresh();
            }
        });

        mSubtaskView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSubtaskAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? headers[1] : mCases.get(position));
                mDropDownMenu.closeMenu();
                // "全部" heads every case list and maps to 0 here, so position 0 clears the case
                // filter. Other case ids are looked up by the chosen task's id and the case name.
                mCaseId = mCaseNameId.get(position == 0 ? mCases.get(position) : mTaskId + "_" + mCases.get(position));
                // Same reset as for a task change, so the new case filter loads from page 1.
                mCaseFlows = new ArrayList<>();
                page = 1;
                onRefresh();
            }
        });
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, view);
        //back
        mGuildBack = (LinearLayout) findViewById(R.id.back_layout);
        //set on click listener
        mGuildBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click back");
                // The menu is closed first so an open popup does not outlive the screen.
                mDropDownMenu.closeMenu();
                onBackPressed();
            }
        });
        //init refresh list view
        page = 1;
        PERPAGE = 10;
        hasMoreFeedback = true;
        mCaseFlows = new ArrayList<TestCaseFlow>();

        // Registered here and unregistered in onDestroy.
        mGetGuildFeedbackListBroadcastReceiver = new GetGuildFeedbackListBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter(mAction);
        mActivity.registerReceiver(mGetGuildFeedbackListBroadcastReceiver, mFilter);

        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new GuildFeedbackAdapter(mActivity, mHandled);
        // Starts the first load. mShared is assigned after it, but it is only read in
        // RefreshTask.onPostExecute, which runs on the main thread after onCreate returns.
        setAndUpdateAdapter(mAdapter);
        // The "zb" preferences file, where each successful refresh stores the hasExchanged flag.
        mShared = mActivity.getSharedPreferences("zb", 0);

    }

    /**
     * Reloads the list from page 1 whenever a broadcast with mAction arrives while the screen is
     * registered.
     */
    public class GetGuildFeedbackListBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "receive broadcast, start to get guild feedback list from server.");
            mCaseFlows = new ArrayList<>();
            page = 1;
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(mActivity);
        // Reapplies the current mode to the rows and clears their selection before any restarted
        // refresh.
        updateAdapter();
        // Restarts only a refresh that onPause cancelled, so resuming does not reload otherwise.
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            // Pairs with the registration in onCreate; an exception here is only logged.
            unregisterReceiver(mGetGuildFeedbackListBroadcastReceiver);
            super.onDestroy();
        } catch (Exception e) {
            Log.d(TAG, "onDestroy exception");
        }
    }

    /**
     * Attaches the adapter to the list inside the pull-to-refresh wrapper, routes row clicks to
     * this activity, and starts the first load.
     */
    private void setAndUpdateAdapter(final GuildFeedbackAdapter adapter) {
        ListView listview = mPullRefreshListView.getRefreshableView();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        onRefresh();
    }

    /**
     * Resets every loaded row to unselected, then shows checkboxes and the handle bar only when
     * the button reads "取消", and republishes the rows.
     */
    private void updateAdapter() {
        for (int i = 0; i < mCaseFlows.size(); i++) {
            isSelected.put(mCaseFlows.get(i).getId(), false);
        }
        if (mFeedbackHandleBatchBtn.getText().toString().equals("取消")) {
            mHandleBarLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "feedback check box result: " + isSelected.toString());
            for (int i = 0; i < mCaseFlows.size(); i++) {
                mCaseFlows.get(i).setShowCheckBox(true);
            }
        } else {
            mHandleBarLayout.setVisibility(View.GONE);
            for (int i = 0; i < mCaseFlows.size(); i++) {
                mCaseFlows.get(i).setShowCheckBox(false);
            }
        }
        mAdapter.setFeedbacks(mCaseFlows, isSelected);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks are handled entirely by the adapter, which gets the clicked view and
        // position.
        mAdapter.showMore(view, position);
    }

    public void doRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an in-progress refresh is cancelled; onResume uses mRefreshCancelled to run it
        // again.
        if (mPullRefreshListView.isRefreshing()) {
            mRefreshTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // getFeedbackFromRemote sees the header shown and requests page 1, replacing the list on
        // success.
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //handle pull up to refresh
        Log.d(TAG, "has more feedback:" + hasMoreFeedback);
        // Without more rows no request is made; the footer spinner is just stopped.
        if (hasMoreFeedback) {
            onRefresh();
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();
        }
    }

    /**
     * Each call creates a new task; mRefreshTask keeps only the latest, which is the one onPause
     * cancels.
     */
    public void onRefresh() {
        //do refresh task
        mPullRefreshListView.setRefreshing(true);
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute(new Void[0]);
    }

    /**
     * Runs one getFeedbackFromRemote call off the main thread and then updates the list, empty
     * notice and batch controls on it.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Hidden while loading; onPostExecute shows it again if the adapter ends up empty.
            mFeedbackNotice.setVisibility(View.GONE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Any exception from the request or parsing becomes a failed refresh instead of an
                // error in the task.
                return run();
            } catch (Exception e) {
                return Boolean.valueOf(false);
            }
        }

        private boolean run() {
            Log.d(TAG, "RefreshTask start");
            boolean success;
            success = getFeedbackFromRemote();
            // A task cancelled while its request ran reports failure, so its rows are not
            // published as a success.
            if (isCancelled()) {
                return false;
            } else {
                return success;
            }
        }

        @Override
        public void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {
                Log.d(TAG, "Refresh success");
                // Also clears all selections, since updateAdapter resets isSelected for every
                // loaded row.
                updateAdapter();
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    mFeedbackNotice.setVisibility(View.VISIBLE);
                } else {
                    mFeedbackNotice.setVisibility(View.GONE);
                }
                // Only identity 1 gets the batch button; everyone else also loses the handle bar,
                // so selection mode cannot stay open.
                if (mUser.getGuild().getIdentity() == 1) {
                    mFeedbackHandleBatchBtn.setVisibility(View.VISIBLE);
                    Log.d(TAG, "feedback check box result: " + isSelected.toString());
                } else {
                    mFeedbackHandleBatchBtn.setVisibility(View.GONE);
                    mHandleBarLayout.setVisibility(View.GONE);
                }
                // Each successful refresh stores hasExchanged as false in the "zb" preferences.
                SharedPreferences.Editor mEditor = mShared.edit();
                mEditor.putBoolean("hasExchanged", false);
                mEditor.apply();
            }
            // Stops the indicator whether or not the refresh succeeded.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * Requests one page of feedback and appends the parsed rows. A pull-down asks for page 1 and
     * replaces the list; other loads ask for the current page. hasMoreFeedback is computed before
     * appending, so with count 23 and PERPAGE 10 the loads append 10, 10 and 3 rows while page
     * goes 1 to 4, then one more request for page 4 finds 23 not below 23, appends nothing and
     * stops later pull-ups. Returns false for a null reply or a JSON error; a reply with a
     * non-zero result changes nothing and returns true.
     */
    private boolean getFeedbackFromRemote() {
        boolean success = true;
        JSONObject jdata = null;
        try {
            boolean isPullDown = mPullRefreshListView.isHeaderShown();
            Log.d(TAG, "taskId: " + mTaskId + ", caseId: " + mCaseId);
            Guild guild = mUser.getGuild();
            jdata = GuildHttpRequest.getGuildFeedbackFromRemote(mUser, guild.getId(), mTaskId, mCaseId, mHandled, isPullDown ? 1 : page, PERPAGE);
            if (jdata != null) {
                int result = jdata.getInt("result");
                Log.i(TAG, "getFeedbackFromRemote result: " + result);

                if (result == 0) {
                    // On pull-down the page and list are reset only after a reply with result 0,
                    // so an error or null response keeps the rows already shown.
                    if (isPullDown) {
                        page = 1;
                        mCaseFlows = new ArrayList<TestCaseFlow>();
                    }
                    // count is the server's total for the current filter, compared with the rows
                    // already held.
                    int count = jdata.getInt("count");
                    JSONArray array = jdata.getJSONArray("data");
                    Log.d(TAG, "get feedback from remote, data:" + array.toString());
                    int length = array.length();
                    // Compared before this page is appended, so the final partial page is still
                    // added and only the next request finds no more rows.
                    hasMoreFeedback = mCaseFlows.size() < count;
                    if (hasMoreFeedback) {
                        for (int index = 0; index < length; index++) {
                            JSONObject obj = array.getJSONObject(index);
                            TestCaseFlow caseFlow = new TestCaseFlow();
                            // Every field is optional: a missing key becomes 0, 0L or an empty
                            // string instead of failing the parse.
                            caseFlow.setCaseStatus(obj.has("caseStatus") ? obj.optInt("caseStatus") : 0);
                            caseFlow.setCaseStatusDesc(obj.has("caseStatusDesc") ? obj.optString("caseStatusDesc") : "");
                            caseFlow.setIntegral(obj.has("integral") ? obj.optInt("integral") : 0);
                            caseFlow.setCreatedAt(obj.has("created_at") ? obj.optString("created_at") : "");
                            caseFlow.setResult(obj.has("resultDesc") ? obj.optString("resultDesc") : "");
                            caseFlow.setFeedbackProcessStatus(obj.has("feedbackProcessStatus") ? obj.optInt("feedbackProcessStatus") : 0);
                            caseFlow.setFeedbackProcessStatusDesc(obj.has("feedbackProcessStatusDesc") ? obj.optString("feedbackProcessStatusDesc") : "");
                            caseFlow.setFeedbackIntegral(obj.has("feedbackIntegralExtra") ? obj.optInt("feedbackIntegralExtra") : 0);
                            caseFlow.setResultValue(obj.has("result") ? obj.optInt("result") : 0);
                            caseFlow.setIsFeedbackProcessed(obj.has("isProcessed") ? obj.optInt("isProcessed") : 0);
                            caseFlow.setFeedbackReply(obj.has("reply") ? obj.optString("reply") : "");
                            caseFlow.setFeedbackContent(obj.has("feedback") ? obj.optString("feedback") : "");
                            caseFlow.setUpdatedAt(obj.has("updated_at") ? obj.optString("updated_at") : "");
                            caseFlow.setTaskName(obj.has("taskName") ? obj.optString("taskName") : "");
                            caseFlow.setCaseName(obj.has("caseName") ? obj.optString("caseName") : "");
                            caseFlow.setCreatedAt(obj.has("created_at") ? obj.optString("created_at") : "");
                            caseFlow.setRedPointTime(obj.has("redPointTime") ? obj.optString("redPointTime") : "");
                            caseFlow.setUin(obj.has("uin") ? obj.optString("uin") : "");
                            // Rows without an id all get 0 and so share one entry in mCaseFlowsMap
                            // and isSelected.
                            caseFlow.setId(obj.has("id") ? obj.optLong("id") : 0L);
                            caseFlow.setImageUrl(obj.has("imageUrl") ? obj.optString("imageUrl") : "");
                            caseFlow.setGuildProcessResult(obj.has("guildProcessResult") ? obj.optInt("guildProcessResult") : 0);
                            caseFlow.setNeedProcess(obj.has("needProcess") ? obj.optInt("needProcess") : 0);
                            caseFlow.setAttachment(obj.has("attachment") ? obj.optString("attachment") : "");
                            caseFlow.setQuesId(obj.has("quesId") ? obj.optInt("quesId") : 0);
                            caseFlow.setQuesType(obj.has("quesType") ? obj.optInt("quesType") : 0);
                            caseFlow.setProcessResultDesc(obj.has("feedbackProcessResultDesc") ? obj.optString("feedbackProcessResultDesc") : "");
                            caseFlow.setShowAppeal(obj.has("showAppeal") ? obj.optInt("showAppeal") : 0);

                            mCaseFlows.add(caseFlow);
                            // Later rows with the same id replace earlier ones here while both
                            // stay in mCaseFlows.
                            mCaseFlowsMap.put(caseFlow.getId(), caseFlow);
                        }
                    }

                    Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
                    // The page advances after a pull-up, or after the first page, and only while
                    // more rows remained, so a finished list keeps its last page number.
                    if ((mPullRefreshListView.isFooterShown()) || (page == 1)) {
                        if (hasMoreFeedback) {
                            page++;
                        }
                    }
                }
            } else {
                success = false;
            }

        } catch (JSONException e) {
            Log.e(TAG, "getTaskFeedbackFromRemote content is unknow", e);
            success = false;
        }
        return success;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_handle_batch_btn:
                // Either idle label opens selection mode and changes the label to "取消"; the "取消"
                // label closes it and restores the label for the current handled state.
                if (mFeedbackHandleBatchBtn.getText().toString().equals("批量处理")
                        || mFeedbackHandleBatchBtn.getText().toString().equals("修改")) {
                    mHandleBarLayout.setVisibility(View.VISIBLE);
                    mFeedbackHandleBatchBtn.setText("取消");
                    Log.d(TAG, "feedback check box result: " + isSelected.toString());
                    for (int i = 0; i < mCaseFlows.size(); i++) {
                        mCaseFlows.get(i).setShowCheckBox(true);
                    }
                } else {
                    mHandleBarLayout.setVisibility(View.GONE);
                    if (mHandled == 0) {
                        mFeedbackHandleBatchBtn.setText("批量处理");
                    } else {
                        mFeedbackHandleBatchBtn.setText("修改");
                    }
                    for (int i = 0; i < mCaseFlows.size(); i++) {
                        mCaseFlows.get(i).setShowCheckBox(false);
                    }
                }
                // Selections are kept when the mode is toggled; only the checkbox visibility
                // changes.
                mAdapter.setFeedbacks(mCaseFlows, isSelected);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.guild_feedback_valid_layout:
                //valid
                new AuditGuildFeedback(1).execute();
                break;
            case R.id.guild_feedback_invalid_layout:
                //invalid
                new AuditGuildFeedback(2).execute();
                break;
        }

    }

    /**
     * Submits the selected rows with one process result and reloads the list on success, or shows
     * a dialog with the reason on failure; a progress indicator covers the whole run.
     */
    public class AuditGuildFeedback extends AsyncTask<Void, Void, Boolean> {
        public int processResult;
        public String auditGuildFeedbackMsg = "";

        public AuditGuildFeedback(int processResult) {
            this.processResult = processResult;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            boolean result = false;
            try {
                // Walks every tracked id, selected or not, and looks each up in mCaseFlowsMap to
                // read its needProcess flag.
                Iterator<Map.Entry<Long, Boolean>> myIterator = isSelected.entrySet().iterator();
                String recordIdGroup = "";
                while (myIterator.hasNext()) {
                    Map.Entry<Long, Boolean> entry = myIterator.next();
                    TestCaseFlow flow = mCaseFlowsMap.get(entry.getKey());
                    // only selected flows that still need processing are submitted
                    if (entry.getValue() && flow.getNeedProcess() == 1) {
                        recordIdGroup += entry.getKey() + ",";
                    }
                }
                // Removes the trailing separator, so ids 5 and 9 become "5,9"; the order follows
                // the map's iteration, not the list.
                if (recordIdGroup.endsWith(",")) {
                    recordIdGroup = recordIdGroup.substring(0, recordIdGroup.length() - 1);
                }
                // With nothing eligible no request is sent, and onPostExecute shows this message
                // in the failure dialog.
                if ("".equals(recordIdGroup) || recordIdGroup == null) {
                    auditGuildFeedbackMsg = "请选择需要处理的反馈！";
                    Toast.makeText(mActivity, auditGuildFeedbackMsg, Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    JSONObject jdata = GuildHttpRequest.AuditGuildFeedbackFromRemote(mUser, mUser.getGuild().getId(), recordIdGroup, processResult);
                    if (jdata != null) {
                        Log.d(TAG, "audit guild response: " + jdata.toString());
                        int resultCode = jdata.getInt("result");
                        // A non-zero result carries the server's msg into the failure dialog; a
                        // null reply leaves result false and the message empty.
                        if (resultCode != 0) {
                            result = false;
                            auditGuildFeedbackMsg = jdata.getString("msg");
                        } else {
                            Log.d(TAG, "audit guild result: " + resultCode);
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "audit guild result: " + e.toString());
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Log.d(TAG, "audit guild member feedback true");
                Toast.makeText(mActivity, "审核成功!", Toast.LENGTH_LONG).show();
                // Selections and the select-all box are cleared before the reload, so no audited
                // row stays checked.
                isSelected.clear();
                mFeedbackSelectAll.setChecked(false);
                mCaseFlows = new ArrayList<TestCaseFlow>();
                page = 1;
                onRefresh();
            } else {
                Log.d(TAG, "audit guild member feedback failed");
                new AlertDialog.Builder(mActivity).setTitle("审核公会成员反馈").setMessage("审核成员反馈失败: " + auditGuildFeedbackMsg.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
            // Pairs with showProgress in onPreExecute and runs on both outcomes.
            closeProgress();
        }

    }

    /**
     * Builds the filter menu data from mGuildTaskCaseList. Items (task 3 "A", case "x" id 7), (3,
     * "A", "y", 8) and (4, "B", "x", 9) give mTaskNameId {全部:0, A:3, B:4}, mCaseNameId {全部:0,
     * 3_x:7, 3_y:8, 4_x:9} and mTaskCases {A:[全部, x, y], B:[全部, x]}. Case keys carry the task id,
     * so one case name under two tasks keeps two ids.
     */
    public void getTaskCaseData() {

        mTasks.add("全部");
        mTaskNameId.put("全部", 0);
        mCaseNameId.put("全部", 0);
        for (int i = 0; i < mGuildTaskCaseList.size(); i++) {
            // For a repeated task name the first task id seen is kept.
            if (!mTaskNameId.containsKey(mGuildTaskCaseList.get(i).getTaskName())) {
                mTaskNameId.put(mGuildTaskCaseList.get(i).getTaskName(), mGuildTaskCaseList.get(i).getTaskId());
            }
            String caseKey = mGuildTaskCaseList.get(i).getTaskId() + "_" + mGuildTaskCaseList.get(i).getCaseName();
            if (!mCaseNameId.containsKey(caseKey)) {
                mCaseNameId.put(caseKey, mGuildTaskCaseList.get(i).getCaseId());
            }
            if (!mTaskCases.containsKey(mGuildTaskCaseList.get(i).getTaskName())) {
                ArrayList<String> list = new ArrayList<>();
                list.add("全部");
                list.add(mGuildTaskCaseList.get(i).getCaseName());
                mTaskCases.put(mGuildTaskCaseList.get(i).getTaskName(), list);
            } else {
                ArrayList<String> list = mTaskCases.get(mGuildTaskCaseList.get(i).getTaskName());
                if (!list.contains(mGuildTaskCaseList.get(i).getCaseName())) {
                    list.add(mGuildTaskCaseList.get(i).getCaseName());
                    mTaskCases.put(mGuildTaskCaseList.get(i).getTaskName(), list);
                }
            }
        }
        // "全部" is already first and skipped by the contains check; the other task names follow in
        // the map's iteration order, not the order of the cached list.
        for (Map.Entry<String, Integer> entry : mTaskNameId.entrySet()) {
            if (!mTasks.contains(entry.getKey())) {
                mTasks.add(entry.getKey());
            }
        }

    }
}
