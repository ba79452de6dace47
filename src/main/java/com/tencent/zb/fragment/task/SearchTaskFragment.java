/*
 * Shows a paged, pull-to-refresh list of tasks matching a keyword plus filters for type, product
 * and execute type. The filters start from the fragment arguments. Each refresh starts a
 * GetSearchTaskFromServer task whose background step calls getRecommendTestTaskFromRemote, and
 * that call appends one page of up to 10 tasks to the shared tasks list and advances searchPage.
 * onPostExecute then hands a copy of tasks to the adapter on the UI thread. A watcher thread ends
 * the refresh with a toast if a fetch passes 60 seconds. onPause cancels a running fetch, and
 * onResume, a preference flag or a TaskFilterEvent restart paging at 1; onDoCreateView must run
 * first, as it sets up the views, user and adapter.
 */
package com.tencent.zb.fragment.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.R;
import com.tencent.zb.activity.task.TaskSearchActivity;
import com.tencent.zb.adapters.task.DiscoveryAdapter;
import com.tencent.zb.event.TaskFilterEvent;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTaskFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener  {

    public Activity mActivity;
    public TestUser mUser;
    public SharedPreferences mShared;
    public static String TAG = "SearchTaskFragment";
    public List<TestTask> tasks;
    /**
     * One-based number of the next page to request; it advances only after a page reports more
     * tasks remaining.
     */
    public int searchPage;
    public PullToRefreshListView mPullRefreshListView;
    public TextView mTasksNotice;
    public boolean hasMoreTask; // the flag to mark server has more task to push
    public DiscoveryAdapter mAdapter;
    public GetSearchTaskFromServer mGetSearchTaskFromServer;
    
    public int queryTaskType;
    public TextView mSearchKeyword;
    public String searchContent;
    public int productId;
    public int executeType;
    public int queryRet;
    public String queryMsg;
    /**
     * Set when onPause cancels a fetch, so the next onResume reloads from page 1.
     */
    private boolean mRefreshCancelled;
    
    public Toast toast = null;
    
    /**
     * The tab index is stored as executeType, which is one of the server filters.
     */
    public static SearchTaskFragment getInstance(int queryTaskType,String searchContent,int productId,int tabIndex) {
    	SearchTaskFragment f = new SearchTaskFragment();
    	Bundle args = new Bundle();
        args.putInt("queryTaskType", queryTaskType);
        args.putString("searchContent", searchContent);
        args.putInt("productId", productId);
        args.putInt("executeType", tabIndex);
        f.setArguments(args);
        Log.d(TAG, "SearchTaskFragment getInstance, queryTaskType: " + queryTaskType + ", productId: "+productId 
        		+ ", executeType: "+tabIndex +", searchContent:"+searchContent);
        return f;
    }
    
    public SearchTaskFragment() {
    	super();
    	this.mAdapter = null;
    	this.mTasksNotice = null;
    	this.mPullRefreshListView = null;
    	this.tasks = null;
    	this.mUser = null;
    	this.mShared = null;
    	this.queryTaskType = 0;
    	this.searchContent = "";
    	this.productId = 0;
    	// Placeholder only; onDoCreateView overwrites these fields from the arguments.
    	this.executeType = -1;
    	this.queryRet = 0;
    	this.queryMsg = "";
    }
    
    private boolean getRecommendTestTaskFromRemote() {
    	boolean result = false;
    	JSONObject recommendTasks = null;
    	
    	this.queryRet = 0;
    	this.queryMsg = "";

        // A header pull means a full reload, so paging restarts at 1. The page and list are reset
        // further down only once a reply with result 0 has arrived.
        boolean isPullDown = this.mPullRefreshListView.isHeaderShown();
        
		try {
			Log.d(TAG, "productId: " + productId + ", executeType:"+executeType);
			// Requests 10 tasks per page; the last two arguments are passed through as given.
			recommendTasks = TaskHttpRequest.getTaskByNameFromRemote(this.mUser, searchContent, isPullDown ? 1 : this.searchPage, 10, queryTaskType, productId, executeType, -1, 0);
			if (null != recommendTasks) {
				this.queryRet = recommendTasks.getInt("result");
				this.queryMsg = recommendTasks.getString("msg");
				
				if (this.queryRet == 0) { // query successfully
					if (isPullDown) {
						this.searchPage = 1;
						this.tasks = new ArrayList<TestTask>();
					}
					int taskCount = recommendTasks.getInt("count");
					JSONArray dataTasks = recommendTasks.getJSONArray("data");
					
					Log.d(TAG, "get task from remote, count:" + taskCount);
					int size = dataTasks.length();
					// Compares the count before this page is added: with count 25 and 20 tasks
					// held, this is true and the page is appended. With 25 held it is false, so
					// the page's data is ignored and later pull-ups close at once.
					this.hasMoreTask = (this.tasks.size() < taskCount);
					if (this.hasMoreTask == true) {
						for (int i = 0; i < size; ++i) {
							JSONObject task = dataTasks.getJSONObject(i);
							this.tasks.add(TaskFactory.getTask(task));
						}
					}
	
					Log.d(TAG, "refresh, isFooterShown:" + this.mPullRefreshListView.isFooterShown());
	
					// After a footer load or a first-page load with more tasks remaining, the page
					// moves on, so page 1 becomes 2 and the next pull-up asks for page 2.
					if (this.mPullRefreshListView.isFooterShown() || (this.searchPage == 1)) {
						if (this.hasMoreTask == true) {
							this.searchPage++;
						}
					}
				}
				// A non-zero result still counts as success, so the list is redrawn from the tasks
				// already held. Only a null reply or a JSON error, such as a missing key, returns
				// false.
				result = true;
			}
			else {
				Log.d(TAG, "get task from remote is null.");
			}
				
		} catch (JSONException e) {
			Log.e(TAG, "getTaskByNameFromRemote content is unknow", e);
		}
		return result;
    }
    
    private void setAndUpdateAdapter(DiscoveryAdapter adapter) {
        Log.d(TAG, "setAndUpdateAdapter");
        ListView listview = this.mPullRefreshListView.getRefreshableView();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        // Every first load starts at page 1, shown with the refresh indicator through
        // updateAdapterFromRemote(true).
        this.searchPage = 1;
        updateAdapterFromRemote(true);
    }
    
    private void showTextToast(String text) {
		// One Toast is kept and its text replaced, so repeated messages update the shown toast
		// instead of queuing new ones.
		if (this.toast == null) {
			this.toast = Toast.makeText(mActivity.getApplicationContext(),
					text, Toast.LENGTH_SHORT);
		} else {
			this.toast.setText(text);
		}
		
		this.toast.show();
	}
    
    private void updateAdapter() {
        // The adapter gets its own copy, as the fetch adds the next page to tasks off the UI thread.
        mAdapter.setTestTasks(new ArrayList<TestTask>(tasks));
        mAdapter.notifyDataSetChanged();
    }

    private void updateAdapterFromRemote(boolean reset) {
    	if (reset == true) {
    		// Shows the refresh indicator before the fetch starts; passing false starts the fetch
    		// without forcing it on.
    		this.mPullRefreshListView.setRefreshing(true);
    	}
        onPullDownToRefresh(this.mPullRefreshListView);
    }
    
    public View getShowView() {
    	return this.mPullRefreshListView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "on destroy");
        super.onDestroy();
        mAdapter.clear();
        // Matches the register call in onDoCreateView so the bus stops delivering filter events to
        // a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");        
        View view = inflater.inflate(R.layout.test_signup, container, false);
        try {
			this.mActivity = this.getActivity();
			this.mUser = UserUtil.getUser(this.mActivity);
			this.mShared = this.mActivity.getSharedPreferences("zb", 0);

			Bundle args = getArguments();
			queryTaskType = args.getInt("queryTaskType");
			productId = args.getInt("productId");
			executeType = args.getInt("executeType");
			searchContent=args.getString("searchContent");
			Log.d(TAG, "onCreate queryTaskType: " + queryTaskType + ", productId: "+productId +", executeType: "+ executeType+",searchContent:"+searchContent);
			// TAG is static, so this renamed tag applies to log lines from every instance, not
			// just this one.
			TAG = "SearchTaskFragment" + queryTaskType;
			Log.d(TAG, "queryTaskType: " + queryTaskType);

			tasks = new ArrayList<TestTask>();
			searchPage = 1;
			hasMoreTask = true;
			mTasksNotice = (TextView) view.findViewById(R.id.tasks_notice);
        	mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        	mSearchKeyword = (TextView)view.findViewById(R.id.test_search_keyword);
        	mSearchKeyword.setHint("输入关键字查询任务");
        	// Only a drag opens the search screen. Returning true consumes every touch, so the
        	// field's own handling, focus included, never runs.
        	mSearchKeyword.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_MOVE){
						Intent intent = new Intent(mActivity, TaskSearchActivity.class);
						startActivity(intent);
					}
					return true;
				}
			});
        	setupHideKewyboard(mActivity, view);
        	mPullRefreshListView.setOnRefreshListener(this);
			mAdapter = new DiscoveryAdapter(mActivity, mUser, 1);
			setAndUpdateAdapter(mAdapter);
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}
        
        return view;
    }

	@Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The list's positions sit one ahead of the adapter's, so position 1 maps to item 0. Any
        // failure in the lookup or navigation is only logged.
        int index = position - 1;
        try {
            TestTask task = (TestTask)mAdapter.getItem(index);
            Log.d(TAG, "onItemClick:" + task.toString());
            TaskUtil.gotoTaskDetail(mActivity, mUser, task);
        } catch (Exception e) {
        	Log.d(TAG, "goto task error:" + e.toString());
        }
        
    }

	@Override
	public void onPause() {
		super.onPause();
		// A running fetch is interrupted and the indicator stopped. The flag makes onResume
		// reload, since the list may hold a partly applied page.
		if (this.mPullRefreshListView.isRefreshing()) {
			this.mGetSearchTaskFromServer.cancel(true);
			mRefreshCancelled = true;
			this.mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullDownToRefresh");
		onRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    	Log.d(TAG, "onPullUpToRefresh");
    	if (this.hasMoreTask == true) {
    		onRefresh(refreshView);
    	} else {
    		// 没有更多的task时, 直接关闭刷新操作
            refreshView.onRefreshComplete();
    		refreshView.clearAnimation();
    	}
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    	// Each refresh gets a new task instance, because an AsyncTask can run only once.
    	this.mGetSearchTaskFromServer = new GetSearchTaskFromServer();
    	this.mGetSearchTaskFromServer.execute();
    	final GetSearchTaskFromServer getSearchTaskFromServer = this.mGetSearchTaskFromServer;
    	Thread thread = new Thread() {
    	    @Override
    	    public void run() {
    	        try {
    	            // This waits on the task started above, even if a later refresh replaces
    	            // the field.
    	            getSearchTaskFromServer.get(60000L,TimeUnit.MILLISECONDS);
    	        } catch (InterruptedException e) {
    	        } catch (ExecutionException e) {
    	        } catch (TimeoutException e) {
    	        	// Runs on the UI thread because the toast and the list indicator must be
    	        	// touched there. The check skips the cancel if the refresh has already ended.
    	        	mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							
			    	        if (mPullRefreshListView.isRefreshing()) {
			    				getSearchTaskFromServer.cancel(true);
			    				mPullRefreshListView.onRefreshComplete();
			    			}
						}
					});
    	        } catch (CancellationException e) {
    	        }
            }
    	};
    	thread.start();
    }
    
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        DeviceUtil.checkNetwork(mActivity);
        Log.d(TAG, "onResume queryTaskType: " + queryTaskType + ", productId: "+productId+", executeType: "+executeType);
		// Reloads from page 1 after a cancelled fetch or when the shared flag asks for it;
		// otherwise it just redraws the tasks already held.
		if (mRefreshCancelled || Boolean.valueOf(mShared.getBoolean("taskSearchNeedFresh", false))) {
			if (this.mPullRefreshListView.isRefreshing()) {
				Log.d(TAG, "already refreshing, return.");
				// This early return leaves both the flag and mRefreshCancelled set, so a later
				// resume still reloads.
				return;
			}
			mRefreshCancelled = false;
			this.searchPage = 1;
    		this.tasks = new ArrayList<TestTask>();
    		onRefresh(this.mPullRefreshListView);
		} else {
			updateAdapter();
		}
		// Clears the flag so the next resume doesn't reload again unless something sets it anew.
		SharedPreferences.Editor editor = this.mShared.edit();
        editor.putBoolean("taskSearchNeedFresh", false);
        editor.apply();
    }

    @Subscribe
    public void onTaskFilterEvent(TaskFilterEvent event) {
    	Log.d(TAG, "onTaskFilterEvent:" + event.toString()); 
    	// Events that arrive during a running fetch are dropped, and their filter values are not
    	// kept.
    	if (this.mPullRefreshListView.isRefreshing()) {
			Log.d(TAG, "already refreshing, return.");
			return;
		}
    	executeType = event.getExecuteType();
		productId = event.getProductId();
    	Log.d(TAG, "onResume queryTaskType: " + queryTaskType + ", productId: "+productId +", executeType: "+ executeType);
    	// The new filters replace the old ones and the list restarts from page 1 with an empty
    	// task list.
    	this.searchPage = 1;
    	this.tasks = new ArrayList<TestTask>();
    	onRefresh(this.mPullRefreshListView);
    }
	
	public class GetSearchTaskFromServer extends AsyncTask<Void, Void, Boolean> {
		@Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
			
            // stop notice
        	mTasksNotice.setVisibility(View.GONE);
            // onPreExecute runs on the UI thread before the background step, so the empty-list
            // notice is hidden and the indicator shown before any network work.
            mPullRefreshListView.setRefreshing();
        }
        
        @Override
        public Boolean doInBackground(Void... params) {
        	Log.d(TAG, "Sync get recommend task start");
        	boolean result = false;
        	try {
        		Log.d(TAG, "page before add recommend:" + searchPage);
        		// Runs the network call off the UI thread. It changes tasks and searchPage
        		// directly, and onPostExecute reads them afterwards.
        		result = getRecommendTestTaskFromRemote();
				// A cancelled task's result goes to onCancelled rather than onPostExecute, so the
				// list is not redrawn for it.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				
				return result;
			} catch (Exception e) {
				Log.e(TAG, "get search task from remote error", e);
			}
        
        	return false;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result == true) {
    			Log.d(TAG, "Refresh success");

    			// Only a successful fetch redraws the list and decides whether the empty-list
    			// notice shows. A failed one leaves both as they were.
    			updateAdapter();
    			if (tasks == null || tasks.size() == 0) {
    	        	mTasksNotice.setVisibility(View.VISIBLE);
                } else {
                	mTasksNotice.setVisibility(View.GONE);
                }
    		}
    		Log.d(TAG, "mPullRefreshListView is refresh:" + mPullRefreshListView.isRefreshing());
    		
            // The indicator may already have been stopped by onPause or the timeout handler, hence
            // the check before completing it.
            if (mPullRefreshListView.isRefreshing()) {
            	mPullRefreshListView.onRefreshComplete();
            }
    		closeProgress();
        }
    }
}
