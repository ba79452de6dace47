/*
 * Builds the home screen: onDoCreateView binds the views and click targets, registers two
 * broadcast receivers and calls refreshData, which starts four AsyncTasks for the hot task list,
 * the banners, the top gift and the user's task and point totals. Each task makes its HTTP call
 * and parses JSON in doInBackground, writing into this fragment's shared fields such as tasks,
 * banners and mRedPointCount, and sets views in onPostExecute or onCancelled on the UI thread.
 * onResume and the two receivers start the notice-marquee and unread-message tasks instead; their
 * results drive initView/setView and the badge. Pulling either way reruns refreshData, and the
 * task-list task is the one that stops the refresh animation.
 */
package com.tencent.zb.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dreamlive.upmarqueeview.UPMarqueeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.SwipeMenu;
import com.handmark.pulltorefresh.library.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.SwipeMenuItem;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.zb.R;
import com.tencent.zb.activity.gift.GiftListActivity;
import com.tencent.zb.activity.message.MessageRedpointActivity;
import com.tencent.zb.activity.task.DiscoveryFragmentActivity;
import com.tencent.zb.activity.task.MyTaskFragmentActivity;
import com.tencent.zb.adapters.task.DiscoveryAdapter;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.loader.GlideImageLoader;
import com.tencent.zb.models.Dynamic;
import com.tencent.zb.models.Gift;
import com.tencent.zb.models.TaskFactory;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.home.CrowdBanner;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.HomeHttpRequest;
import com.tencent.zb.utils.http.MessageHttpRequest;
import com.tencent.zb.utils.http.NoticeHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * Serves as the pull-to-refresh listener for the outer scroll view and the item-click listener for
 * the task ListView; both are registered on this instance in onDoCreateView.
 */
public class HomeFragment extends BaseFragment implements OnRefreshListener2<ScrollView> , OnItemClickListener{
	public static final String TAG = "HomeFragment";
	/**
	 * Static, so every instance of this fragment shares it; reassigned from UserUtil.getUser in
	 * each onDoCreateView and passed to every HTTP request and web page opened from here.
	 */
	public static TestUser mUser;
	/**
	 * Set in onDoCreateView and used as the context for intents, receiver registration and
	 * inflation, so it stays null until the view has been created.
	 */
	public Activity mActivity;
	// 签到按钮
	public LinearLayout mSignBtnLayout;
	// 换礼按钮
	public RelativeLayout mGiftLayout;
	// Images
	public ImageView mGiftImg;
	// Texts
	public TextView mGiftName;
	public TextView mGiftIntegral;
	public TextView mGiftExchangeCnt;
	/**
	 * Image-loader settings built in onDoCreateView and used for the gift image.
	 */
	public DisplayImageOptions options;
	// 任务积分
	public LinearLayout mTaskIntegralLayout;
	// 我的任务
	public LinearLayout mMyTaskLayout;
	// 我的任务
	public TextView mTaskCntTotal;
	public TextView mTaskCntYestoday;
	// 我的积分
	public LinearLayout mIntegralLayout;
	// 我的积分
	public TextView mIntegralTotal;
	public TextView mIntegralYestoday;
	// 查看更多
	public LinearLayout mMoreTaskLayout;
	//热门动态公告
	public LinearLayout mUpMarqueeViewLayout;
	/**
	 * Created and registered once in onDoCreateView and unregistered in onDestroy; the same
	 * applies to mMessageCountBroadcastReceiver.
	 */
	public UpMarqueeBroadcastReceiver mUpMarqueeBroadcastReceiver;
	public UPMarqueeView mUpview;
	/**
	 * Replaced on a background thread by getUpMarqueeFromServer when a reply has result 0; setView
	 * reads it to build one marquee row per entry.
	 */
	public List<Dynamic> mDynamicList = new ArrayList<Dynamic>();
	/**
	 * Rebuilt by setView on each marquee refresh and handed to mUpview.
	 */
	public List<View> mViews = new ArrayList<View>();
	// 消息位置布局
	public RelativeLayout mMessageLayout;
	// 小红点
	public TextView mRedPoint;
	/**
	 * Unread count written by getMyMessageCountFromServer; reset to 0 in onDoCreateView and left
	 * unchanged when a reply has a non-zero result.
	 */
	public int mRedPointCount;
	public BadgeView mBadgeRedPoint;
	// 消息次数广播监听，广播会强制更新小红点
	public MessageCountBroadcastReceiver mMessageCountBroadcastReceiver;
	// 热门任务
	public LinearLayout mHotTaskLayout;
	
    /*页面刷新*/
    public PullToRefreshScrollView mPullRefreshListView;
    public ListView mTaskListView;
    public DiscoveryAdapter mAdapter;
    
    // 列表分页信息
    public int page;
	public int PERPAGE;//每一页多少条
	public boolean hasMoreTask;
	// 刷新task loader
	public GetTaskListFromServer mGetTaskListFromServerTask;// 刷新任务列表
	
