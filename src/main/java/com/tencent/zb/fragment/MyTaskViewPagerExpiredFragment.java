/*
 * Shows tabbed task lists by inflating task_viewpager, giving its ViewPager a
 * MyTaskFragmentViewPagerAdapter and binding the TabPageIndicator to that pager, starting on the
 * first tab. Setup errors are only logged, and the view is still returned.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zb.R;
import com.tencent.zb.adapters.MyTaskFragmentViewPagerAdapter;
import com.tencent.zb.utils.Log;
import com.viewpagerindicator.TabPageIndicator;

@SuppressLint("NewApi")
public class MyTaskViewPagerExpiredFragment extends BaseFragment {
	public TabPageIndicator mTabPagerIndicator;
	public ViewPager mViewPager;
	public MyTaskFragmentViewPagerAdapter mAdapter;
	public static final String TAG = "MyTaskViewPagerExpiredFragment";

	private void initView(View view) {
		Log.d(TAG, "start to init view");

		mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
		mTabPagerIndicator = (TabPageIndicator) view
				.findViewById(R.id.id_indicator);

		mAdapter = new MyTaskFragmentViewPagerAdapter(getFragmentManager(),
				getActivity());

		// The adapter must be set before setViewPager, because the indicator builds its tabs from
		// the pager's adapter.
		mViewPager.setAdapter(mAdapter);
		// Index 0 opens the first tab.
		mTabPagerIndicator.setViewPager(mViewPager, 0);
	}

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MyTaskViewPagerExpiredFragment onDoCreateView");
		View v = inflater.inflate(R.layout.task_viewpager, container, false);
		try {
			this.initView(v);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}

		return v;
	}

}
