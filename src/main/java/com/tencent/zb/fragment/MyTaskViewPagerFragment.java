/*
 * Builds a tab strip over a NoScrollViewPager whose pages come from
 * MyTaskFragmentViewPagerAdapter, with the indicator starting on the first tab. Setup errors are
 * logged, and the inflated view is returned anyway.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zb.R;
import com.tencent.zb.adapters.MyTaskFragmentViewPagerAdapter;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.NoScrollViewPager;
import com.viewpagerindicator.TabPageIndicator;

@SuppressLint("NewApi")
public class MyTaskViewPagerFragment extends BaseFragment {
	public TabPageIndicator mTabPagerIndicator;
	public NoScrollViewPager mViewPager;
	public MyTaskFragmentViewPagerAdapter mAdapter;
	public static final String TAG = "MyTaskViewPagerFragment";

	/**
	 * Implemented by the activity that hosts the task lists (DiscoveryAdapter requires it).
	 */
	public interface ReloadDataListener {
	}

	/**
	 * The order matters: the pager gets its adapter before the TabPageIndicator is attached,
	 * because the indicator reads its tab titles and count from that adapter when setViewPager
	 * runs.
	 */
	private void initView(View view) {
		Log.d(TAG, "start to init view");

		mViewPager = (NoScrollViewPager) view.findViewById(R.id.id_viewpager);
		mTabPagerIndicator = (TabPageIndicator) view
				.findViewById(R.id.id_indicator);
		mAdapter = new MyTaskFragmentViewPagerAdapter(getFragmentManager(),
                getActivity());

		mViewPager.setAdapter(mAdapter);
		mTabPagerIndicator.setViewPager(mViewPager, 0);
	}

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.task_viewpager, container, false);
		try {
			this.initView(v);
		} catch (Exception e) {
			// A failed setup is only logged, so the layout still appears, possibly without pages
			// or tabs.
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}

		return v;
	}
}
