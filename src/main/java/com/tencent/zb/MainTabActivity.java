/*
 * Runs the app's main screen: a bottom tab bar kept in step with a ViewPager of four fragments,
 * with number badges on the task tab (index 1) and the guild tab (index 2). onCreate builds the
 * tabs and pages, registers three broadcast receivers and the EventBus subscriber, and starts the
 * first badge fetches; onDestroy undoes those registrations. Each badge count comes from an
 * AsyncTask whose doInBackground fills a count field that its onPostExecute then shows or hides on
 * the UI thread. EventBus events restart those tasks with a preset count and a flag that can skip
 * the server call. Every page change sends a broadcast, and the inner receiver answers it by
 * showing one stored push notification in a dialog.
 */
package com.tencent.zb;

import android.support.v4.app.FragmentPagerAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tencent.zb.broadcast.ExitBroadcastReceiver;
import com.tencent.zb.event.GuildRedPointEvent;
import com.tencent.zb.event.MyTaskRedPointEvent;
import com.tencent.zb.event.UnsignupRedPointEvent;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.guild.GuildFragment;
import com.tencent.zb.fragment.home.HomeFragment;
import com.tencent.zb.fragment.my.MyFragment;
import com.tencent.zb.fragment.DiscoveryFragment;
import com.tencent.zb.fragment.MyTaskViewPagerFragment;
import com.tencent.zb.models.TabEntity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.XGNotification;
import com.tencent.zb.services.UpMarqueeService;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.db.TestDBManager;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Suppresses lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi")
public class MainTabActivity extends BaseFragmentActivity implements MyTaskViewPagerFragment.ReloadDataListener {

    public final String TAG = "MainTabActivity";
    /**
     * Static, so it is shared by every instance; the first back press sets it and a timer thread
     * clears it 2000 ms later, and a second press while it is still true exits the process.
     */
    public static Boolean isExit = false;
    public Activity mActivity;
    public TestUser mUser;
    public NetworkBroadcastReceiver mNetworkReceiver;
    public BroadcastReceiver mBroadcastReceiver;
    public XGMessageReceiver mXGMessageReceiver;

    public ViewPager mViewPager;
    /**
     * Tab order: titles, both icon arrays and mFragments must all use the same index for the same
     * tab, because badge code addresses tabs 1 and 2 by position.
     */
    public String[] mTitles = {"首页", "任务", "公会", "我的"};
    public CommonTabLayout mTabLayout;
    public int[] mIconUnselectIds = {
            R.drawable.tab_home, R.drawable.tab_task,
            R.drawable.tab_guild, R.drawable.tab_my
    };
    public int[] mIconSelectIds = {
            R.drawable.tab_home_in, R.drawable.tab_task_in,
            R.drawable.tab_guild_in, R.drawable.tab_my_in
    };
    public ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    public ArrayList<Fragment> mFragments = new ArrayList<>();

    public HomeFragment mHomeFragmentInstance;
    public DiscoveryFragment mDiscoveryFragment;
    public MyFragment mMyFragment;
    public GuildFragment mGuildFragment;

    @Override
    public void onBackPressed() {
        //do nothing, just come to background
        moveTaskToBack(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        try {
            // A launcher MAIN intent that reaches an activity which is not its task's root would
            // stack a second copy on an existing task, so that copy finishes at once and skips all
            // setup.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }

            setContentView(R.layout.main);

            mActivity = this;
            mUser = UserUtil.getUser(mActivity);

            mTabLayout = (CommonTabLayout) findViewById(R.id.mainTab);
            // One entity per title, pairing the selected and unselected icons at the same index;
            // both icon arrays must be at least as long as mTitles.
            for (int i = 0; i < mTitles.length; i++)
                mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));

            mHomeFragmentInstance = HomeFragment.getInstance();
            mDiscoveryFragment = DiscoveryFragment.getInstance("");
            mGuildFragment = GuildFragment.getInstance();
            mMyFragment = MyFragment.getInstance();

            // The list must hold exactly the four fragments in tab order before the adapter is
            // set, since adapter positions index straight into it.
            mFragments.clear();
            mFragments.add(mHomeFragmentInstance);
            mFragments.add(mDiscoveryFragment);
            mFragments.add(mGuildFragment);
            mFragments.add(mMyFragment);

            mViewPager = (ViewPager) findViewById(R.id.mainViewPager);
            mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
            // The offscreen limit equals the page count (4), so once created no page is torn down
            // when the user switches tabs.
            mViewPager.setOffscreenPageLimit(mFragments.size());

            initTab();

            mBroadcastReceiver = new ExitBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.zb.exitapp");
            // Only senders holding the named permission can deliver the exit broadcast to this
            // receiver.
            registerReceiver(mBroadcastReceiver, filter, "com.tencent.zb.permission.exit", null);

            mNetworkReceiver = new NetworkBroadcastReceiver();
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkReceiver, networkFilter);

