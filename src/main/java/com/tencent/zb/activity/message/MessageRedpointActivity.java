/*
 * Shows up to two message summaries, feedback replies and points rewards or penalties, each with a
 * red-dot flag, and clears the dot when a row is tapped. A refresh runs through RefreshTask:
 * onRefresh starts it, getMessageDetailFromRemote fetches and parses into mCrowdMessages on a
 * background thread, and onPostExecute pushes that list into mAdapter. A tap starts
 * SetRedPointReadedTask to tell the server, clears the dot locally, and opens either the feedback
 * list or the points history. onPause cancels a running refresh and onResume restarts it, with
 * mRefreshCancelled as the hand-off between them.
 */
package com.tencent.zb.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.feedback.FeedbackListTaskActivity;
import com.tencent.zb.activity.integral.IntegralHistActivity;
import com.tencent.zb.adapters.message.MessageRedpointFragmentAdapter;
import com.tencent.zb.models.CrowdMessage;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.MessageHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRedpointActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    public static final String TAG = "MessageRedpointActivity";
    public TestUser mUser;
    public Activity mActivity;
    /**
     * Set true in onCreate. While it is true, pull-up triggers a refresh and a successful parse
     * advances page.
     */
    public boolean hasMoreMessage;
    public List<CrowdMessage> mCrowdMessages;
    public PullToRefreshListView mPullRefreshListView;
    public RefreshTask mRefreshTask;
    /**
     * Set by onPause when it cancels an in-flight refresh, and cleared by onResume, which then
     * starts a new refresh.
     */
    private boolean mRefreshCancelled;
    public SharedPreferences mShared;
    public MessageRedpointFragmentAdapter mAdapter;
    /**
     * One-based page counter. A pull-down resets it to 1 and successful parses advance it.
     */
    public int page;
    public int PERPAGE;
    public TextView mMessageNotice;
    public LinearLayout mBackButton;
    public SetRedPointReadedTask mSetRedPointReadedTask;


    // 刷新
    public void doRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh();
    }

    /**
     * Pull-up only fetches while hasMoreMessage is true. Otherwise the footer is dismissed at once
     * so the list does not stay in the refreshing state.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d(TAG, "has more feedback:" + hasMoreMessage);
        if (hasMoreMessage) {
            onRefresh();
        } else {
            refreshView.onRefreshComplete();
            refreshView.clearAnimation();


        }
    }

    /**
     * Each call creates a new RefreshTask, since an AsyncTask can execute only once. mRefreshTask
     * keeps the latest task so onPause can cancel it.
     */
    public void onRefresh() {
        mPullRefreshListView.setRefreshing(true);
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute();
    }

    /**
     * Returns true whenever the server sent JSON, even if result is non-zero. In that case the
     * list is left as it was. A pull-down resets page to 1.
     */
    private boolean getMessageDetailFromRemote() {
        // 拉去到本地
        boolean result = false;
        try {

            // A visible header means a pull-down, so the listing starts over from page 1.
            if (mPullRefreshListView.isHeaderShown()) {
                page = 1;
            }
            // Runs on the RefreshTask background thread. A null response leaves result false and
            // the list untouched.
            JSONObject jsonObject = MessageHttpRequest.getMyMessageDetailFromRemote(mUser);
            Log.d(TAG, "get message detail from server result: " + jsonObject);
            if (jsonObject != null) {
                List<CrowdMessage> messages = new ArrayList<CrowdMessage>();
                // getInt throws JSONException if "result" is missing; the exception is caught
                // below and the method returns false.
                int r = jsonObject.getInt("result");
                Log.i(TAG, "getMessageDetailFromRemote result: " + r);
                if (r == 0) {
                    // getJSONObject throws when data, reply or integral is absent, and that
                    // exception ends the parse with false.
                    JSONObject replyJsonObject = jsonObject.getJSONObject("data").getJSONObject("reply");
                    JSONObject integralJsonObject = jsonObject.getJSONObject("data").getJSONObject("integral");

                    // Each section becomes one CrowdMessage: type 1 for replies and type 2 for
                    // points. onItemClick picks the target screen from this type. Missing fields
                    // default to empty text or a red-dot value of 0.
                    CrowdMessage crowdMessage1 = new CrowdMessage();
                    if (replyJsonObject != null) {
                        crowdMessage1.setContent(replyJsonObject.has("messageContent") ? replyJsonObject.getString("messageContent") : "");
                        crowdMessage1.setType(1);
                        crowdMessage1.setTypeDesc("反馈回复");
                        crowdMessage1.setIsRedPoint(replyJsonObject.has("isRedPoint") ? replyJsonObject.getInt("isRedPoint") : 0);
                        crowdMessage1.setUpdateAt(replyJsonObject.has("redPointTime") ? replyJsonObject.getString("redPointTime") : "");
                        messages.add(crowdMessage1);

                    }
                    CrowdMessage crowdMessage2 = new CrowdMessage();
                    if (integralJsonObject != null) {
                        crowdMessage2.setContent(integralJsonObject.has("messageContent") ? integralJsonObject.getString("messageContent") : "");
                        crowdMessage2.setType(2);
                        crowdMessage2.setTypeDesc("积分（经验值）奖惩");
                        crowdMessage2.setIsRedPoint(integralJsonObject.has("isRedPoint") ? integralJsonObject.getInt("isRedPoint") : 0);
                        // The points row takes its time from updated_at, while the reply row uses
                        // redPointTime.
                        crowdMessage2.setUpdateAt(integralJsonObject.has("updated_at") ? integralJsonObject.getString("updated_at") : "");
                        messages.add(crowdMessage2);

                    }

                    Log.d(TAG, "mCrowdMessages size " + messages.size());
                    Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
                    // Example: after a pull-down, page is 1 and hasMoreMessage is true, so page
                    // becomes 2. A later pull-up with the footer shown moves it to 3.
                    if (mPullRefreshListView.isFooterShown() || page == 1) {
                        if (hasMoreMessage) {
                            page += 1;
                        }
                    }
                    mCrowdMessages = messages;
                }
                // When result is non-zero, messages is still empty here, so the shown list is
                // replaced by an empty one while result is still true.
                mCrowdMessages = messages;
                result = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getMessageDetailFromRemote content is unknow", e);
        }
        return result;
    }

    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        private boolean run() {
            Log.d(TAG, "RefreshTask start");

            boolean r = getMessageDetailFromRemote();
            // A task cancelled during the request reports false instead of its parse result.
            if (isCancelled()) {
                return false;
            }
            return r;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The empty-list notice is hidden while loading; onPostExecute decides it again.
            mMessageNotice.setVisibility(View.GONE);
        }


        @Override
        public Boolean doInBackground(Void... arg0) {
            try {
                return run();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean succ) {
            super.onPostExecute(succ);
            // Only a successful fetch updates the list, toggles the empty notice and resets
            // "hasExchanged" in the "zb" preferences. A failure just ends the refresh animation.
            if (succ) {
                Log.d(TAG, "Refresh success");
                updateAdapter();
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    mMessageNotice.setVisibility(View.VISIBLE);
                } else {
                    mMessageNotice.setVisibility(View.GONE);
                }

                SharedPreferences.Editor ed = mShared.edit();
                ed.putBoolean("hasExchanged", false);
                ed.apply();
            }

            // Checked because onPause may already have completed the refresh.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

    }

    /**
     * Returns true whenever the server answered with JSON, whatever its result code. kind is the
     * message type of the tapped row.
     */
    private boolean setMyMessageReadedFromRemote(int kind) {
        boolean result = false;
        try {
            JSONObject jsonObject = MessageHttpRequest.setMyMessageReaded(mUser, kind);
            if (jsonObject != null) {
                int r = jsonObject.getInt("result");
                Log.i(TAG, "setMyMessageReadedFromRemote result: " + r);
                if (r == 0) {
                    Log.i(TAG, "setMyMessageReadedFromRemote success.");
                }
                result = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "setMyMessageReadedFromRemote content is unknow", e);
        }
        return result;
    }

    /**
     * Its outcome is only logged. onItemClick clears the local red dot without waiting for it.
     */
    public class SetRedPointReadedTask extends AsyncTask<Void, Void, Boolean> {
        public int kind;

        public SetRedPointReadedTask(int kind) {
            this.kind = kind;
        }

        private boolean run() {
            Log.d(TAG, "setRedPointReadedTask start");
            boolean r = setMyMessageReadedFromRemote(this.kind);
            if (isCancelled()) {
                return false;
            }
            return r;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public Boolean doInBackground(Void... arg0) {
            try {
                return run();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean succ) {
            super.onPostExecute(succ);
            if (succ) {
                Log.d(TAG, "setRedPointReadedTask success");
            }

        }

    }

    /**
     * Hands the current mCrowdMessages reference to the adapter and redraws. onResume also calls
     * this so the rows are shown again when the screen returns.
     */
    private void updateAdapter() {
        mAdapter.setCrowdMessages(mCrowdMessages);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter and click listener are bound before onRefresh, so the first fetch has a list to
     * fill.
     */
    private void setAndUpdateAdapter(MessageRedpointFragmentAdapter adapter) {
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(this);
        onRefresh();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels only while a refresh is visible. The flag lets onResume start it over.
        if (mPullRefreshListView.isRefreshing()) {
            mRefreshTask.cancel(true);
            mRefreshCancelled = true;
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(mActivity);
        updateAdapter();
        if (mRefreshCancelled) {
            mRefreshCancelled = false;
            onRefresh();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");

        mActivity = this;
        setContentView(R.layout.message_list);
        Log.d(TAG, "get user from share");
        // 用户信息
        mUser = UserUtil.getUser(mActivity);
        mMessageNotice = (TextView) findViewById(R.id.message_notice);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mBackButton = (LinearLayout) findViewById(R.id.back_layout);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click back");
                onBackPressed();
            }
        });
        // page starts at 1 and hasMoreMessage at true, so the first successful refresh advances
        // page to 2.
        page = 1;
        PERPAGE = 10;

        hasMoreMessage = true;
        mCrowdMessages = new ArrayList<CrowdMessage>();

        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new MessageRedpointFragmentAdapter(mActivity);
        // This starts the first refresh before mShared is assigned. That works because
        // onPostExecute, the only reader of mShared, runs on the main thread after onCreate
        // returns.
        setAndUpdateAdapter(mAdapter);
        mShared = mActivity.getSharedPreferences("zb", 0);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        try {
            // Click positions count the pull-to-refresh header row, so position 1 is adapter item
            // 0.
            CrowdMessage crowdMessage = (CrowdMessage) mAdapter.getItem(position - 1);
            /* 发送异步通知红点消失*/
            mSetRedPointReadedTask = new SetRedPointReadedTask(crowdMessage.getType());
            mSetRedPointReadedTask.execute();

            // 去掉红点
            crowdMessage.setIsRedPoint(0);
            Log.d(TAG, "adapter: " + mCrowdMessages.toString());

            // Setting the adapter on the list view again redraws the rows, so the cleared dot
            // disappears at once.
            mPullRefreshListView.getRefreshableView().setAdapter(mAdapter);
            updateAdapter();// 更新
            // Type 1 opens the feedback list. Any other type opens the points history with a
            // "page" extra of 2.
            if (crowdMessage.getType() == 1) {
                // 跳转反馈列表
                Intent intent = new Intent(mActivity, FeedbackListTaskActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            } else {
                // 跳转积分历史
                Intent intent = new Intent(mActivity,IntegralHistActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                bundle.putLong("page",2);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.d(TAG, "goto message error:" + e.toString());
        }
    }

}
