/*
 * Shows four tabs of messages, each a DynamicListFragment built with kind 1 to 4, in a ViewPager
 * tied to a SlidingTabLayout. onCreate adds the fragments to mFragments in the same order as
 * mTitles, so the adapter's position indexes both lists. It then opens the tab chosen by the
 * caller's "selectKind" extra.
 */
package com.tencent.zb.activity.message;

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
import com.tencent.zb.fragment.message.DynamicListFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;

import java.util.ArrayList;

public class DynamicFragmentActivity extends BaseFragmentActivity {
	public static final String TAG="DynamicFragmentActivity";
    public DynamicListFragment mNoticeFragment;
    public DynamicListFragment mExcellentFragment;
    public DynamicListFragment mFeedbackValidFragment;
    public DynamicListFragment mOtherRewardPunishmentFragment;
    public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    public TestUser mUser;
    public Activity mActivity;
    public LinearLayout mBack;
    public ViewPager mViewPager;
    public MyPagerAdapter mAdapter;
    public SlidingTabLayout mDnamicTab;
    /**
     * Titles are read by position in getPageTitle, so their order must match the order in which
     * fragments are added to mFragments.
     */
    public String[] mTitles = {"众测公告", "优秀反馈", "发现BUG", "其它奖惩"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup, such as an intent with no extras, is caught and only logged,
        // leaving the screen partly built.
        try{
            setContentView(R.layout.dynamic_tab);
            mActivity = this;
            mUser = UserUtil.getUser(mActivity);

            // Setup runs only when the inflated layout contains the tabcontent view.
            if (findViewById(R.id.tabcontent) != null) {
                if (savedInstanceState != null) {
                    Log.d(TAG,"savedInstanceState is not null.");
                }
                // selectKind is a kind number starting at 1; setCurrentTab below converts it to a
                // tab index.
                int selectKind = getIntent().getExtras().getInt("selectKind", 0);
                mBack = (LinearLayout) findViewById(R.id.back_layout);
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                // The number passed to getInstance is the kind that fragment shows, which runs one
                // ahead of its tab index.
                mNoticeFragment= DynamicListFragment.getInstance(1);
                mExcellentFragment= DynamicListFragment.getInstance(2);
                mFeedbackValidFragment= DynamicListFragment.getInstance(3);
                mOtherRewardPunishmentFragment= DynamicListFragment.getInstance(4);
                mDnamicTab = (SlidingTabLayout)findViewById(R.id.dynamic_tab);

                mFragments.add(mNoticeFragment);
                mFragments.add(mExcellentFragment);
                mFragments.add(mFeedbackValidFragment);
                mFragments.add(mOtherRewardPunishmentFragment);
                mViewPager = (ViewPager)findViewById(R.id.dynamic_viewpager);
                mAdapter=new MyPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mAdapter);
                // setViewPager comes after setAdapter because the tab strip takes its titles and
                // tab count from the pager's adapter.
                mDnamicTab.setViewPager(mViewPager);
                // Converts the one-based kind to a zero-based tab. For example, selectKind 3
                // selects index 2, the third title, whose fragment was built with getInstance(3).
                mDnamicTab.setCurrentTab(selectKind-1);

            }
        }catch (Exception e) {
            Log.e(TAG, "onCreate error:" + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        // Repeats the network check each time the screen comes back to the foreground.
        DeviceUtil.checkNetwork(this);
    }
    /**
     * ViewPager适配器
     */
    public  class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment instances built in onCreate rather than creating new ones, so the
         * page count is mFragments.size(), four here.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

}
