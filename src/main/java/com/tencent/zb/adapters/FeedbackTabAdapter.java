/*
 * Supplies the two pages of a tabbed pager and their titles from TITLES: position 0 is the task
 * feedback list and position 1 the rewarded product feedback list.
 */
package com.tencent.zb.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import android.support.v4.app.Fragment;

import com.tencent.zb.fragment.FeedbackListProductFragment;
import com.tencent.zb.fragment.FeedbackListTaskFragment;
import com.tencent.zb.utils.Log;

public class FeedbackTabAdapter extends FragmentPagerAdapter {
    public static final String TAG = "FeedbackTabAdapter";
    /**
     * The page count follows this array's length, so its order must match the positions handled in
     * getItem.
     */
    public static String[] TITLES = {"任务反馈", "有奖反馈"};

    public FeedbackTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "get item:" + position);
        // Both fragments are created on every call and only the one for the position is returned;
        // any other position yields null.
        FeedbackListProductFragment productFragment = new FeedbackListProductFragment();
        FeedbackListTaskFragment taskFragment = new FeedbackListTaskFragment();

        if (position == 0) {
            return taskFragment;
        } else  if (position == 1) {
            return productFragment;
        } else{
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}
