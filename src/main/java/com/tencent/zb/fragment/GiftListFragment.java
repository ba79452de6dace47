/*
 * Shows a paged grid of gifts fetched from a server with pull-to-refresh, plus buttons to leave,
 * open the integral ranking and open the user's gift history. Pulling down reloads from page 1.
 * Pulling up appends the next page while more gifts remain. Each load runs in SyncTask: the fetch
 * happens on a background thread and fills mGifts. The results are then pushed into the adapter on
 * the UI thread. The fields page, hasMoreGifts and mGifts carry the paging state between loads.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.zb.R;
import com.tencent.zb.TestIntegralRankActivity;
import com.tencent.zb.activity.gift.GiftHistActivity;
import com.tencent.zb.adapters.gift.GiftListFragmentAdapter;
import com.tencent.zb.models.Gift;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GiftHttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both the refresh listener and the grid item listener, so the pull callbacks
 * below drive every load.
 */
public class GiftListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView>,
        AdapterView.OnItemClickListener {


    public static final String TAG = "GiftFragment";

    /**
     * Page size sent to the server; set to 9 in the constructor.
     */
    public int PERPAGE;
    public int page = 1;
    /**
     * Recomputed on every successful response; while false, a pull-up ends the indicator at once
     * instead of loading.
     */
    public boolean hasMoreGifts;
    public Activity mActivity;    
    /**
     * Shared by both navigation click handlers, so each click overwrites the intent built by the
     * previous one.
     */
    public Intent intent;
    
    /**
     * Replaced with a new list on a pull-down load and appended to on a pull-up, then handed to
     * the adapter by updateAdapter.
     */
    public ArrayList<Gift> mGifts;

    public PullToRefreshGridView mPullRefreshGridView;
    public GiftListFragmentAdapter mAdapter;
    public TextView mGiftsNotice;
    public SyncTask mSyncTask;

    public TestUser mUser;
    public ImageView mBack;
    public LinearLayout mMyGift;
    public TextView mIntegralHistory;

    public GiftListFragment() {
        PERPAGE = 9;
        page = 1;
    }

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.gifts_list, container, false);

        try {
            mActivity = getActivity();
            mActivity.getIntent().getExtras();
            mUser = UserUtil.getUser(mActivity);
            
            mBack = (ImageView) rootView.findViewById(R.id.back);
            mIntegralHistory = (TextView) rootView.findViewById(R.id.integral_history);
            mMyGift = (LinearLayout) rootView.findViewById(R.id.my_gift);
            
            mBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mActivity.finish();
				}
			});
            mIntegralHistory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intent = new Intent(mActivity, TestIntegralRankActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);// 添加用户参数
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
            mMyGift.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intent = new Intent(mActivity, GiftHistActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", mUser);// 添加用户参数
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
            
            mGiftsNotice = (TextView) rootView.findViewById(R.id.gifts_notice);

            mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);
            mPullRefreshGridView.setOnRefreshListener(this);
            
            mGifts = new ArrayList<Gift>();
            mAdapter = new GiftListFragmentAdapter(mActivity, mUser);
            
            // The indicator is turned on before the first load starts, so it shows while
            // setAndUpdateAdapter triggers onRefresh.
            mPullRefreshGridView.setRefreshing(true);
            setAndUpdateAdapter(mAdapter);

        } catch (final Exception e) {
            // Any failure while wiring the view is only logged, and the inflated view is still
            // returned, possibly with some listeners missing.
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        DeviceUtil.checkNetwork(mActivity);
        // Pushes whatever mGifts holds into the adapter, so a return to this screen shows the last
        // loaded list without a new fetch.
        updateAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Only stops the refresh animation; a running SyncTask keeps going and still delivers its
        // result.
        if (mPullRefreshGridView.isRefreshing()) {
            mPullRefreshGridView.onRefreshComplete();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<GridView> refreshView) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<GridView> refreshView) {
        Log.d(TAG, "has more gifts:" + hasMoreGifts);
        // When nothing is left, the indicator must be ended by hand, or the footer keeps spinning.
        if (hasMoreGifts) {
            onRefresh();
        } else {
            refreshView.onRefreshComplete();// 加载完了，不能显示加载更多
            refreshView.clearAnimation();
        }
    }

    /**
     * Each call starts a new SyncTask; a task that is still running is not cancelled first.
     */
    public void onRefresh() {
        mPullRefreshGridView.setRefreshing(true);
        mSyncTask = new SyncTask();
        mSyncTask.execute();

    }

    public class SyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mGiftsNotice.setVisibility(View.GONE);
            showProgress();
        }

        private boolean run() {
        	Log.d(TAG, "RefreshTask start");
            boolean remoteRet = getGiftFromRemote();
            // A cancelled task reports failure even if the fetch succeeded, so onPostExecute
            // leaves the adapter untouched.
            if (this.isCancelled()) {
                return false;
            }
            return remoteRet;
        }

        @Override
        public Boolean doInBackground(final Void... args) {
            // Any runtime error during the fetch becomes a plain false result instead of crashing
            // the background thread.
            try {
                return run();
            } catch (final Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (success) {
                Log.d(TAG, "Refresh success");
                updateAdapter();

                // The empty-list notice is shown only after a successful load that produced no
                // gifts; a failed load leaves it hidden from onPreExecute.
                if (mAdapter != null && mAdapter.getCount() != 0) {
                    mGiftsNotice.setVisibility(View.GONE);
                } else {
                    mGiftsNotice.setVisibility(View.VISIBLE);
                }
            }

            // Runs whether or not the load succeeded, so the indicator and the progress display
            // always end together.
            if (mPullRefreshGridView.isRefreshing()) {
                mPullRefreshGridView.onRefreshComplete();
            }
            closeProgress();
        }

    }

    /**
     * Returns true for any non-null response, even when the result code is nonzero; in that case
     * the list is left as it was. It returns false for a null response or malformed JSON. Paging
     * example with 20 gifts on the server: page 1 adds 9 and moves to page 2, then 18 and page 3,
     * then 20 and page 4. After that, 20 < 20 is false, so nothing is added and hasMoreGifts
     * becomes false.
     */
    private boolean getGiftFromRemote() {
        boolean getGiftSuccess = false;
        try {
            // A visible header means a pull-down, which always restarts from the first page.
            if (mPullRefreshGridView.isHeaderShown()) {
                page = 1;
            }
            JSONObject json= GiftHttpRequest.getGiftFromRemote(mUser, page,PERPAGE);
            if(json!=null){
            // The list is reset only after a response arrived, so a failed pull-down keeps the old
            // gifts.
            if (mPullRefreshGridView.isHeaderShown()) {
                mGifts = new ArrayList<Gift>();
            }
            int result = json.getInt("result");// 是否返回成功
            Log.i(TAG,"getGiftFromRemote result: "+result);
            if (result == 0) {
                int totalGiftCount = json.getInt("count"); // 总数
                // 得到返回的礼品数组
                JSONArray jAry = json.getJSONArray("data");
                Log.d(TAG, "get hist from remote, data:"+jAry.toString());
                int len = jAry.length();
                // Compares the count held before this page is added, so the final page is still
                // accepted and only the call after it reports no more.
                hasMoreGifts = mGifts.size() < totalGiftCount;
                Log.d(TAG, "has more gifts: " + hasMoreGifts);
                if (hasMoreGifts) {
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = jAry.getJSONObject(i);
                        Gift gift = new Gift();
                        gift.setId(jo.getInt("id"));
                        gift.setName(jo.getString("name"));
                        gift.setImgSrc(jo.getString("imgSrc"));
                        gift.setIntegration(jo.getLong("integral"));
                        gift.setKind(jo.getInt("kind"));
                        gift.setNeedCheckCredit(jo.getInt("needCheckCredit")); //需要验证实名
                        mGifts.add(gift);

                    }
                }
                Log.d(TAG, "Found new " + jAry.length() + " gitfs");
               
                Log.d(TAG, "giftList size " + mGifts.size());
                Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshGridView.isFooterShown());
               
               
                // A pull-down leaves page at 1 and so advances to 2, keeping the next pull-up on
                // the page after the one just loaded.
                if ((mPullRefreshGridView.isFooterShown()||page==1) && hasMoreGifts) {
                    page++;
                }
            }
            getGiftSuccess = true;
            }
        } catch (final JSONException e) {
            Log.e(TAG, "mPullRefreshGridView content is unknow", e);
        }
        return getGiftSuccess;
    }

    private void setAndUpdateAdapter(final GiftListFragmentAdapter adapter) {
        final GridView gv = mPullRefreshGridView.getRefreshableView();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        onRefresh();
    }

    /**
     * Hands the current list to the adapter and redraws it; the adapter is reattached only if the
     * grid lost it.
     */
    private void updateAdapter() {
        Log.d(TAG, "update adaper");

        mAdapter.setGifts(this.mGifts);
        mAdapter.notifyDataSetChanged();

        final GridView gv = mPullRefreshGridView.getRefreshableView();
        if (gv.getAdapter() != mAdapter) {
            gv.setAdapter(mAdapter);
        }
    }
}
