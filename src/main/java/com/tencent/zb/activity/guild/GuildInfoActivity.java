/*
 * Shows two swipeable tabs for one guild, an introduction page and a reward-and-penalty page, and
 * both get the extras that started the activity. The pager adapter takes pages from mFragments in
 * the order they were added and titles from mTitles at the same index, so the two must stay
 * aligned. The tab row is shown only when the caller passes isMember equal to 1, and it is hidden
 * otherwise. Any exception during setup is logged and swallowed, and the screen keeps whatever had
 * been built by then.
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
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.guild.GuildIntroFragment;
import com.tencent.zb.fragment.guild.GuildRewardFlowFragment;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

import java.util.ArrayList;

public class GuildInfoActivity extends BaseFragmentActivity {

    public static final String TAG = "GuildInfoActivity";

    public Activity mActivity;

    public RelativeLayout mTabLayout;

    public SlidingTabLayout mMyJoinCreateTab;

    public ViewPager mViewPager;

    public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();

    public MyPagerAdapter mAdapter;

    public LinearLayout mBack;

    public GuildIntroFragment mGuildIntroFragment;

    public GuildRewardFlowFragment mGuildRewardFlowFragment;

    /**
     * Read from the isMember extra: 1 shows the tab row, any other value hides it, and a missing
     * key reads as 0.
     */
    public int mIsMember;

    /** 标题 */
    public String[] mTitles = new String[] {
            "公会信息", "公会奖惩"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.guild_info);

            // If there are no extras, the getInt call below throws, and setup stops at that point
            // with the exception logged.
            Bundle bundle = getIntent().getExtras();

            mIsMember = bundle.getInt("isMember");
            Log.d(TAG, "mIsMember: " + mIsMember);

            mActivity = this;

            mBack = (LinearLayout) findViewById(R.id.back_layout);
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mGuildIntroFragment = new GuildIntroFragment();
            // Both fragments get the same bundle, so each sees isMember and any other extra the
            // caller put in the intent.
            mGuildIntroFragment.setArguments(bundle);

            mGuildRewardFlowFragment = new GuildRewardFlowFragment();
            mGuildRewardFlowFragment.setArguments(bundle);

            mMyJoinCreateTab = (SlidingTabLayout) findViewById(R.id.guild_info_tab);
            mViewPager = (ViewPager) findViewById(R.id.guild_info_viewpager);

            // The order of adding decides the page order, intro first and rewards second, which
            // matches mTitles.
            mFragments.add(mGuildIntroFragment);
            mFragments.add(mGuildRewardFlowFragment);

            mAdapter = new MyPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
            // The tab strip is bound after the adapter is set, so it can read the page count and
            // titles from it.
            mMyJoinCreateTab.setViewPager(mViewPager);

            mTabLayout = (RelativeLayout) findViewById(R.id.tab_layout);

            if (mIsMember == 1) {
                mTabLayout.setVisibility(View.VISIBLE);
            } else {
                mTabLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d(TAG, "onCreate error:" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        DeviceUtil.checkNetwork(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Serves the fragments built in onCreate; getItem returns the same instances that received the
     * arguments there.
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
        public Fragment getItem(int position) {
            return mFragments.get(position);// 每个item是一个fragment
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position]; // 每个item的tabs
        }
    }

}
