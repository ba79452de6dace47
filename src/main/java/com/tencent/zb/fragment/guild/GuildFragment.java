/*
 * Hosts two guild tabs, "my guild" and the guild list, in a ViewPager driven by a
 * SlidingTabLayout, plus a rules button that opens a web page. onDoCreateView rebuilds mFragments,
 * builds MyPagerAdapter on the child fragment manager, and then binds the tab strip to the pager.
 * The adapter reads mFragments and mTitles by the same position, so the two must keep matching
 * order and length.
 */
package com.tencent.zb.fragment.guild;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.webview.SafeWebActivity;

import java.util.ArrayList;

public class GuildFragment extends BaseFragment {
    public static final String TAG = "GuildFragment";
    public Activity mActivity;
    public SlidingTabLayout mGuildTab;
    public ViewPager mViewPager;
    public ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    public MyPagerAdapter mAdapter;
    public TestUser mUser;

    public GuildListFragment mGuildListFragment;
    public MyGuildFragment mMyGuildFragment;
    public LinearLayout mGuildRuleBtn;
    
    /**
     * Tab titles by position; index 0 must match the first fragment added to mFragments, index 1
     * the second.
     */
    public String[] mTitles = new String[] {"我的公会", "公会列表"};


    public static GuildFragment getInstance() {
        GuildFragment f = new GuildFragment();

        return f;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public View onDoCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");
        View view = inflater.inflate(R.layout.guild_tab, container, false);
        try {
            mActivity = getActivity();
            mUser = UserUtil.getUser(mActivity);
            mGuildRuleBtn = (LinearLayout) view.findViewById(R.id.guild_rule);
            mGuildRuleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SafeWebActivity with a title, a URL and the serialized current user in
                    // the extras.
                    Intent intent = new Intent(mActivity, SafeWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "公会规则说明");
                    bundle.putString("url", "https://app.example/index.php/appWebGuildRule?");
                    bundle.putSerializable("user", mUser);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            
            mGuildTab = (SlidingTabLayout) view.findViewById(R.id.guild_tab);
            mViewPager = (ViewPager) view.findViewById(R.id.guild_viewpager);
            
            // Clearing first keeps a recreated view from adding the two pages a second time.
            mFragments.clear();
            mMyGuildFragment = MyGuildFragment.getInstance();
            mGuildListFragment = GuildListFragment.getInstance();

            mFragments.add(mMyGuildFragment);
            mFragments.add(mGuildListFragment);
            
            // The child fragment manager nests the pages under this fragment rather than the
            // activity.
            mAdapter = new MyPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
            // The limit equals the page count (2), so switching tabs keeps both pages alive
            // instead of destroying one.
            mViewPager.setOffscreenPageLimit(mFragments.size());
            
            // Bound after setAdapter because the tab strip builds its tabs from the adapter's
            // count and page titles.
            mGuildTab.setViewPager(mViewPager);
            setupHideKewyboard(mActivity, view);
        } catch (Exception e) {
            Log.d(TAG, "onDoCreateView error:" + e.toString());
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
    }
    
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
             // FragmentPagerAdapter only calls this when the manager holds no fragment for the
             // position yet, so it hands back the instances built in onDoCreateView.
             return mFragments.get(position);
         }
    
         @Override
         public CharSequence getPageTitle(int position) {
             // Indexes mTitles directly, so a third fragment without a third title would throw.
             return mTitles[position];
         }
    
     }
}
