/*
 * Shows the user's own tasks as two swipeable tabs, each a MyTaskFragment, with a back control
 * that closes the screen. The whole setup runs inside onCreate and only when the inflated layout
 * contains the tabcontent view. The inner adapter serves pages from mFragments and labels them
 * from mTitles by the same index, so the two arrays have to stay in step.
 */
package com.tencent.zb.activity.task;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.task.MyTaskFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;

import java.util.ArrayList;

public class MyTaskFragmentActivity extends BaseFragmentActivity{
    public static final String TAG = "MyTaskFragmentActivity";

    public Activity mActivity;
    public TestUser mUser;
    public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    public LinearLayout mBack;
    public String[] mTitles = { "进行中", "历史任务" };
    public SlidingTabLayout mTaskTab;
    public ViewPager mViewPager;
    public MyPagerAdapter mAdapter;
    public int isExpired = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        mUser = UserUtil.getUser(mActivity);

        setContentView(R.layout.my_tasks_tab);

        try {

            // Without a tabcontent view in the layout, nothing below runs, leaving no pager, no
            // tabs and no back handler.
            if(findViewById(R.id.tabcontent) != null){
                Log.d(TAG, "view is not null.");
                // Saved state is only logged; the two fragments are created fresh on every
                // onCreate either way.
                if (savedInstanceState != null){
                    Log.d(TAG, "savedInstanceState is not null.");
                }

                mTaskTab = (SlidingTabLayout) findViewById(R.id.task_tab);
                // The two pages differ only in the second argument, 0 for the first tab and 1 for
                // the second, matching the order of mTitles.
                mFragments.add(MyTaskFragment.getInstance(0, 0));
                mFragments.add(MyTaskFragment.getInstance(0, 1));
                mViewPager = (ViewPager) findViewById(R.id.viewpager);
                mAdapter = new MyPagerAdapter(getSupportFragmentManager());
                // The adapter must be set before setViewPager, which builds the tabs from it.
                mViewPager.setAdapter(mAdapter);
                mTaskTab.setViewPager(mViewPager);

                mBack = (LinearLayout) findViewById(R.id.back_layout);
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.finish();
                    }
                });
            }


        } catch (Exception e) {
            // Failures are logged and swallowed, so the activity stays open with whatever views
            // were set before the error.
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

        // Checked each time the screen comes back to the foreground.
        DeviceUtil.checkNetwork(mActivity);
    }

    /**
     * Same pattern as the other tab screen: pages come from mFragments, titles from mTitles at the
     * same position.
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
            return mTitles[position];
        }
    }
}
