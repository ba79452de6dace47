/*
 * Shows one test case of the user's current task in a two-tab pager, a detail fragment and a
 * history fragment, each given the launching intent's extras. The header is filled from the task
 * and case stored on the user returned by UserUtil. A top-right menu leads to three actions: a
 * share popup, a guide dialog, or a feedback flow that records a start time and opens a feedback
 * or collect activity. The back button ends the test. On Android M and later that needs
 * write-settings permission first. Teardown then writes settings flags, closes the floating window
 * and its service, unbinds the case, saves the user, and either opens the main tab screen or
 * finishes.
 */
package com.tencent.zb.activity.subtask;

import android.support.v4.app.FragmentPagerAdapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.tencent.zb.BaseUiListener;
import com.tencent.zb.MainTabActivity;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.TestFloatWindowManager;
import com.tencent.zb.activity.feedback.TestCaseCollectActivity;
import com.tencent.zb.activity.feedback.TestCaseFeedbackActivity;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.subtask.TestCaseDetailFragment;
import com.tencent.zb.fragment.subtask.TestCaseHistFragment;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.TestFloatService;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.SharePopupWindow;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tauth.Tencent;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

public class TestCaseFragmentActivity extends BaseFragmentActivity {

    public static final String TAG = "TestCaseFragmentActivity";

    public TestCaseHistFragment mTestCaseHistFragment;
    public TestCaseDetailFragment mTestCaseDetailFragment;

    public MyPagerAdapter mAdapter;
    public SlidingTabLayout mCaseTab;
    public LinearLayout mMoreLayout;
    public TopRightMenu mTopRightMenu;

