/*
 * Lists the user's gift exchanges in a pull-to-refresh list and opens the detail screen for a
 * tapped row. Every load goes through onRefresh, which starts a RefreshTask. Its background step
 * calls getIntegralHistFromRemote, which fetches one page of PERPAGE entries, replaces or extends
 * mGiftHistorys and advances page. onPostExecute then hands the list to the adapter on the UI
 * thread. The shown header and the stored "hasExchanged" flag decide whether a load restarts from
 * page 1. onPause cancels a running load, and onResume starts it again.
 */
package com.tencent.zb.activity.gift;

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
import com.tencent.zb.R;
import com.tencent.zb.adapters.gift.GiftHistFragmentAdapter;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.models.GiftHistory;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GiftHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftHistActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
	public static final String TAG = "GiftHistActivity";
	public Activity mActivity;
	public TestUser mUser;
	public PullToRefreshListView mPullRefreshListView;
	public GiftHistFragmentAdapter mAdapter;
    /**
     * The newest task started by onRefresh. onPause cancels it when a refresh is showing.
     */
    public RefreshTask mRefreshTask;
    /**
     * Set when onPause cancels a running load, so that the next onResume starts a fresh one.
     */
    private boolean mRefreshCancelled;
    /**
     * The page requested by a load that does not restart. Only getIntegralHistFromRemote resets it
     * to 1 or advances it by one.
     */
    public int page;
    public LinearLayout mBack;
    public TextView mGiftsNotice;
    public int PERPAGE;
    /**
     * The entries in display order. updateAdapter hands this list to the adapter, and onItemClick
     * indexes it by row.
     */
    public List<GiftHistory> mGiftHistorys;
    /**
     * Whether the server count exceeded the entries held at the last successful fetch. When false,
     * a pull-up finishes without a request.
     */
    public boolean hasMoreHistory;
    public SharedPreferences mShared;
    public boolean hasExchanged;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		mActivity = this;
        setContentView(R.layout.gifts_hist_list);
        mActivity.getIntent().getExtras();
	    mUser = UserUtil.getUser(mActivity);
		mGiftsNotice = (TextView) findViewById(R.id.gifts_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // These starting values must exist before setAndUpdateAdapter below, because that call
        // starts the first fetch right away.
        page = 1;
        PERPAGE = 10;
        hasMoreHistory = true;
        mGiftHistorys = new ArrayList<GiftHistory>();
        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new GiftHistFragmentAdapter(mActivity);
        // This first load runs while hasExchanged is still false, so it asks for the current page.
        // onResume runs next, reads the stored flag and can start another load.
        setAndUpdateAdapter(mAdapter);
        mShared = mActivity.getSharedPreferences("zb", 0);
        
        mBack = (LinearLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a load in progress is cancelled. A cancelled AsyncTask does not reach
		// onPostExecute, so the spinner is stopped here instead.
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
		// The flag defaults to true when never stored. True restarts from page 1 with a new fetch,
		// while false only redraws the entries already held. Each successful fetch stores false.
		// A load cancelled on pause is started again as well.
		hasExchanged = mShared.getBoolean("hasExchanged", true);
		Log.d(TAG, "hasExchanged:" + hasExchanged);
		if (hasExchanged || mRefreshCancelled) {
			mRefreshCancelled = false;
			setAndUpdateAdapter(mAdapter);
		} else {
			updateAdapter();
		}
	}

	
	  /**
	   * Attaches the adapter and the click listener to the inner ListView, then starts a load.
	   * onCreate and onResume both call it with the same adapter.
	   */
	  private void setAndUpdateAdapter(GiftHistFragmentAdapter adapter) {
		    // Handler for list item components
		    ListView listView = mPullRefreshListView.getRefreshableView();
		    listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		    
		    //do first refresh
		    onRefresh();
		  }

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// the list's first row is the pull-to-refresh header
		GiftHistory giftHistory = mGiftHistorys.get(arg2-1);
		Intent intent = new Intent(mActivity, GiftExchangeDetailActivity.class);
		Bundle bundle = new Bundle();
		// The record is passed whole as a Serializable under "giftHistory", the key
		// GiftExchangeDetailActivity reads.
		bundle.putSerializable("giftHistory", giftHistory);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	  
		/**
		 * Shows the refresh state on the given view before loading. onRefresh then sets the same
		 * state on the list.
		 */
		public void doRefresh(PullToRefreshBase<ListView> mPullRefreshListView) {
			mPullRefreshListView.setRefreshing(true);
			onRefresh();
		}

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// A pull-down leaves the header shown, so the fetch asks for page 1 and replaces the
        	// list.
        	onRefresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	Log.d(TAG, "has more history:" + hasMoreHistory);
    		// A pull-up fetches only while the last fetch reported more entries. Otherwise the
    		// footer is dismissed at once without a request.
    		if (hasMoreHistory) {
    			onRefresh();
    		} else {
    			refreshView.onRefreshComplete();
    			refreshView.clearAnimation();
    		}
        }

	private void updateAdapter() {
		// Redraws from the entries already held and makes no request.
		mAdapter.setGiftHistorys(mGiftHistorys);
		mAdapter.notifyDataSetChanged();
	}

	
    /**
     * Each load gets a new task, because an AsyncTask can execute only once.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {

    	@Override
        public void onPreExecute() {
            super.onPreExecute();
            mGiftsNotice.setVisibility(View.GONE);
        }
    	
        @Override
        public Boolean doInBackground(Void... pars) {
            try {
                // Catching Exception turns any error in the fetch into false. onPostExecute then
                // skips the list update and only stops the spinner.
                return run();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On success the adapter is redrawn, and the empty-list notice is shown only when the
            // adapter reports no rows. Storing "hasExchanged" as false makes the next resume only
            // redraw.
            if (success) {
            	Log.d(TAG, "Refresh success");
    			updateAdapter();
    			if (mAdapter != null && mAdapter.getCount() != 0) {
    				mGiftsNotice.setVisibility(View.GONE);
    			}else{
    				mGiftsNotice.setVisibility(View.VISIBLE);
    			}
    			SharedPreferences.Editor edit = mShared.edit();  
	    		edit.putBoolean("hasExchanged", false); 
	    		edit.apply();
	    		hasExchanged = false;
            }
            // The spinner stops whether or not the load succeeded.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

        private boolean run() {
            Log.d(TAG, "RefreshTask start");
           boolean result = getIntegralHistFromRemote();
            // A task cancelled during the request reports failure even when the request itself
            // worked.
            if (isCancelled()) {
                return false;
            }
            return result;
        }
    }
    
    public void onRefresh() {
    	// An earlier task that is still running is not cancelled here. mRefreshTask is simply
    	// replaced.
    	mPullRefreshListView.setRefreshing(true);
    	mRefreshTask = new RefreshTask();
    	mRefreshTask.execute();
    }
    
    /**
     * Runs on the background thread. Returns false for a null response or a JSON error, and true
     * otherwise. A nonzero result also returns true but changes nothing.
     */
    private boolean getIntegralHistFromRemote() {
    	try {
    		// A shown header means a pull-down. The page and old entries are reset only after a
    		// reply with result 0, so a null or failed response keeps them.
    		boolean isPullDown = mPullRefreshListView.isHeaderShown();
    		// A reset load asks for page 1. Otherwise the request uses the stored page.
    		JSONObject json = GiftHttpRequest.getMyGiftsFromRemote(mUser, (isPullDown || hasExchanged) ? 1 : page, PERPAGE);
			if (json == null) {
				return false;
			}
			int result = json.getInt("result");
			Log.i(TAG, "getIntegralHistFromRemote result: " + result);

			if (result == 0) {
				if (isPullDown || hasExchanged) {
					page = 1;
					mGiftHistorys = new ArrayList<GiftHistory>();
				}
				int count = json.getInt("count");
				JSONArray jsonArray = json.getJSONArray("data");
				Log.d(TAG, "get hist from remote, data:" + jsonArray.toString());
				int array_size = jsonArray.length();
		        // This is computed before the page is added. With count 25 and 20 entries held it
		        // is true, and the last 5 are added. The next pull-up finds 25 < 25 false, adds
		        // nothing and blocks later pull-ups.
		        this.hasMoreHistory = mGiftHistorys.size() < count;
		        if (hasMoreHistory) {
			        for (int i = 0; i < array_size; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						GiftHistory giftHistory = new GiftHistory();
						// A missing key yields "" or 0 instead of failing the parse, so a sparse
						// entry is still listed.
						giftHistory.setGiftName(obj.has("giftName") ? obj.optString("giftName") : "");
						giftHistory.setAmount(obj.has("amount") ? obj.optLong("amount") : 0);
						giftHistory.setGiftId(obj.has("giftID") ? obj.optLong("giftID") : 0);
						giftHistory.setCreatedAt(obj.has("created_at") ? obj.optString("created_at") : "");
						giftHistory.setUsedIntegral(obj.has("usedIntegral") ? obj.optLong("usedIntegral") : 0);
						giftHistory.setImageSrc(obj.has("imgSrc") ? obj.optString("imgSrc") : "");
						giftHistory.setState(obj.has("state") ? obj.optInt("state") : 0);
						giftHistory.setDetail(obj.has("detail") ? obj.optString("detail") : "");
						giftHistory.setAddress(obj.has("address") ? obj.optString("address") : "");
						giftHistory.setRecipient(obj.has("recipient") ? obj.optString("recipient") : "");
						giftHistory.setPhoneNo(obj.has("phoneNo") ? obj.optString("phoneNo") : "");
						giftHistory.setGiftKind(obj.has("kind") ? obj.optInt("kind") : 0);
						mGiftHistorys.add(giftHistory);
			      	}
		        }
		      	Log.d(TAG, "giftHistory: " + mGiftHistorys.toString());
		      	Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
				// page advances only after a pull-up (footer shown) or a first-page load, and only
				// while more remain. With count 25 and PERPAGE 10, page 1 loads 10 and moves page
				// to 2. Pull-ups then load pages 2 and 3 and move page to 3 and then 4.
				if ((mPullRefreshListView.isFooterShown() || page == 1) && hasMoreHistory) {
					page++;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "getIntegralHistFromRemote content is unknow", e);
			return false;
		}
		return true;
	}
}