    /*积分信息*/
    public class GetTaskIntegralInfoFromServer extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The zero defaults remain whenever a key is missing or result is non-zero; such a reply
		 * still counts as success, so the views then show 0.
		 */
		public int realIntegral = 0;
		public int intagralYesterday = 0;
		public int taskCntTotal = 0;
		public int taskCntYesterday = 0;
    	
		@Override
		public void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "onCancelled");
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A null reply or any exception returns false, which leaves the four text views with their
		 * previous text.
		 */
		@Override
		public Boolean doInBackground(Void... args) {
			try {
				Log.d(TAG, "GetTaskIntegralInfoFromServer start");
				JSONObject json = HomeHttpRequest.getMyTaskIntegralInfoFromServer(mUser);

				if (json == null) {
					return false;
				} else {
					Log.d(TAG, "json: " + json.toString());
					banners = new ArrayList<CrowdBanner>();

					// getInt throws JSONException when result is absent; the catch below turns
					// that into false.
					int result = json.getInt("result");
					Log.i(TAG, "GetTaskIntegralInfoFromServer result: " + result);
					if (result == 0) {
						JSONObject object = json.getJSONObject("data");
						// has() guards each key so a missing one becomes 0, and optInt also gives
						// 0 for a value that is not a number.
						realIntegral = object.has("realIntegral") ? object.optInt("realIntegral") : 0;
						intagralYesterday = object.has("intagralYesterday") ? object.optInt("intagralYesterday") : 0;
						taskCntTotal = object.has("taskCntTotal") ? object.optInt("taskCntTotal") : 0;
						taskCntYesterday = object.has("taskCntYesterday") ? object.optInt("taskCntYesterday") : 0;					
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		public void onPostExecute(final Boolean success) {
			
			super.onPostExecute(success);
			Log.d(TAG, "onPostExecute.");

			// Runs on the UI thread, so the views can be set here; e.g. a realIntegral of 120 is
			// shown as "120".
			if (success) {
				Log.d(TAG, "GetTaskIntegralInfoFromServer success");
				mIntegralTotal.setText(String.valueOf(realIntegral));
				mTaskCntTotal.setText(String.valueOf(taskCntTotal));
				mIntegralYestoday.setText(String.valueOf(intagralYesterday));
				mTaskCntYestoday.setText(String.valueOf(taskCntYesterday));
			}
		}
    }
    
    /*最新换礼*/
    public class GetHotGiftsFromServer extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		public void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "onCancelled");
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... args) {
			try {
				Log.d(TAG, "GetHotGiftsFromServer start");
				JSONObject json = HomeHttpRequest.getHotGiftsFormServer(mUser);

				if (json == null) {
					return false;
				} else {
					Log.d(TAG, "json: " + json.toString());
					// The fragment's hotGifts is replaced before result is checked, so a reply
					// with a non-zero result leaves it empty and nothing is displayed.
					hotGifts = new ArrayList<>();
					
					int result = json.getInt("result");
					Log.i(TAG, "GetHotGiftsFromServer result: " + result);
					if (result == 0) {
						JSONArray array = json.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i ++) {
							JSONObject object = array.getJSONObject(i);
							
							Gift gift = new Gift();
							gift.setId(object.has("id") ? object.optInt("id") : 0);
							gift.setName(object.has("name") ? object.optString("name") : "");
							gift.setImgSrc(object.has("imgSrc") ? object.optString("imgSrc") : "");
							// The integral is read as a long; missing keys fall back to 0 or the
							// empty string.
							gift.setIntegration(object.has("integral") ? object.optLong("integral") : 0);
							gift.setKind(object.has("kind") ? object.optInt("kind") : 0);
							gift.setNeedCheckCredit(object.has("needCheckCredit") ? object.optInt("needCheckCredit") : 0);
							
							gift.setNeedCheckCredit(object.has("needCheckCredit") ? object.optInt("needCheckCredit") : 0);
							// The reply's exchangeCnt becomes this week's exchange count shown in
							// mGiftExchangeCnt.
							gift.setExchangeCntThisWeek(object.has("exchangeCnt") ? object.optInt("exchangeCnt") : 0);
							hotGifts.add(gift);
						}
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		public void onPostExecute(final Boolean success) {
			
			super.onPostExecute(success);
			Log.d(TAG, "onPostExecute.");

			if (success) {
				Log.d(TAG, "GetHotGiftsFromServer success");
				// Only the first gift is displayed; the size check covers an empty data array and
				// a non-zero result.
				if (hotGifts.size() > 0) {
					final Gift gift = (Gift) hotGifts.get(0);
					mGiftName.setText(gift.getName());
					mGiftIntegral.setText(String.valueOf(gift.getIntegration()));
					mGiftExchangeCnt.setText(String.valueOf(gift.getExchangeCntThisWeek()));
					// Loads asynchronously, showing the loading drawable while loading, for an
					// empty URI and on failure, as configured in options.
					ImageLoader.getInstance().displayImage(gift.getImgSrc(), mGiftImg, options);
				}
			}
		}
    }
    
    //Fragment创建初始化数据，启动子线程
    public class GetUpMarqueeFromServerTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Fetches and parses the notices through getUpMarqueeFromServer, then returns false if the
		 * task was cancelled while the request ran.
		 */
		private boolean run() {
			Log.d(TAG, "GetUpMarqueeFromServer start");
			boolean result = getUpMarqueeFromServer();

			if (isCancelled())
				return false;

			return result;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public Boolean doInBackground(Void... args) {

			// Any runtime exception from the request or parsing becomes false instead of ending
			// the background thread with an error.
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// initView inflates rows and changes visibility; the catch keeps an exception there
			// from crashing the UI thread.
			try {
				if (success){
					Log.d(TAG, "get upmarquee from server true");
					//获取成功则初始化View
		    	    initView(); 
				} else {
					Log.d(TAG, "get upmarquee from server failed");
				}
			} catch (Exception e){
				Log.d(TAG, "GetUpMarqueeFromServerTask error: " + e.toString());
			}
		}
	}
    /**
     * Runs on a background thread; returns false for a null reply or a JSON error and true
     * otherwise, including a non-zero result, in which case mDynamicList keeps its previous
     * entries.
     */
    private boolean getUpMarqueeFromServer(){
		
		try {
			JSONObject json = NoticeHttpRequest.getUpMarqueeFromServer(mUser);

			if (json == null) {
				Log.d(TAG, "get upmarquee from server is null");
				return false;
			} else {
				int result = json.getInt("result");
				if (result == 0) {
					mDynamicList = new ArrayList<Dynamic>();
					
					// count is only logged; the loop is bounded by the array length.
					int count = json.getInt("count");
					JSONArray array = json.getJSONArray("data");
					
					Log.d(TAG, "get upmarquee from server, count:" + count);
					
					int total = array.length();
					for(int i=0; i<total; i++){
						JSONObject arrayJson = array.getJSONObject(i);
						
						Dynamic dynamicData = new Dynamic();
						// Unlike the other parsers, getInt and getString throw when a present
						// value can't be converted, which ends the loop early and returns false
						// with mDynamicList holding only the rows read so far.
						dynamicData.setId(arrayJson.has("id") ? arrayJson.getInt("id") : 0);
						dynamicData.setTitle(arrayJson.has("title") ? arrayJson.getString("title") : "");
						dynamicData.setDescription(arrayJson.has("description") ? arrayJson.getString("description") : "");
						dynamicData.setKind(arrayJson.has("kind") ? arrayJson.getInt("kind") : 0);
						dynamicData.setKindDesc(arrayJson.has("kindDesc") ? arrayJson.getString("kindDesc") : "");
						dynamicData.setUpdatedAt(arrayJson.has("updateAt") ? arrayJson.getString("updateAt") : "");

						mDynamicList.add(dynamicData);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			Log.e(TAG, "getUpMarqueeFromServer content is unknow", e);
			return false;
		}
	}
    
    // 消息次数，消息提醒角标
  	public class GetMessageCountFromServerTask extends AsyncTask<Void, Void, Boolean> {

  		/**
  		 * Same shape as the marquee task: fetch the count, then report false if cancelled
  		 * meanwhile.
  		 */
  		private boolean run() {			
  			Log.d(TAG, "GetMessageCountFromServerTask start");
  			boolean result = getMyMessageCountFromServer();

  			if (isCancelled())
  				return false;

  			return result;
  		};
  		
  		@Override
  		public void onPreExecute() {
  			super.onPreExecute();
  		}
  		
  		@Override
  		public Boolean doInBackground(Void... args) {

  			try {
  				return run();
  			} catch (Exception e) {
  				return false;
  			}
  		}

  		@Override
  		public void onPostExecute(final Boolean success) {
  			super.onPostExecute(success);
  			// The badge is shown for any positive count and hidden for zero; the count itself is
  			// not written into the badge here.
  			if (success) {
  				Log.d(TAG, "get message count from server true");

  				if (mBadgeRedPoint != null) {
						// 显示小红点
						if (mRedPointCount > 0){
							mBadgeRedPoint.show();
						} else {
							mBadgeRedPoint.hide();
						}
					}
  			} else {
  				Log.d(TAG, "get message count from server failed");
  			}
  		}
  	}
  	
  	/**
  	 * 设置我的消息列表提醒
  	 */
  	private boolean getMyMessageCountFromServer() {
  		// Starts as true and is set false only for a null reply or a JSON error; a non-zero result
  		// still returns true, so the badge keeps reflecting the previous count.
  		boolean success = true;
  		try {
  			JSONObject json = MessageHttpRequest.getMyMessageCountFromRemote(mUser);
  			  			
  			if (json == null) {

  				Log.d(TAG, "get my message count from server is null");
  				success = false;
  			} else {
  				
  				int result = json.getInt("result");
  				if (result == 0) {
  					
  					// getInt throws if count is missing, which the catch turns into false.
  					mRedPointCount = json.getInt("count");
  				}
  				success = true;
  			}
  		} catch (JSONException e) {
  			Log.e(TAG, "getMyMessageCountFromServer content is unknow", e);
  			success = false;
  		}

  		return success;
  	}
    
    // 刷新banner图
    public class GetBannerFromServer extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Buffers filled on the background thread and copied to the fragment's fields only in
		 * onPostExecute, so a failed load leaves the click data matching the banners on screen.
		 */
		private List<CrowdBanner> banners = new ArrayList<CrowdBanner>();
		private ArrayList bannerImages = new ArrayList<>();
		private ArrayList bannerTitles = new ArrayList<>();
		private ArrayList bannerDetails = new ArrayList<>();
		
		@Override
		public void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "onCancelled");
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... args) {
			try {
				Log.d(TAG, "GetBannerFromServer start");
				JSONObject json = HomeHttpRequest.getBannersFromRemote(mUser);

				if (json == null) {
					return false;
				} else {
					Log.d(TAG, "json: " + json.toString());
					banners = new ArrayList<CrowdBanner>();
					bannerImages = new ArrayList<String>();
					bannerTitles = new ArrayList<String>();
					bannerDetails = new ArrayList<String>();
					
					int result = json.getInt("result");
					Log.i(TAG, "GetBannerFromServer result: " + result);
					if (result == 0) {
						JSONArray array = json.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i ++) {
							JSONObject object = array.getJSONObject(i);
							
							CrowdBanner banner = new CrowdBanner();
							// The image URL is read from banner, the title from description and
							// the click target from detail.
							String imgSrc = object.has("banner") ? object.optString("banner") : "";
							String title = object.has("description") ? object.optString("description") : "";
							String url = object.has("detail") ? object.optString("detail") : "";
							banner.setBanner(imgSrc);
							banner.setDescription(title);
							banner.setDetail(url);
							banner.setId(object.has("id") ? object.optInt("id") : 0);
							banner.setPlatform(object.has("platform") ? object.optInt("platform") : 0);
							banners.add(banner);
							// A banner without an image stays in banners but is left out of the
							// three parallel lists, so index i of bannerImages, bannerTitles and
							// bannerDetails refers to the same banner, as OnBannerClick requires.
							// E.g. data [a with image, b without, c with image] gives images [a,
							// c], and position 1 opens c's detail.
							if (!"".equals(imgSrc) && imgSrc != null) {
								bannerImages.add(imgSrc);
								bannerTitles.add(title);
								bannerDetails.add(url);
							}
						}
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		public void onPostExecute(final Boolean success) {
			
			super.onPostExecute(success);
			Log.d(TAG, "onPostExecute.");

			if (success) {
				Log.d(TAG, "GetBannerFromServer success");
				// Done on the UI thread, so OnBannerClick never reads lists that are still being
				// filled.
				HomeFragment.this.banners = banners;
				HomeFragment.this.bannerImages = bannerImages;
				HomeFragment.this.bannerTitles = bannerTitles;
				HomeFragment.this.bannerDetails = bannerDetails;
								
				// Glide loads each image, and start() runs the carousel with the new lists and
				// titles.
				mBanner.setImages(bannerImages).setBannerTitles(bannerTitles).setImageLoader(new GlideImageLoader()).start();
			}
		}
    }
    
    public Banner mBanner;
  	/**
  	 * Raw lists holding Strings; readers cast the elements back.
  	 */
  	public ArrayList bannerImages = new ArrayList<>();//banner 轮播图片
  	public ArrayList bannerTitles = new ArrayList<>();//banner 轮播图片标题
  	public ArrayList bannerDetails = new ArrayList<>();//banner 轮播图片详情
  	/**
  	 * Holds Gift objects; each GetHotGiftsFromServer run replaces it.
  	 */
  	public ArrayList hotGifts = new ArrayList<>();//换礼列表
  	/**
  	 * Swapped on a background thread by GetTaskListFromServer and read by updateAdapter on the UI
  	 * thread.
  	 */
  	public List<TestTask> tasks = new ArrayList<TestTask>();
  	public List<CrowdBanner> banners = new ArrayList<CrowdBanner>();
  	
  	//下拉刷新请求数据
  	public class GetTaskListFromServer extends AsyncTask<Void, Void, Boolean> {
    

    	public int expiredTaskCnt = 0;
    	
		/**
		 * A cancelled task skips onPostExecute, so the list is redrawn here from whatever tasks
		 * holds.
		 */
		@Override
		public void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "onCancelled");
			//异步任务取消后也要刷新UI
			updateAdapter();
			
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... args) {
			try {
				Log.d(TAG, "RefreshTask start");
				
				// Every refresh goes back to page 1, and a reply with result 0 replaces tasks with
				// a new list. Rows are never appended to the existing ones.
				page = 1 ;//第一页
				JSONObject json = HomeHttpRequest.getHotTasksFromServer(mUser);

				if (json == null) {
					return false;
				} else {
					Log.d(TAG, "json: " + json.toString());

					int result = json.getInt("result");
					Log.i(TAG, "GetTaskListFromServer result: " + result);
					if (result == 0) {
						// A new list is built only for result 0; an exception from
						// TaskFactory.getTask makes the whole task return false, so updateAdapter
						// is not called.
						tasks = new ArrayList<TestTask>();
						JSONArray array = json.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i ++) {
							JSONObject object = array.getJSONObject(i);
							tasks.add(TaskFactory.getTask(object));
						}
					}
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		public void onPostExecute(final Boolean success) {
			
			super.onPostExecute(success);
			Log.d(TAG, "onPostExecute.");

			// The refresh animation is stopped after this block whether or not the load succeeded.
			if (success) {
				Log.d(TAG, "Refresh success");
				
				//刷新UI
				updateAdapter();
			}
			
			/*关闭刷新动画*/
			mPullRefreshListView.onRefreshComplete();
		}
    }
  	
  	/**
  	 * Asks the adapter for a fresh view at each position, measures it unconstrained and adds the
  	 * heights; e.g. rows of 200, 180 and 200 px give 580.
  	 */
  	private int getListViewHeight(Adapter mAdapter) {
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listItem = mAdapter.getView(i, null, mTaskListView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }
  	
  	/**
  	 * Must run on the UI thread; sets the adapter again and then fixes the ListView's height to
  	 * the summed row heights, so the outer scroll view shows every row instead of the list
  	 * scrolling on its own.
  	 */
  	private void updateAdapter() {
  		
		Log.d(TAG, "updateAdapter");
		mAdapter.setTestTasks(tasks);
		mTaskListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getListViewHeight(mAdapter));
		mTaskListView.setLayoutParams(params);
	}
  	/**
  	 * Returns a new fragment with no arguments bundle.
  	 */
  	public static HomeFragment getInstance() {

		HomeFragment instance;
		instance = new HomeFragment();
		return instance;
	}
  	/**
  	 * Converts using the current display density, e.g. 90 dp at density 2.0 gives 180 px; the cast
  	 * drops any fraction.
  	 */
  	private int dp2px(int dp) {
	  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }
    /**
     * Builds a swipe menu only for rows of view type 0, each with a single 90 dp item in the
     * integral colour with white 14-size text.
     */
    public SwipeMenuCreator creator = new SwipeMenuCreator() {
		private void createMenu(SwipeMenu menu) {
			SwipeMenuItem item = new SwipeMenuItem(mActivity);
	  		// set item background
	  		item.setBackground(new ColorDrawable(getResources().getColor(R.color.integral_color)));
	  		
	  		// set item width
	  		item.setWidth(dp2px(90));
	  		// set item title
	  		item.setTitle("取消报名");
	  		// set item title fontsize
	  		item.setTitleSize(14);
	  		// set item title font color
	  		item.setTitleColor(Color.WHITE);
	  		// add to menu
	  		menu.addMenuItem(item);
        }
		
  		@Override
		public void create(SwipeMenu menu) {
  			Log.d(TAG, "SwipeMenuCreator view type: " + menu.getViewType());
  			if (menu.getViewType() == 0) {
  		  		createMenu(menu);
  	  		}
		}
	};
    
	/**
	 * Inflates the layout, binds every view and listener, then starts the first data load.
	 * Everything after inflation is in one try, so an exception part-way is only logged, the views
	 * after that point stay unbound and the inflated view is still returned.
	 */
	@Override
	public View onDoCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(TAG, "onDoCreateView");
		
		// 刷新任务列表 View
	    View mHomeView = inflater.inflate(R.layout.home, container, false);
	
		try {
			// Paging state is reset here.
			page = 1;//第一页
			PERPAGE = 10;//一页10数据
			hasMoreTask = true;
			
			if (savedInstanceState != null) {
				Log.d(TAG, "savedInstanceState is not null.");
			}
			
			mActivity = getActivity();
						
			getArguments();
		    // mUser must be set before refreshData, because every request built after this point
		    // reads it.
		    mUser = UserUtil.getUser(mActivity);
		    
		    /*签到*/
		    mSignBtnLayout = (LinearLayout) mHomeView.findViewById(R.id.sign_btn_layout);
		    // Opens the sign-in page in SafeWebActivity with title, url and user as extras.
		    mSignBtnLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SafeWebActivity.class);
					Bundle bd = new Bundle();
					bd.putString("title", "签到");
					bd.putString("url", "https://tasks.example/index.php/appWebSignin");
					bd.putSerializable("user", mUser);
					intent.putExtras(bd);
					startActivity(intent);
				}
			});
		    
		    /*换礼*/
		    mGiftLayout = (RelativeLayout) mHomeView.findViewById(R.id.gift_layout);
		    mGiftLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, GiftListActivity.class);
					startActivity(intent);
				}
			});
		    
		    mGiftImg = (ImageView) mHomeView.findViewById(R.id.gift_img);
		    mGiftName = (TextView) mHomeView.findViewById(R.id.gift_name);
		    mGiftIntegral = (TextView) mHomeView.findViewById(R.id.gift_integral);
		    mGiftExchangeCnt = (TextView) mHomeView.findViewById(R.id.gift_exchange_cnt);

			// 显示图片的配置
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// One loading drawable serves for loading, an empty URI and failure; images are cached
			// in memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
			builder.showImageOnLoading(R.drawable.loading);
			builder.showImageForEmptyUri(R.drawable.loading);
			builder.showImageOnFail(R.drawable.loading);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			options = builder.build();
		    
		    /*任务积分*/
            mTaskIntegralLayout = (LinearLayout) mHomeView.findViewById(R.id.my_task_integral_layout);
		    
		    /*我的任务*/
		    mMyTaskLayout = (LinearLayout) mHomeView.findViewById(R.id.my_task_layout);
		    mMyTaskLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, MyTaskFragmentActivity.class);
					startActivity(intent);
				}
			});
		    
		    mTaskCntTotal = (TextView) mHomeView.findViewById(R.id.my_task_cnt_total);
		    mTaskCntYestoday = (TextView) mHomeView.findViewById(R.id.my_task_cnt_yestoday);
		    
		    /*积分*/
		    mIntegralLayout = (LinearLayout) mHomeView.findViewById(R.id.my_integral_layout);
		    mIntegralLayout.setOnClickListener(new OnClickListener() {
				
		    	@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, GiftListActivity.class);
					startActivity(intent);
				}
			});
		    mIntegralTotal = (TextView) mHomeView.findViewById(R.id.my_integral_total);
		    mIntegralYestoday = (TextView) mHomeView.findViewById(R.id.my_integral_yestoday);
		    
		    /*查看更多*/
		    mMoreTaskLayout = (LinearLayout) mHomeView.findViewById(R.id.more_task_layout);
		    mMoreTaskLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, DiscoveryFragmentActivity.class);
					startActivity(intent);
				}
			});
		    
		    /*热门动态公告*/
		    mUpMarqueeViewLayout = (LinearLayout) mHomeView.findViewById(R.id.upmarquee_layout);
		    mUpview = (UPMarqueeView)mHomeView.findViewById(R.id.upview);
		    
		    //注册热门动态公告更新广播
		    if (mUpMarqueeBroadcastReceiver == null) {
		    // The null check keeps a repeated onDoCreateView on the same instance from registering
		    // a second receiver.
		    mUpMarqueeBroadcastReceiver = new UpMarqueeBroadcastReceiver();
    		IntentFilter upMarqueeintentFilter = new IntentFilter("com.tencent.zb.upmarqueebroadcast.action");
    		// 注册广播
    		mActivity.registerReceiver(mUpMarqueeBroadcastReceiver, upMarqueeintentFilter);
		    }
    		
    		/*消息未读展示*/
		    mRedPointCount = 0;
		    
		    mMessageLayout = (RelativeLayout) mHomeView.findViewById(R.id.message_layout);
		    mRedPoint = (TextView) mHomeView.findViewById(R.id.redpoint);
		    // 红点，设置小红点的内容大小
			mBadgeRedPoint = new BadgeView(mActivity, mRedPoint);
			// The badge is attached to mRedPoint and sized 40 by 40; GetMessageCountFromServerTask
			// shows or hides it from mRedPointCount.
			mBadgeRedPoint.setHeight(40); // 设置高度
			mBadgeRedPoint.setWidth(40); // 设置宽度
			
			mMessageLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转消息列表页
					Intent intent = new Intent(mActivity, MessageRedpointActivity.class);
					Bundle b = new Bundle();
					intent.putExtras(b);
					startActivity(intent);
				}
			});
		    
		    mBanner = (Banner) mHomeView.findViewById(R.id.banner);
		    mBanner.updateBannerStyle(3);
	  		mBanner.setOnBannerListener(new OnBannerListener() {

  				@Override
  				public void OnBannerClick(int position) {
  					// position indexes the parallel lists published by GetBannerFromServer; a
  					// banner whose detail url is empty does nothing when clicked.
  					String url = (String) bannerDetails.get(position);
  					String title = (String) bannerTitles.get(position);
  					if (!"".equals(url) && url != null){
  						Intent intent = new Intent(mActivity, SafeWebActivity.class);
  						Bundle bd = new Bundle();
  						bd.putString("title", title);
  						bd.putString("url", url);
  						bd.putSerializable("user", mUser);
  						intent.putExtras(bd);
  						startActivity(intent);
  					}
  				}
			});
	  		
	  		/*热门任务*/
		    mHotTaskLayout = (LinearLayout) mHomeView.findViewById(R.id.hot_task_layout);
		    
		    //注册消息提醒小红点角标更新广播
		    if (mMessageCountBroadcastReceiver == null) {
		    mMessageCountBroadcastReceiver = new MessageCountBroadcastReceiver();
    		IntentFilter messageCountintentFilter = new IntentFilter("com.tencent.zb.messagebroadcast.action");
    		// 注册广播
    		mActivity.registerReceiver(mMessageCountBroadcastReceiver, messageCountintentFilter);
		    }
		    
		    /*任务列表*/
		    mTaskListView = (ListView) mHomeView.findViewById(R.id.task_list_view);
			
			// Row clicks go to onItemClick below, which opens the task's detail page.
			mTaskListView.setOnItemClickListener(this);
			
			mAdapter = new DiscoveryAdapter(mActivity, mUser, 0);
			
			/*
			 * refresh ScrollView
			 */
			
			mPullRefreshListView = (PullToRefreshScrollView) mHomeView.findViewById(R.id.refresh_scroll_view);
		    // refreshData comes after this, once mAdapter, mPullRefreshListView and the other
		    // views exist, since the tasks' UI callbacks write into them.
		    mPullRefreshListView.setOnRefreshListener(this);
		    
		    refreshData();//启动异步任务请求数据
		    
		    setupHideKewyboard(mActivity, mHomeView);
		    
		} catch (Exception e) {
			Log.d(TAG, "onDoCreateView error:" + e.toString());
			e.printStackTrace();
		}

		// 返回页面试图
		return mHomeView;
	}
	
	/**
	 * Starts four separate AsyncTasks. Each updates only its own views, so their finishing order
	 * does not matter, and only GetTaskListFromServer stops the pull-to-refresh animation.
	 */
	public void refreshData() {
		GetTaskListFromServer mGetTaskListFromServer = new GetTaskListFromServer();
		mGetTaskListFromServer.execute();
		
		GetBannerFromServer mGetBannerFromServer = new GetBannerFromServer();
		mGetBannerFromServer.execute();
		
		GetHotGiftsFromServer mGetHotGiftsFromServer = new GetHotGiftsFromServer();
		mGetHotGiftsFromServer.execute();
		
		GetTaskIntegralInfoFromServer mGetTaskIntegralInfoFromServer = new GetTaskIntegralInfoFromServer();
		mGetTaskIntegralInfoFromServer.execute();
	}
	
	/**
	 * Reloads the notice marquee and the unread badge on every resume, separately from
	 * refreshData, which runs only at view creation and on a pull.
	 */
	@Override
    public void onResume() {
  	
        super.onResume();
        //resume时候也需要刷新红点
        Log.d(TAG, "on resume");
        // 检查网络状态
        DeviceUtil.checkNetwork(mActivity);
        //初始化View
	    GetUpMarqueeFromServerTask mUpmarquetask = new GetUpMarqueeFromServerTask();
		mUpmarquetask.execute();
		//获取消息列表提醒标示，true为红色消息，false为无消息
		GetMessageCountFromServerTask mMessageCountTask = new GetMessageCountFromServerTask();
    	mMessageCountTask.execute();
    }
	
    @Override
	public void onPause() {
		
		super.onPause();

	}
    
    /**
     * Unregisters both receivers from the activity they were registered with in onDoCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销动态公告广播
        mActivity.unregisterReceiver(mUpMarqueeBroadcastReceiver);
        //注销  消息更新广播接收者
        mActivity.unregisterReceiver(mMessageCountBroadcastReceiver);
        
    }
    
	// 热门动态公告广播接收者
	public class UpMarqueeBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread, so starting an AsyncTask here is allowed; each broadcast starts
		 * a new marquee load.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到广播后，去更新热门动态公告
			Log.d(TAG, "receive broadcast, start to get upmarquee from server.");
    	    GetUpMarqueeFromServerTask mUpmarquetask = new GetUpMarqueeFromServerTask();
    		mUpmarquetask.execute();
		}
	}
	
	// 消息更新 广播接收者，消息提醒小红点角标展示
		public class MessageCountBroadcastReceiver extends BroadcastReceiver {
			/**
			 * Each broadcast starts a new count request, and that task's onPostExecute shows or
			 * hides the badge.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				// 收到广播后，去更新获取消息次数，来展示小红点角标
				Log.d(TAG, "receive broadcast, start to get message count from server.");
				
				GetMessageCountFromServerTask mMessageCountTask = new GetMessageCountFromServerTask();
		    	mMessageCountTask.execute();
			}
		}
		
	/**
	 * setRefreshing keeps the spinner visible until GetTaskListFromServer calls onRefreshComplete.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
		mPullRefreshListView.setRefreshing();
        refreshData();
	}

	/**
	 * Pulling up does the same full reload as pulling down; no next page is requested.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		mPullRefreshListView.setRefreshing();
        refreshData();
	}
	
	/**
	 * Starts a task-list load and a helper thread that waits up to 60 seconds for it; on timeout
	 * it shows a toast and cancels the task on the UI thread, whose onCancelled then redraws the
	 * list from the current tasks.
	 */
	public void onRefresh() {
		
		Log.d(TAG, "onRefresh");
		try {
			mGetTaskListFromServerTask = new GetTaskListFromServer();
			mGetTaskListFromServerTask.execute();
			final GetTaskListFromServer getTaskListFromServerTask = mGetTaskListFromServerTask;

			Thread timer = new Thread() {
				@Override
				public void run() {
					try {
						// get() blocks the helper thread, not the UI thread; interruption,
						// execution errors and cancellation are ignored.
						getTaskListFromServerTask.get(60000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {

					} catch (ExecutionException e) {

					} catch (CancellationException e) {

					} catch (TimeoutException e) {
						
						//操作对界面进行修改的操作，通知主线程直接处理
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mActivity, "网络超时,请检查网络设置后重试", Toast.LENGTH_LONG)
								.show();
								// Passing true interrupts the background thread if the request is
								// still running.
								getTaskListFromServerTask.cancel(true);
							}
						});
					}
				}
			};
			timer.start();// 启动子线程

		} catch (Exception e) {
			Log.d(TAG, "onRefresht:" + e);
		}
	}
	
	//Fragment创建初始化数据，启动子线程，更新从服务器读取的数据
    private void initView() {
		//设置内容
    	if(mUpMarqueeViewLayout == null){
    		// A null layout means the view was never bound, so there is nothing to update.
    		Log.d(TAG, "mUpMarqueeViewLayout is null");
    		return;
    	}
    	// An empty notice list hides the whole marquee section; otherwise the section is shown and
    	// its rows are rebuilt.
    	if(mDynamicList.size() <= 0){
    		mUpMarqueeViewLayout.setVisibility(View.GONE);
    	} else {
    		mUpMarqueeViewLayout.setVisibility(View.VISIBLE);
    		setView();
    		if(mUpview == null ){
    			Log.d(TAG, "upview is null");
    			return;
    		}
    		if( mViews != null){
    			Log.d(TAG, "more view count: " + mViews.size());
    		}
    		// Gets the freshly built rows; this listener only logs, because each row's own click
    		// handler opens its notice.
    		mUpview.setViews(mViews);
    		mUpview.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {
				
    			@Override
    			public void onItemClick(int position, View view) {
    				Log.d(TAG, "UPMarqueeView on click: " + position);
    			}
    		});
    		
    	}
	}

    /**
     * Builds one row per notice; clicking a row's rl view opens that notice's page in
     * SafeWebActivity, with its id appended to the url, its kind label as the title and its kind
     * as an extra.
     */
    private void setView(){
    	Log.d(TAG, "upmarquee data count is: " + mDynamicList.size());
    	mViews = new ArrayList<>();
		for(int i = 0; i < mDynamicList.size() ; i++){

			LinearLayout view = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.upquee_item_view, null);
			//控件
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.title_tv1);
			TextView tv3 = (TextView) view.findViewById(R.id.tv2);
			TextView tv4 = (TextView) view.findViewById(R.id.title_tv2);
			
			final Dynamic dynamicData= mDynamicList.get(i);
			View rl = view.findViewById(R.id.rl);

			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "get more mDynamicData info: " +  dynamicData.toString());
					Intent intent = new Intent(mActivity, SafeWebActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("user", mUser);
					bd.putString("title", dynamicData.getKindDesc());
					bd.putInt("selectKind", dynamicData.getKind());
					bd.putString("url", "https://tasks.example/index.php/appWebDynamicNotice?id=" +dynamicData.getId());
					bd.putBoolean("need_login_state", true);
					bd.putBoolean("need_more", true);
					intent.putExtras(bd);
					mActivity.startActivity(intent);
				}
			});
			String title = dynamicData.getTitle();
			String description = dynamicData.getDescription();
			String kindDesc = dynamicData.getKindDesc();
			// The title is parsed as HTML, so any tags in it are rendered as formatting.
			tv1.setText(Html.fromHtml(title));
			// 分类描述拆成两行显示
			int cnt = kindDesc.length();
			// The kind label is split at its middle, with the extra character of an odd length
			// going to the second line; e.g. 5 characters give 2 then 3. An empty label yields
			// only a newline.
			int cut = cnt/2;
			tv2.setText(kindDesc.substring(0,cut)+"\n"+kindDesc.substring(cut,cnt));

			//添加View到集合
			mViews.add(view);
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		try {
			// Any exception, such as a failed cast, is logged so that a bad row cannot crash the
			// click handler.
			TestTask task = (TestTask) mAdapter.getItem(position);
			TaskUtil.gotoTaskDetail(mActivity, mUser, task);	
		} catch (Exception e) {
			Log.d(TAG, "goto task error:" + e.toString());
		}
	}
}
