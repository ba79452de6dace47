/*
 * Shows task search results as two swipeable tabs, each a SearchTaskFragment built with the same
 * search text read from the launching intent. The search box here only displays that text. Tapping
 * it opens TaskSearchActivity and closes this screen, and that activity relaunches this one with
 * the new text. The fragment list, the title array and the inner pager adapter share state: the
 * adapter reads the list for its count and pages, and reads the array for tab labels, so both must
 * keep the same length and order.
 */
package com.tencent.zb.activity.task;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.task.SearchTaskFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;

import java.util.ArrayList;

public class DiscoveryFragmentActivity extends BaseFragmentActivity{
    public static final String TAG = "DiscoveryFragmentActivity";

    public Activity mActivity;
    public TestUser mUser;
    public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    public LinearLayout mBackButton;
    public LinearLayout mFilterButton;
    public LinearLayout mSearchButton;
    public EditText mSearchEditText;
    /**
     * Each entry labels the page at the same index in mFragments, so the two must stay the same
     * length.
     */
    public String[] mTitles = { "普通任务", "公会任务" };
    public SlidingTabLayout mTaskTab;
    public ViewPager mViewPager;
    public MyPagerAdapter mAdapter;
    /**
     * Starts empty so the hint branch runs when the intent has no extras. It can become null if
     * extras exist without the key, which the check before setText also covers.
     */
    public String searchContent = "";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        mUser = UserUtil.getUser(mActivity);

        setContentView(R.layout.tasks_square_tab);

        try {

            Bundle arguments = mActivity.getIntent().getExtras();

            Bundle args = mActivity.getIntent().getExtras();
            // The extras are read into two variables but refer to the same bundle, so checking one
            // before reading the other is consistent.
            if (args != null) {
                searchContent = arguments.getString("searchContent");
                Log.d(TAG, "searchContent: " + searchContent);
            }

            mBackButton = (LinearLayout) this.findViewById(R.id.back_button);
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            
            mFilterButton = (LinearLayout) this.findViewById(R.id.filter_button);
            mFilterButton.setVisibility(View.GONE);
            

            mSearchButton = (LinearLayout) this.findViewById(R.id.search_layout);


            mSearchEditText = (EditText) findViewById(R.id.search_editText);
            if (searchContent != null && !"".equals(searchContent)) {
                mSearchEditText.setText(searchContent);
            } else {
                mSearchEditText.setHint("搜索");
            }

            // Taps open the full search screen instead of editing here. Finishing this activity
            // means TaskSearchActivity's relaunch replaces it rather than stacking a second
            // results screen.
            mSearchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.d(TAG, "mSearchEditText ontouch");
                    startActivity(new Intent(mActivity, TaskSearchActivity.class));
                    finish();
                }
            });

            mTaskTab = (SlidingTabLayout) findViewById(R.id.task_tab);
            // Both pages get the same search text and differ only in the first argument. They must
            // be added before the adapter is attached, because the pager asks for the count and
            // first items as soon as it has an adapter.
            mFragments.add(SearchTaskFragment.getInstance(0, searchContent, 0, -1));
            mFragments.add(SearchTaskFragment.getInstance(1, searchContent, 0, -1));
            mViewPager = (ViewPager) findViewById(R.id.task_square_viewpager);
            mAdapter = new MyPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
            // The tab strip builds its tabs from the pager's adapter, so this call has to come
            // after setAdapter.
            mTaskTab.setViewPager(mViewPager);
            
        } catch (Exception e) {
            Log.d(TAG, "onDoCreateView error:" + e.toString());
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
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

        // Runs on every return to the foreground, not only on first creation.
        DeviceUtil.checkNetwork(mActivity);
    }

    /**
     * Serves the prebuilt fragments from mFragments. FragmentPagerAdapter asks for an item only
     * when the fragment manager does not already hold that page.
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
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the fixed two-entry title array, so a third fragment without a matching
            // title would throw here.
            return mTitles[position];
        }
    }
}
