/*
 * Supplies a ViewPager with one page per entry in TITLES. Each page is a
 * MyTaskFragmentWithUnsignable whose arguments are the hosting activity's intent extras plus a
 * "taskShowType" int equal to the page index. getCount and getPageTitle both read TITLES, so the
 * page count and tab labels stay in step.
 */
package com.tencent.zb.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.zb.fragment.MyTaskFragmentWithUnsignable;
import com.tencent.zb.utils.Log;

public class MyTaskFragmentViewPagerAdapter extends FragmentPagerAdapter {
    public static final String TAG = "MyTaskFragmentViewPagerAdapter";
    /**
     * Set only by the two-argument constructor; getItem reads its intent, so an adapter built with
     * the one-argument constructor leaves this null.
     */
    public Activity mActivity;
    /**
     * Gives the page count and tab labels; position i shows the fragment that was given
     * taskShowType i.
     */
    public static String[] TITLES = {"所有", "未通过", "通过"};

    public MyTaskFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MyTaskFragmentViewPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int index) {
        // Every call builds all three fragments and returns only the one for index; e.g. index 2
        // returns the fragment given taskShowType 2, and any index other than 1 or 2 falls back to
        // the type 0 fragment.
        Log.d(TAG, "get item:" + index);
        MyTaskFragmentWithUnsignable myTaskFragmentAll = new MyTaskFragmentWithUnsignable();
        MyTaskFragmentWithUnsignable myTaskFragmentNoPass = new MyTaskFragmentWithUnsignable();
        MyTaskFragmentWithUnsignable myTaskFragmentPass = new MyTaskFragmentWithUnsignable();
        // Each bundle starts from the activity intent's extras, so whatever started the activity
        // also reaches the fragment next to taskShowType.
        Bundle bundle0 = mActivity.getIntent().getExtras();
        Bundle bundle1 = mActivity.getIntent().getExtras();
        Bundle bundle2 = mActivity.getIntent().getExtras();

        bundle0.putInt("taskShowType", 0);
        myTaskFragmentAll.setArguments(bundle0);

        bundle1.putInt("taskShowType", 1);
        myTaskFragmentNoPass.setArguments(bundle1);
        bundle2.putInt("taskShowType", 2);
        myTaskFragmentPass.setArguments(bundle2);

        if (index == 1) {
            return myTaskFragmentNoPass;
        } else if (index == 2) {
            return myTaskFragmentPass;
        } else {
            return myTaskFragmentAll;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}
