/*
 * Shows two tabs of guild lists, each a GuildCreateJoinFlowFragment built with a different
 * argument. A ViewPager pages them, and a SlidingTabLayout bound to it labels them. MyPagerAdapter
 * reads mFragments and mTitles by the same index, so both must keep the same length and order.
 */
package com.tencent.zb.activity.guild;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.guild.GuildCreateJoinFlowFragment;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

import java.util.ArrayList;

public class GuildCreateJoinFlowActivity extends BaseFragmentActivity{
	public static final String TAG = "GuildCreateJoinFlowActivity";
	public Activity mActivity;
	public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	public SlidingTabLayout mMyJoinCreateTab;
	public ViewPager mViewPager;
	public String[] mTitles = {"我的加入","我的创建"};
	public MyPagerAdapter mAdapter;
	public LinearLayout mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while building the screen is only logged, leaving the activity open with
		// whatever views were already set up.
		try {
			setContentView(R.layout.guild_create_join);

			getIntent().getExtras();

			mActivity = this;

			mBack = (LinearLayout) findViewById(R.id.back_layout);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			mMyJoinCreateTab = (SlidingTabLayout) 
					findViewById(R.id.my_join_create_tab);
			mViewPager = (ViewPager) findViewById(R.id.my_join_create_viewpager);

			// Index 0 pairs with the first title and index 1 with the second, so the argument
			// order here decides which list appears under each tab.
			mFragments.add(GuildCreateJoinFlowFragment.getInstance(2));
			mFragments.add(GuildCreateJoinFlowFragment.getInstance(1));

			mAdapter = new MyPagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mAdapter);
			mMyJoinCreateTab.setViewPager(mViewPager);
		} catch (Exception e) {
			Log.d(TAG, "onCreate error:"+e.getMessage().toString());
		}
	}

	/**
	 * Fragments come from the prebuilt list rather than being created on demand, so getCount and
	 * getItem just index mFragments.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments.get(index);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);
	}



}
