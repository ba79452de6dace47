/*
 * Shows two tabs, each holding a TaskResearchFragment built with type 0 or 1, with a badge on each
 * tab button that appears while the server reports unsigned tasks of that kind. On a fresh
 * creation it reads the saved user, builds both child lists from one arguments bundle, wires the
 * tab buttons, registers a receiver for mAction and shows the first list. SyncUnsignupRedPointCnt
 * writes the three count fields straight into this fragment and then shows or hides the badges. It
 * runs once at the end of creation and again on every mAction broadcast, including the one each
 * tab click sends.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;

public class DiscoveryFragment extends BaseFragment {

	private final static String TAG="DiscoveryFragment";
	/**
	 * The tab clicks send this same action as a literal string, so the two must change together or
	 * the clicks stop refreshing the badges.
	 */
	public final static String mAction = "com.tencent.zb.redbroadcast.action";
	
	Activity mActivity;
	private GetUnsignupRedPointCntBroadcastReceiver mGetUnsignupRedPointCntBroadcastReceiver;

	private Button mButtonTasks, mButtonNews;
	private Button mButtonTasksRedPoint, mButtonNewsRedPoint; //小红点
	BadgeView mBadgeViewTasksCommon, mBadgeViewTasksGuild; //小红点
	TaskResearchFragment taskResearchFragment, guildTaskResearchFragment;

	int guildTaskCnt = 0; //行会未签收任务个数
	int normalTaskCnt = 0; //普通未签收任务个数
	int totalTaskCnt = 0; //未签收任务总个数

	BaseFragment mOldFragment;
	private FragmentManager fm;
	TestUser mUser;

	/**
	 * The search text travels in the arguments, which both task lists receive.
	 */
	public static DiscoveryFragment getInstance(String searchContent) {
		DiscoveryFragment f = new DiscoveryFragment();
		Bundle args = new Bundle();
		args.putString("searchContent", searchContent);
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getContentId() {
		// Both child lists are placed into this container, by switchContent and by the replace
		// calls in onButtonClick.
		return R.id.discovery_fragment_container;
	}
	
	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		mActivity = getActivity();
		
		//get user data
		SharedPreferencesUtils userData = new SharedPreferencesUtils(mActivity, "zb");
		// With nothing saved under "mUser" this is null, and that null user is what
		// SyncUnsignupRedPointCnt later passes to the server request.
		mUser = (TestUser) userData.getObject("mUser", null);
		
		View view = inflater.inflate(R.layout.mtrial_discovery_fragment_main, container, false);
		try {
			if (view.findViewById(R.id.discovery_fragment_container) != null) {
				Log.d(TAG, "view is not null.");
				// On recreation from saved state the method returns here, before the children,
				// buttons, badges and receiver are set up, and before the count sync at the end
				// starts.
				if (savedInstanceState != null) {
					Log.d(TAG, "savedInstanceState is not null.");
					
					return view;
				}
				// Both lists get the same bundle, so each receives the searchContent string from
				// getInstance.
				Bundle args = getArguments();
				// The constructor argument, 0 or 1, is what tells the two lists apart.
				taskResearchFragment = new TaskResearchFragment(0);
				taskResearchFragment.setArguments(args);
				guildTaskResearchFragment = new TaskResearchFragment(1);
				guildTaskResearchFragment.setArguments(args);

				mButtonTasks = (Button) view.findViewById(R.id.task_list_tab); 
				mButtonNews = (Button) view.findViewById(R.id.news_list_tab);
				
				Log.d(TAG, "set click listener.");
				mButtonTasks.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Shows the common list; the broadcast below reaches this fragment's own
						// receiver, so every tab click also starts a fresh count fetch.
						switchContent(mOldFragment, guildTaskResearchFragment, taskResearchFragment);
						//update red point in main menu
						Intent i = new Intent("com.tencent.zb.redbroadcast.action");
						mActivity.sendBroadcast(i);

					}});
				mButtonNews.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						switchContent(mOldFragment, taskResearchFragment, guildTaskResearchFragment);
						//update red point in main menu
						Intent i = new Intent("com.tencent.zb.redbroadcast.action");
						mActivity.sendBroadcast(i);
					}});
				mButtonTasksRedPoint = (Button) view.findViewById(R.id.task_red_point);
				mButtonNewsRedPoint = (Button) view.findViewById(R.id.news_red_point);
				// The common badge follows normalTaskCnt and the guild badge follows guildTaskCnt;
				// SyncUnsignupRedPointCnt shows or hides them.
				mBadgeViewTasksCommon = new BadgeView(mActivity, mButtonTasksRedPoint);
				mBadgeViewTasksCommon.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				mBadgeViewTasksCommon.setWidth(25);
				mBadgeViewTasksCommon.setHeight(25);
				mBadgeViewTasksCommon.setEnabled(false);
				mBadgeViewTasksGuild = new BadgeView(mActivity, mButtonNewsRedPoint);
				mBadgeViewTasksGuild.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				mBadgeViewTasksGuild.setWidth(25);
				mBadgeViewTasksGuild.setHeight(25);
				mBadgeViewTasksGuild.setEnabled(false);
				
				// The receiver is registered on the activity, so it must be unregistered in
				// onDestroy or the activity keeps holding this fragment.
				mGetUnsignupRedPointCntBroadcastReceiver = new GetUnsignupRedPointCntBroadcastReceiver(this);
				IntentFilter unsignupCntIntentFilter = new IntentFilter(mAction);
				mActivity.registerReceiver(mGetUnsignupRedPointCntBroadcastReceiver, unsignupCntIntentFilter);
				

				// The common task list is the tab shown first.
				switchContent(mOldFragment, guildTaskResearchFragment, taskResearchFragment);
			}
			setupHideKewyboard(mActivity, view);
		} catch (Exception e) {
			Log.d(TAG, "onDoCreateView error:" + e.toString());
		}
		new SyncUnsignupRedPointCnt(this).execute();
          
		return view;
	}



	/**
	 * Swaps the container's content by the clicked view's id; ids other than the two tabs do
	 * nothing, and commitAllowingStateLoss lets the swap run even after state is saved, at the
	 * cost of losing it on restore.
	 */
	public void onButtonClick(View v) {
		Log.d(TAG, "change tab:" + v.getId());
		try {
			FragmentTransaction ft;
			switch (v.getId()) {
			case R.id.task_list_tab:
				{
					Log.d(TAG, "task_list_tab");
					ft = fm.beginTransaction();
					ft.replace(R.id.discovery_fragment_container, taskResearchFragment);
					ft.commitAllowingStateLoss();
				}
				break;
			case R.id.news_list_tab:
				{
					Log.d(TAG, "news_list_tab");
					ft = fm.beginTransaction();
					ft.replace(R.id.discovery_fragment_container, guildTaskResearchFragment);
					ft.commitAllowingStateLoss();
				}
				break;
			}
		} catch (Exception e) {
			Log.d(TAG, "onButtonClick error:" + e.toString());
		}
	}

	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		// The network check runs on every resume, not just on creation.
		DeviceUtil.checkNetwork(this.mActivity);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		try{
			// Android throws IllegalArgumentException when unregistering a receiver that was never
			// registered, as after the early return on recreation; the catch turns that into a log
			// line.
			mActivity.unregisterReceiver(mGetUnsignupRedPointCntBroadcastReceiver);
		}catch (Exception e) {
			Log.d(TAG, "onDestroy exception");
		}
		super.onDestroy();
	}
}
