/*
 * Shows the feedback screen as swipeable tabs. The inflated layout's ViewPager gets its pages from
 * a FeedbackTabAdapter, and the tab indicator is bound to that pager with the first tab selected.
 * Any error while wiring the views is logged, and the inflated view is still returned.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zb.R;
import com.tencent.zb.adapters.FeedbackTabAdapter;
import com.tencent.zb.utils.Log;
import com.viewpagerindicator.TabPageIndicator;

@SuppressLint("NewApi")
public class FeedbackListFragment extends BaseFragment {

	public ViewPager mViewPager;
	public static final String TAG = "FeedbackListFragment";
	public FeedbackTabAdapter mAdapter;
	public TabPageIndicator mTabPagerIndicator;

	@Override
	public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.feedback_list, container, false);
		try {
			initView(v);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}
		return v;
	}

	private void initView(View v) {
		Log.d(TAG, "start to init view");
		mViewPager = (ViewPager) v.findViewById(R.id.id_viewpager);
		mTabPagerIndicator = (TabPageIndicator) v
				.findViewById(R.id.id_indicator);
		// Uses getFragmentManager, so the tab fragments belong to the activity's manager, not to
		// this fragment's child manager.
		mAdapter = new FeedbackTabAdapter(getFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mTabPagerIndicator.setViewPager(mViewPager, 0);
	}
}
