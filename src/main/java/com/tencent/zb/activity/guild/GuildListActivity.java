/*
 * Shows the guild list in a pager that holds one GuildListFragment, which gets the extras that
 * started the activity. The pager adapter takes pages from mFragments and titles from mTitles by
 * index. Only one fragment is added and the tab row is hidden, so page 0 is the only page and the
 * tab strip never shows. Setup errors are logged with their stack trace, and the screen stays
 * partly built.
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
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.guild.GuildListFragment;
import com.tencent.zb.fragment.guild.MyGuildFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import java.util.ArrayList;

public class GuildListActivity extends BaseActivity {

    public static final String TAG = "GuildListActivity";

    public Activity mActivity;

    public ViewPager mViewPager;

    public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();

    public MyPagerAdapter mAdapter;

    public LinearLayout mBack;

    public SlidingTabLayout mGuildRankTab;

    public RelativeLayout mGuildRankTabLayout;

    public GuildListFragment mGuildListFragment;

    public MyGuildFragment mMyGuildFragment;

    /** 标题 */
    public String[] mTitles = new String[] {
            "我的公会", "公会列表"
    };

    public TestUser mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.guild_list_activity);

            // Passed unchanged to the list fragment as its arguments, and it is null if the
            // activity was started without extras.
            Bundle bundle = getIntent().getExtras();

            mActivity = this;

            mBack = (LinearLayout) findViewById(R.id.back_layout);
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mGuildRankTabLayout = (RelativeLayout) findViewById(R.id.guild_rank_tab_layout);
            mGuildRankTab = (SlidingTabLayout) findViewById(R.id.guild_rank_tab);
            mViewPager = (ViewPager) findViewById(R.id.guild_rank_viewpager);

            mGuildListFragment = new GuildListFragment();
            mGuildListFragment.setArguments(bundle);

            // This is the only fragment added, so the pager has exactly one page.
            mFragments.add(mGuildListFragment);

            mAdapter = new MyPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
            // Bound after the adapter is set, so the strip can read the page count and titles.
            mGuildRankTab.setViewPager(mViewPager);

            // The tab row is hidden whatever the page count, so only the pager content shows.
            mGuildRankTabLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.d(TAG, "onCreate error:" + e.toString());
            e.printStackTrace();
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /***
     * adapter
     * 
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads mFragments on each call, and getPageTitle indexes mTitles with the same position.
         */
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