            mXGMessageReceiver = new XGMessageReceiver();
            IntentFilter xgMessageFilter = new IntentFilter();
            xgMessageFilter.addAction(XGMessageReceiver.XGMESSAGE_ACTION);
            registerReceiver(mXGMessageReceiver, xgMessageFilter);

            // First badge fetches for the task and guild tabs; the expired-task task runs only
            // when the home page is selected or an event arrives.
            SyncGetUnsignupCnt unsignupTask = new SyncGetUnsignupCnt();
            unsignupTask.execute();

            SyncGetGuildRedPointCnt guildRedPointTask = new SyncGetGuildRedPointCnt();
            guildRedPointTask.execute();

            // Registered after initTab, because the event handlers start tasks whose onPostExecute
            // writes to mTabLayout.
            EventBus.getDefault().register(this);

            synAppData();
            startService(new Intent(this, UpMarqueeService.class));
        } catch (Exception e) {
            Log.e(TAG, "mainTabActivity error: " + e.toString());
            e.printStackTrace();
        }
    }

    private void initTab() {
        mTabLayout.setTabData(mTabEntities);
        // Tab taps move the pager without a scroll animation (false); the page listener below
        // moves the tab, so tabs and pages stay in step in both directions.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {
                Log.d(TAG, "tab reselect, position: " + position);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);

                Log.d(TAG, "tab select, current tab:" + position);

                // 每次切换页面时，通知检查是否有待显示的推送消息
                Intent intent = new Intent();
                // Prompts XGMessageReceiver to check the local store for a pending notification on
                // every page switch.
                intent.setAction(XGMessageReceiver.XGMESSAGE_ACTION);
                sendBroadcast(intent);

                // Per-page refresh: home reruns the expired-task task and resyncs app data, task
                // and guild pages refetch their own badge counts, and the last page triggers no
                // refresh.
                if(position == 0) {
                    SyncGetExipiredCnt myTaskTask = new SyncGetExipiredCnt();
                    myTaskTask.execute();
                    synAppData();
                }
                else if(position == 1) {
                    SyncGetUnsignupCnt unsignupTask = new SyncGetUnsignupCnt();
                    unsignupTask.execute();
                }
                else if(position == 2) {
                    SyncGetGuildRedPointCnt guildRedPointTask = new SyncGetGuildRedPointCnt();
                    guildRedPointTask.execute();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the home page.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Asks the Application, which must be a TestApplication or the cast fails, to refresh three
     * data sets from the server; runs at creation and each time the home page is selected.
     */
    private void synAppData() {
        ((TestApplication) mActivity.getApplication()).updateProductConfigFromServer();
        ((TestApplication) mActivity.getApplication()).updateKeywordExplainFromServer();
        ((TestApplication) mActivity.getApplication()).updateCasesFeedbackFromServer();
    }

    /**
     * Double-press exit: the first press shows a toast and schedules a one-shot timer that resets
     * isExit and cancels its own Timer thread; a second press within 2000 ms finishes the activity
     * and kills the process.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (!isExit) {
            isExit = true;
            Toast.makeText(MainTabActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            tExit = timer;
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the exit logic; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The subscriber is dropped first so no event handler can start a task that touches the
        // tab bar during teardown.
        EventBus.getDefault().unregister(this);

        // The try absorbs the exception thrown when a receiver was never registered, for example
        // when onCreate failed early.
        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mNetworkReceiver);
            unregisterReceiver(mXGMessageReceiver);
        } catch (Exception e) {
            Log.d(TAG, "onDestroy exception");
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onresume");
    }

    /**
     * 处理网络连接状态变化的广播
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        public String TAG = "MainTabActivity NetworkBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            // The connectivity state is only logged here.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if(noConnectivity) {
                    Log.d(TAG, "network disconneted.");
                } else {
                    Log.d(TAG, "network conneted.");
                }
            }
            if (context != null) {
                // DeviceUtil.checkNetwork runs for every broadcast this receiver gets, whatever
                // the extra says.
                DeviceUtil.checkNetwork(context);
            }
        }
    }

    /**
     * 名称：获取 未领取任务数目 服务
     */
    public class SyncGetUnsignupCnt extends AsyncTask<Void, Void, Boolean> {
        /**
         * true fetches the count from the server; false keeps the count passed to the constructor
         * and makes no request.
         */
        public boolean needReload = true;
        public int unsignupCnt = 0;

        /**
         * Default form: always fetches, with the count starting at 0.
         */
        public SyncGetUnsignupCnt() {

        }

        public SyncGetUnsignupCnt(boolean needReload, int unsignupCnt) {
            this.needReload = needReload;
            this.unsignupCnt = unsignupCnt;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "Sync get unsignup cnt start");
            boolean hasResponse = true;
            try {
                if(needReload) {
                    JSONObject response = TaskHttpRequest.getUnsingupCnt(mUser);
                    if (response != null) {
                        int result = response.getInt("result");
                        Log.i(TAG, "get expired task count result:  " + hasResponse);
                        if (result == 0) {
                            // Example: a response of {"result":0,"count":3} sets unsignupCnt to 3,
                            // and onPostExecute then shows 3 on tab 1.
                            unsignupCnt = response.getInt("count");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "get unsignup cnt response is unknow", e);
                hasResponse = false;
            }
            return hasResponse;
        }

        @Override
        public void onPostExecute(Boolean hasResponse) {
            super.onPostExecute(hasResponse);

            if(unsignupCnt > 0) {
                mTabLayout.showMsg(1, unsignupCnt);
                mTabLayout.setMsgMargin(1,-10,2);
            }else{
                mTabLayout.hideMsg(1);
            }
        }
    }

    /**
     * 名称：过期任务数目 服务（目前不做处理）
     */
    public class SyncGetExipiredCnt extends AsyncTask<Void, Void, Boolean> {
        public boolean needReload = true;
        public int exipiredCnt = 0;

        public SyncGetExipiredCnt() {

        }

        /**
         * Filled from MyTaskRedPointEvent's expired count and reload flag.
         */
        public SyncGetExipiredCnt(boolean needReload, int exipiredCnt) {
            this.needReload = needReload;
            this.exipiredCnt = exipiredCnt;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "Sync get exipired cnt start");
            boolean hasResponse = true;
            try {
                if(needReload) {

                }
            } catch (Exception e) {
                Log.e(TAG, "get exipired cnt response is unknow", e);
                hasResponse = false;
            }
            return hasResponse;
        }

        @Override
        public void onPostExecute(Boolean hasResponse) {
            super.onPostExecute(hasResponse);
        }
    }

    /**
     * 名称：获取 公会红点数目 服务（红点显示）
     */
    public class SyncGetGuildRedPointCnt extends AsyncTask<Void, Void, Boolean> {
        public boolean needReload = true;
        public int guildRedPointCnt = 0;

        public SyncGetGuildRedPointCnt() {

        }

        public SyncGetGuildRedPointCnt(boolean needReload, int guildRedPointCnt) {
            this.needReload = needReload;
            this.guildRedPointCnt = guildRedPointCnt;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Unlike the unsigned-task version, hasResponse starts false and becomes true only on
         * result 0 or when the reload is skipped.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "Sync get guild redpoint cnt start");
            boolean hasResponse = false;
            try {
                if(needReload) {
                    JSONObject response = new JSONObject();
                    response = GuildHttpRequest.getGuildRedPointCnt(mUser);

                    if (response != null) {
                        int result = response.getInt("result");
                        Log.i(TAG, "GetGuildRedPointCnt result: " + hasResponse);
                        if (result == 0) {
                            // A missing "count" or a JSON null is read as 0, which hides the guild
                            // badge.
                            if (response.has("count") && !response.isNull("count")) {
                                guildRedPointCnt = response.getInt("count");
                            } else {
                                guildRedPointCnt = 0;
                            }
                            hasResponse = true;
                        }
                    }
                } else {
                    hasResponse = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "get guild redpoint cnt response is unknow", e);
                hasResponse = false;
            }
            return hasResponse;
        }

        @Override
        public void onPostExecute(Boolean hasResponse) {
            super.onPostExecute(hasResponse);
            // Same rule as the task badge, but on tab 2; if the server did not return result 0, a
            // preset count from an event is what gets shown.
            if(guildRedPointCnt > 0) {
                mTabLayout.showMsg(2, guildRedPointCnt);
                mTabLayout.setMsgMargin(2, -10, 2);
            }else {
                mTabLayout.hideMsg(2);
            }
        }
    }

    /**
     * Pages come straight from mFragments and titles from mTitles, so positions match tab indices.
     * FragmentPagerAdapter reuses a fragment the FragmentManager already holds for a position, and
     * calls getItem only when it holds none.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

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

    public class XGMessageReceiver extends BroadcastReceiver {
        /**
         * The same action is sent by onPageSelected; the receiver is registered in onCreate
         * without a permission.
         */
        public static final String XGMESSAGE_ACTION = "com.tencent.zb.xgmessage";

        @Override
        public void onReceive(Context context, Intent intent) {
            XGNotification notification;
            // Reads all stored notifications but handles only the first one per broadcast, so a
            // backlog is shown one at a time on later broadcasts; an empty list does nothing.
            List<XGNotification> notificationList = TestDBManager.getInstance().getXGNotificationDataList(mActivity);

            if(notificationList.size() > 0) {
                notification = notificationList.get(0);

                AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("提示")
                        .setMessage(notification.getContent())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();

                // The notification is deleted from the store once its dialog is shown, so the same
                // entry is not shown again.
                TestDBManager.getInstance().deleteXGNotification(mActivity, notification.getId());
                Log.d(TAG, "notifications: " + notification.toString());
            }
        }
    }

    /**
     * The event carries a total red-point count and a reload flag; a reload replaces the preset
     * only when the server answers with result 0.
     */
    @Subscribe
    public void onGuildRedPointEvent(GuildRedPointEvent event) {
        Log.d(TAG, "onGuildRedPointEvent: " + event.toString());
        int redPointCnt = event.getTotalRedPointcnt();
        boolean needReload = event.isNeedReload();

        SyncGetGuildRedPointCnt guildRedPointTask = new SyncGetGuildRedPointCnt(needReload, redPointCnt);
        guildRedPointTask.execute();
    }

    /**
     * Passes the expired count and reload flag to SyncGetExipiredCnt, whose onPostExecute leaves
     * every tab badge unchanged.
     */
    @Subscribe
    public void onMyTaskRedPointEvent(MyTaskRedPointEvent event) {
        Log.d(TAG, "onMyTaskRedPointEvent: " + event.toString());
        int redPointCnt = event.getExpiredRedPointcnt();
        boolean needReload = event.isNeedReload();

        SyncGetExipiredCnt myTaskTask = new SyncGetExipiredCnt(needReload, redPointCnt);
        myTaskTask.execute();
    }

    /**
     * Uses the event's total task count as the preset for the task-tab badge, or refetches it when
     * needReload is true.
     */
    @Subscribe
    public void onUnsignupRedPointEvent(UnsignupRedPointEvent event) {
        Log.d(TAG, "onUnsignupRedPointEvent: " + event.toString());
        int redPointCnt = event.getTotalTaskCnt();
        boolean needReload = event.isNeedReload();

        SyncGetUnsignupCnt unsignupTask = new SyncGetUnsignupCnt(needReload, redPointCnt);
        unsignupTask.execute();
    }
}