    /**
     * Backing list read directly by MyPagerAdapter; it is filled once in onCreate, so the pager
     * has 2 pages after setup and 0 if the tabcontent view is absent.
     */
    public ArrayList<BaseFragment> mFragments = new ArrayList<>();
    public ViewPager mViewPager;
    /**
     * Titles are indexed by pager position and must match the order fragments are added to
     * mFragments: detail first, history second.
     */
    public String[] mTitles = {"任务详情", "执行历史"};
    public LinearLayout mBack;
    public TextView mCaseName;
    public TextView mCaseStatus;
    public TextView mDetailIntegral;
    public TextView mDetailExperience;
    public SharedPreferences mShared;
    public TextView mDetailLeftTime;
    public LinearLayout mDetailPersonLayout;
    public TextView mDetailPerson;
    public LinearLayout mDetailGuildCntDrawedLayout;
    public TextView mDetailGuildCntDrawed;
    public SharePopupWindow mMenuWindow;
    /**
     * Static, so every instance shares the SDK handle last assigned from the application in
     * onCreate; the share listener reads it.
     */
    public static Tencent mTencent;
    public static String mAppid;
    public Activity mActivity;
    public TestTask mTask;
    public TestUser mUser;
    public TestCase mCase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_case_tab);

        mActivity      = this;
        mTencent       = ((TestApplication) mActivity.getApplication()).getTencent();
        // Task and case come from the stored user and are dereferenced below without null checks,
        // so the stored user must carry both when this screen opens.
        mUser          = UserUtil.getUser(mActivity);
        mTask          = mUser.getTestTask();
        mCase          = mUser.getTestCase();

        // All view and pager setup is skipped when the layout has no tabcontent view, leaving the
        // view fields null and mFragments empty.
        if (findViewById(R.id.tabcontent) != null) {

            if (null != savedInstanceState) {
                Log.d(TAG, "savedInstanceState is not null.");
            }

            // The same extras bundle becomes the arguments of both fragments.
            Bundle intentExtras = getIntent().getExtras();

            mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
            mMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /* 菜单弹出窗口 */
                    mTopRightMenu = new TopRightMenu(TestCaseFragmentActivity.this);
                    // A new menu is built on every click, and the item order fixes the positions
                    // handleMenu dispatches on: 0 share, 1 guide, 2 cannot execute.
                    List<MenuItem> menuItems = new ArrayList<>();
                    menuItems.add(new MenuItem(R.drawable.share3, "分享"));
                    menuItems.add(new MenuItem(R.drawable.task_guide2, "执行攻略"));
                    menuItems.add(new MenuItem(R.drawable.task_question, "无法执行"));

                    mTopRightMenu.setHeight(320);
                    mTopRightMenu.setWidth(500);
                    mTopRightMenu.showIcon(true);
                    mTopRightMenu.dimBackground(false);
                    mTopRightMenu.needAnimationStyle(false);
                    mTopRightMenu.addMenuList(menuItems);
                    mTopRightMenu.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            handleMenu(position);
                        }
                    });
                    mTopRightMenu.showAsDropDown(mMoreLayout, -420, 25);
                }
            });

            // Task status 2 hides the menu button, so share, guide and feedback are unreachable
            // for such tasks.
            if (mTask.getStatus() == 2) {
                mMoreLayout.setVisibility(View.GONE);
            } else {
                mMoreLayout.setVisibility(View.VISIBLE);
            }

            mBack = (LinearLayout) findViewById(R.id.back_layout);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow runs the full test teardown through testEnd rather than only
                    // closing the screen.
                    testEnd();
                }
            });

            mCaseName = (TextView) findViewById(R.id.case_name);
            mCaseName.setText(mCase.getName());

            mCaseStatus = (TextView) findViewById(R.id.case_status);

            // Report status 30, 20 and 10 show passed, failed and under review; any other value
            // leaves the status view as the layout defines it.
            if (mCase.getReportStatus() == 30) {
                mCaseStatus.setTextColor(getResources().getColor(R.color.button_color));
                mCaseStatus.setText("已通过");
            } else if (mCase.getReportStatus() == 20) {
                mCaseStatus.setTextColor(getResources().getColor(R.color.gray));
                mCaseStatus.setText("不通过");
            } else  if (mCase.getReportStatus() == 10) {
                mCaseStatus.setTextColor(getResources().getColor(R.color.integral_color));
                mCaseStatus.setText("审核中");
            }

            mDetailIntegral = (TextView) findViewById(R.id.task_integral);
            mDetailIntegral.setText(String.valueOf(mCase.getIntegral()));

            mDetailExperience = (TextView) findViewById(R.id.task_experience);
            mDetailExperience.setText(String.valueOf(mCase.getIntegral()));

            mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
            mShared.getLong("timeDiff", 0);

            mDetailLeftTime = (TextView) findViewById(R.id.dis_detail_time);
            mDetailLeftTime.setText(mTask.getLeftTimeDisplay());

            mTask.updateTaskStatus();

            mDetailPersonLayout = (LinearLayout) findViewById(R.id.signup_cnt_layout);
            mDetailPerson  = (TextView) findViewById(R.id.dis_detail_person);
            
            // A maximum of -1 means no cap; e.g. 12 sign-ups show as "12人报名", while a cap of 50
            // appends "(限50人)".
            if (mTask.getSignUpMax() != -1) {
                mDetailPerson.setText(String.valueOf(mTask.getSignUpNum()) + "人报名(限" + mTask.getSignUpMax() + "人)");
            } else {
                mDetailPerson.setText(String.valueOf(mTask.getSignUpNum()) + "人报名");
            }

            mDetailGuildCntDrawedLayout = (LinearLayout) findViewById(R.id.guild_draw_cnt_layout);
            mDetailGuildCntDrawed       = (TextView) findViewById(R.id.dis_guild_cnt_drawed);
            mDetailGuildCntDrawed.setText(String.valueOf(mTask.getGuildTaskDrawCnt()) + "个公会领取");

            // Classify 1 shows the guild claim count and hides the sign-up line; any other value
            // does the reverse.
            if (mTask.getClassify() == 1) {
                mDetailGuildCntDrawedLayout.setVisibility(View.VISIBLE);
                mDetailPersonLayout.setVisibility(View.GONE);
            } else {
                mDetailGuildCntDrawedLayout.setVisibility(View.GONE);
                mDetailPersonLayout.setVisibility(View.VISIBLE);
            }

            mTestCaseDetailFragment = new TestCaseDetailFragment();
            mTestCaseDetailFragment.setArguments(intentExtras);

            mTestCaseHistFragment = new TestCaseHistFragment();
            mTestCaseHistFragment.setArguments(intentExtras);

            mCaseTab = (SlidingTabLayout) findViewById(R.id.case_tab);

            mFragments.add(mTestCaseDetailFragment);
            mFragments.add(mTestCaseHistFragment);

            mViewPager = (ViewPager) findViewById(R.id.case_viewpager);
            // mFragments is already filled here, since the adapter's getCount and getItem read the
            // list directly.
            mAdapter   = new MyPagerAdapter(getSupportFragmentManager());

            mViewPager.setAdapter(mAdapter);

            // SlidingTabLayout takes its tabs from the pager's adapter and page titles, so the
            // strip is linked after setAdapter.
            mCaseTab.setViewPager(mViewPager);
        }
    }

    /**
     * Cancels the notification with id 0; setTestEndData calls this during teardown.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    /**
     * Positions match the menu built in onCreate's click listener: 0 opens the share popup, 1 the
     * guide dialog, 2 the unclear-description dialog; any other position does nothing.
     */
    public void handleMenu(int pos) {
        Log.d(TAG, "handler position, the position: " + pos);
        if (pos == 0) {
            Log.d(TAG, "start to share menu window.");
            // The popup's share buttons are handled by itemsOnClick, which dismisses the popup
            // through this field.
            mMenuWindow = new SharePopupWindow(mActivity, itemsOnClick);
            mMenuWindow.showAtLocation((View) mActivity.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (pos == 1) {
            Log.d(TAG, "task guide on click!");
            new AlertDialog.Builder(mActivity)
                    .setTitle("任务执行攻略")
                    .setMessage("1.请先来到步骤1的入口，再点击【开始执行】，审核范围更准确，更易通过；\n" +
                            "2.执行过程中多做各种路径的探索，发现更多问题，积分大大滴有~")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //点击确定后的操作
                            dialog.dismiss();
                        }
                    }).create().show();

        } else if (pos == 2) {
            Log.d(TAG, "feedback case question");
            new AlertDialog.Builder(mActivity)
                    .setTitle("任务描述不清晰")
                    .setMessage("任务描述不清晰，不清楚如何执行？如果任务描述不清晰，点击\"是\"提交反馈!")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Passing 1 marks a question feedback, so fillinFeedback always
                            // records a fresh start time and always opens
                            // TestCaseFeedbackActivity.
                            fillinFeedback(1);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    //点击取消后的操作
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /* 分享到QQ或QQ空间 */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Builds the link, title and logo URL once, then sends them to QQ or Qzone depending on
        // which popup button was pressed; any other id does nothing. Any exception, including a
        // null task or SDK handle, is only logged.
        @Override
        public void onClick(View v) {
            try {
                mMenuWindow.dismiss();
                // The link carries the current task id from the stored user, so the shared page
                // refers to the task shown here.
                String targetUrl = "http://task.example/detailshare?type=2&id=" + mUser.getTestTask().getId();
                String title = mUser.getNick() + "邀请你参与众测任务:" + mUser.getTestTask().getName();
                String imageUrl = "https://task.example/assets/img/logo.png";

                Log.d(TAG, "image url is:" + imageUrl);

                switch (v.getId()) {
                    case R.id.share_qq:
                        Log.d(TAG, "session valid: " + mTencent.isSessionValid());
                        Log.d(TAG, "openId: " + mTencent.getOpenId());
                        Bundle params = new Bundle();
                        params.putString("targetUrl", targetUrl);
                        params.putString("title", title);
                        params.putString("imageUrl", imageUrl);
                        params.putString("summary",  "参与众测任务，领取丰厚礼品！");
                        params.putString("appName",  "QQ众测");
                        params.putString("site", "QQ众测YOUR_APP_ID");
                        mTencent.shareToQQ(mActivity, params, new BaseUiListener(mActivity));
                        Log.d(TAG, "click share buton finish.");
                        break;
                    case R.id.share_qzone:
                        Bundle params2 = new Bundle();
                        // The Qzone call takes the image as a list of URLs, unlike the QQ call,
                        // which takes a single string.
                        ArrayList<String> urlList = new ArrayList<String>();
                        urlList.add(imageUrl);
                        params2.putInt("req_type", 1);
                        params2.putString("title", title);
                        params2.putString("summary", "参与众测任务，领取丰厚礼品！");
                        params2.putString("targetUrl", targetUrl);
                        params2.putStringArrayList("imageUrl", urlList);
                        mTencent.shareToQzone(mActivity, params2, new BaseUiListener(mActivity));
                        break;
                    default:
                }
            } catch (Exception e) {
                Log.e(TAG, "share error:" + e.toString());
            }
        }
    };

    /**
     * isQuesFeedback is 1 for an unclear-description report and 0 for a normal feedback.
     */
    public void fillinFeedback(int isQuesFeedback) {

        Log.d(TAG, "start to feedback");

        // The start time is recorded and saved for question feedback or when the download type is
        // 0; e.g. a normal feedback on a task with download type 1 keeps the times already stored.
        if (isQuesFeedback == 1 || mTask.getPkgDownloadType() == 0) {
            /* 记录用例开始执行时间 */
            long startRunTime = System.currentTimeMillis();
            Log.d(TAG, "case stat time: " + startRunTime);
            mCase.setStartRunTime(startRunTime);
            // End time 0 is the same value setTestEndData uses when it clears a run.
            mCase.setEndRunTime(0);
            mUser.bindCase(mCase);
            // The user is saved before being serialized into the intent, so the stored copy and
            // the passed copy carry the same start time.
            UserUtil.setUser(mActivity, mUser);
        }

        Intent intent = new Intent(mActivity, TestCaseFeedbackActivity.class);
        // Only execute type 1 with a normal feedback goes to the collect screen; e.g. execute type
        // 1 with isQuesFeedback 1 still opens the feedback screen.
        if (mTask.getExecuteType() == 1 && isQuesFeedback == 0) {
            intent = new Intent(mActivity, TestCaseCollectActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", mUser);
        bundle.putInt("isQuesFeedback", isQuesFeedback);
        intent.putExtras(bundle);
        startActivity(intent);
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
        // The network is checked every time the screen comes back to the foreground, not only on
        // creation.
        DeviceUtil.checkNetwork(this);
    }

    /**
     * Performs the end-of-test teardown. The settings writes have their own catch, so a refused
     * write is logged and the window, service and case cleanup still run. Any later failure is
     * logged and stops the remaining steps.
     */
    public void setTestEndData() {
        try {
            long st = System.currentTimeMillis();
            Log.d(TAG, "end case at " + st);
            try {
                // Writing system settings needs WRITE_SETTINGS on M and later, which testEnd
                // secures before calling here. The timestamp value is a fixed prefix plus the end
                // time in milliseconds.
                Settings.System.putString(getContentResolver(), "raven_logcat_flag", "0");
                Settings.System.putString(getContentResolver(), "raven_logcat_timestamp", "record_end_zb_test_" + String.valueOf(st));
            } catch (Exception e) {
                Log.e(TAG, "setting raven_logcat_flag error: " + e.toString());
                e.printStackTrace();
            }

            Log.d(TAG, "set Float close");
            // The floating window is disabled and removed before its service is stopped, and then
            // the notification is cancelled.
            TestFloatWindowManager.setEnable(mActivity, false);
            TestFloatWindowManager.removeWindow(getApplicationContext());
            Intent stopIntent = new Intent(this, TestFloatService.class);
            stopService(stopIntent);
            cancelNotification();

            // Clearing both times, unbinding the case and saving leaves no active case stored for
            // the user; a user with no case skips this step.
            TestCase testCase = mUser.getTestCase();
            if (testCase != null) {
                testCase.setStartRunTime(0);
                testCase.setEndRunTime(0);
                mUser.bindCase(null);
                UserUtil.setUser(mActivity, mUser);
            }

            // A task opened from a scheme (fromScheme greater than 0) starts the main tab screen,
            // and this activity is not finished on that path. Otherwise the screen just finishes.
            if (mUser.getTestTask() != null && mUser.getTestTask().getFromScheme() > 0) {
                Intent userTaskIntent = new Intent(mActivity, MainTabActivity.class);
                startActivity(userTaskIntent);
            } else {
                finish();
            }
        } catch (Exception e) {

            Log.e(TAG, "test end error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * On M and later, setTestEndData runs immediately only if write-settings permission is already
     * held. Otherwise it runs after the user grants it. On denial a toast is shown, nothing is
     * torn down and the screen stays open.
     */
    public void testEnd() {

        Log.d(TAG, "crowd task start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(mActivity)) {

                PermissionUtils.requestWriteSettings(new PermissionUtils.SimpleCallback() {

                    @Override
                    public void onGranted() {
                        setTestEndData();
                        Log.d(TAG, "grant WRITE_SETTINGS !");
                    }

                    @Override
                    public void onDenied() {
                        Log.e(TAG, "user deny WRITE_SETTINGS !");
                        ToastUtils.showShort("执行任务需要WRITE_SETTINGS权限！");
                    }
                });

            } else {
                setTestEndData();
            }

        } else {

            setTestEndData();
        }
    }

    /**
     * Serves mFragments in list order, with titles from mTitles at the same index, so both arrays
     * must keep the same length and order.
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
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
