/*
 * Feeds a ViewPager four TestTaskCaseFragment pages, one per TITLES entry. Each page's arguments
 * are the activity's intent extras plus a "caseShowType" int. Page count and tab titles both come
 * from TITLES. getItem reads the activity's intent, so the adapter must be built with the
 * two-argument constructor.
 */
package com.tencent.zb.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.zb.fragment.TestTaskCaseFragment;
import com.tencent.zb.utils.Log;

public class TestTaskCaseViewPagerAdapter extends FragmentPagerAdapter {
    public static final String TAG = "MyTaskFragmentViewPagerAdapter";
    public Activity mActivity;
    /**
     * Four labels, so getCount returns 4 and valid positions run from 0 to 3.
     */
    public static String[] TITLES = {"所有", "审核中", "未通过", "通过"};

    public TestTaskCaseViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TestTaskCaseViewPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int index) {
        Log.d(TAG, "get item:" + index);
        TestTaskCaseFragment testTaskCaseFragmentAll = new TestTaskCaseFragment();
        TestTaskCaseFragment testTaskCaseFragmentNoPass = new TestTaskCaseFragment();
        TestTaskCaseFragment testTaskCaseFragmentPass = new TestTaskCaseFragment();
        TestTaskCaseFragment testTaskCaseFragmentWaiting = new TestTaskCaseFragment();
        // Every bundle starts from the intent extras, so the fragment receives the activity's
        // launch arguments as well as caseShowType.
        Bundle bundle0 = mActivity.getIntent().getExtras();
        Bundle bundle1 = mActivity.getIntent().getExtras();
        Bundle bundle2 = mActivity.getIntent().getExtras();
        Bundle bundle3 = mActivity.getIntent().getExtras();

        bundle0.putInt("caseShowType", 0);
        bundle1.putInt("caseShowType", 1);
        bundle2.putInt("caseShowType", 2);
        bundle3.putInt("caseShowType", 3);
        // The setArguments calls fix each fragment's type: bundle1 (type 1) goes to the Pass
        // fragment and bundle3 (type 3) to the Waiting fragment.
        testTaskCaseFragmentAll.setArguments(bundle0);
        testTaskCaseFragmentPass.setArguments(bundle1);
        testTaskCaseFragmentNoPass.setArguments(bundle2);
        testTaskCaseFragmentWaiting.setArguments(bundle3);


        // Traced mapping from page to caseShowType: index 1 returns the type 3 fragment, index 2
        // the type 2 fragment, index 3 the type 1 fragment, and any other index the type 0
        // fragment.
        if (index == 1) {
            Log.d(TAG, "getItem 1");
            return testTaskCaseFragmentWaiting;
        } else if (index == 2) {
            Log.d(TAG, "getItem 2");
            return testTaskCaseFragmentNoPass;
        }else if (index == 3) {
            Log.d(TAG, "getItem 3");
            return testTaskCaseFragmentPass;
        }
        Log.d(TAG, "getItem 0");
        return testTaskCaseFragmentAll;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}
