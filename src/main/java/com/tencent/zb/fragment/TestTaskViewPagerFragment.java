/*
 * Shows one test task's case pages together with its pass statistics, and lets the user share the
 * task to QQ or Qzone. Setup in onDoCreateView reads the logged-in user, titles the screen with
 * the task name, wires the back and share buttons, binds the statistic views, starts a SyncTask
 * and then builds the ViewPager. SyncTask fetches cases and pass figures off the UI thread and
 * then writes them into the statistic views. The share button opens a SharePopupWindow whose item
 * clicks go to itemsOnClick, which hands a bundle to the Tencent SDK. onActivityResult passes the
 * share result back to that same SDK instance.
 */
package com.tencent.zb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.BaseUiListener;
import com.tencent.zb.R;
import com.tencent.zb.TestApplication;
import com.tencent.zb.adapters.TestTaskCaseViewPagerAdapter;
import com.tencent.zb.models.TaskPassInfo;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.widget.SharePopupWindow;
import com.viewpagerindicator.TabPageIndicator;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TestTaskViewPagerFragment extends BaseFragment {

    public static final String TAG = "TestTaskViewPagerFragment";
    public ViewPager mViewPager;
    public TabPageIndicator mTabPagerIndicator;
    public TestTaskCaseViewPagerAdapter mAdapter;
    public TestUser mUser;
    public List<TestCase> cases = new ArrayList<TestCase>();
    /**
     * Static, so every instance of this fragment shares it; it is reassigned from the application
     * object on each view creation.
     */
    public static Tencent mTencent;
    public SyncTask mRefreshTask;
    public TaskPassInfo taskPassInfo = new TaskPassInfo();
    public Activity mActivity;
    public TextView mTaskTotalIntegral;
    public TextView mTaskNum;
    public TextView mTaskPassnum;
    public TextView mTaskPassrate;
    public ImageView mTaskPassImage;
    public ImageView mShare;
    public TextView mTitle;
    public ImageView mBack;
    public SharePopupWindow menuWindow;

    @Override
    public View onDoCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.task_case_viewpager, container, false);
        // All setup sits in one try block, so a failure is only logged. The inflated view is still
        // returned, but the steps after the failing one never run.
        try {
            mActivity = getActivity();
            mUser = UserUtil.getUser(mActivity);
            mTencent = ((TestApplication)mActivity.getApplication()).getTencent();
            
            mTitle = (TextView)view.findViewById(R.id.title);
            // Needs the user to carry a test task. If getTestTask() is null this throws, and the
            // catch below skips the rest of the setup.
            mTitle.setText(mUser.getTestTask().getName());
            
            mBack = (ImageView)view.findViewById(R.id.back);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            
            mShare = (ImageView) view.findViewById(R.id.share);
            mShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new popup is built on each click and stored in menuWindow so that
                    // itemsOnClick can dismiss it later.
                    menuWindow = new SharePopupWindow(mActivity, itemsOnClick);
                    //显示窗口
                    menuWindow.showAtLocation((View) mActivity.findViewById(R.id.root), 
                            Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                }
            });

            mTaskTotalIntegral = (TextView)view.findViewById(R.id.task_integral);
            mTaskNum = (TextView)view.findViewById(R.id.task_num);
            mTaskPassnum = (TextView)view.findViewById(R.id.task_passnum);
            mTaskPassrate = (TextView)view.findViewById(R.id.task_passrate);
            mTaskPassImage = (ImageView)view.findViewById(R.id.task_pass_icon);

            // The task's onPostExecute writes into the statistic views, so they are bound above
            // before it starts. The case pages are built afterwards by initView.
            mRefreshTask = new SyncTask();
            mRefreshTask.execute();

            initView(view);
        } catch (Exception e) {
            Log.e(TAG, "onDoCreateView error: " + e.toString());
            e.printStackTrace();
        }
        return view;
    }
    
    //为弹出窗口实现监听类
    public View.OnClickListener itemsOnClick = new View.OnClickListener(){

     public void onClick(View v) {

      // Relies on menuWindow having been set by the share button click, which is the only place
      // that shows this listener's popup.
      menuWindow.dismiss();
      
      // The share text is rebuilt on each click from the current user's nick and the task's id and
      // name.
      String shareUrl = "http://app.example/detailshare?type=2&id=" + mUser.getTestTask().getId();
      String shareDesc = mUser.getNick() + "邀请你参与众测任务:" + mUser.getTestTask().getName();
      String imageUrl = "https://app.example/assets/img/logo.png";

      Log.d(TAG, "image url is:" + imageUrl);
      
      // Only the two share ids are handled; a click on any other item just closes the popup.
      switch (v.getId()) {
    
      case R.id.share_qq:
          Log.d(TAG, "session valid: " + String.valueOf(mTencent.isSessionValid()));
          Log.d(TAG, "openId: " + String.valueOf(mTencent.getOpenId()));

          final Bundle bundle = new Bundle();
          bundle.putString("targetUrl", shareUrl);
          bundle.putString("title", shareDesc);
          bundle.putString("imageUrl", imageUrl);
          bundle.putString("summary", "参与众测任务，领取丰厚礼品！");
          bundle.putString("appName", "QQ众测");
          bundle.putString("site", "QQ众测YOUR_APP_ID");
          // BaseUiListener receives the SDK callback, which only arrives if onActivityResult
          // forwards the result to mTencent.
          mTencent.shareToQQ(mActivity, bundle, new BaseUiListener(mActivity));
          Log.d(TAG, "click share buton finish.");
          break;
          
      case R.id.share_qzone:
          // Qzone takes its image as a list under "imageUrl", whereas the QQ bundle above passes a
          // single string.
          ArrayList<String> imgUrlList = new ArrayList<String>();
          imgUrlList.add(imageUrl);
          
          final Bundle bundleq = new Bundle();
          bundleq.putInt("req_type", 1);
          bundleq.putString("title", shareDesc);
          bundleq.putString("summary", "参与众测任务，领取丰厚礼品！");
          bundleq.putString("targetUrl", shareUrl);
          bundleq.putStringArrayList("imageUrl", imgUrlList);
          mTencent.shareToQzone(mActivity, bundleq, new BaseUiListener(mActivity));
          break;
      }
     }

    };

    public class SyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shadows the fragment's field of the same name: getCaseFromRemote fills this instance and
         * onPostExecute reads it, so the outer field is not touched by the task.
         */
        public TaskPassInfo taskPassInfo = new TaskPassInfo();
        @Override
        public Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncTask start");
            boolean success = false;
            try {
                // Fills the fragment's shared cases list and this task's taskPassInfo in one
                // request.
                CaseHttpRequest.getCaseFromRemote(mUser, cases, taskPassInfo, 0);
                // A cancel during the request reports failure, so onPostExecute leaves the views
                // unchanged.
                if (isCancelled()) {
                    return false;
                }
                success = true;
            } catch (Exception e) {
                // A network or parse error also ends as false; the statistic views keep whatever
                // the layout shows.
                Log.d(TAG, "get cases from server error: " + e.toString());
                return false;
            }
            return success;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                Log.d(TAG, "Refresh success");
            } else {
                return;
            }
            if (taskPassInfo == null) {
                Log.d(TAG, "task pass info is null");
                return;
            }
            Log.d(TAG, "task pass info: " + taskPassInfo.toString());
            // update text
            mTaskTotalIntegral.setText(String.valueOf(taskPassInfo.getTotalIntegral()));
            mTaskNum.setText(String.valueOf(taskPassInfo.getTotalCnt()));
            mTaskPassnum.setText(String.valueOf(taskPassInfo.getPassCnt()));
            // A rate of 80.0 or above counts as passed. For example, 85.5 is shown as "85.5%(通过)"
            // and 79.9 as "79.9%(不通过)"; Double.toString always prints at least one decimal, so 80
            // appears as "80.0".
            if (taskPassInfo.getPassRate() >= 80.0) {
                mTaskPassrate.setText(Double.toString(taskPassInfo.getPassRate()) + "%(通过)");
            } else {
                mTaskPassrate.setText(Double.toString(taskPassInfo.getPassRate()) + "%(不通过)");
            }
        }
    }

    private void initView(View view) {
        Log.d(TAG, "start to init view");
        mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
        mTabPagerIndicator = (TabPageIndicator) view.findViewById(R.id.id_indicator);
        // The adapter gets the activity's fragment manager and the activity; the cases list
        // fetched by SyncTask is not passed to it here.
        mAdapter = new TestTaskCaseViewPagerAdapter(getFragmentManager() , getActivity());
        mViewPager.setAdapter(mAdapter);
        // Binds the tab indicator to the pager and starts on the first tab.
        mTabPagerIndicator.setViewPager(mViewPager, 0);
    }
    
    /**
     * Hands the activity result to the Tencent SDK so it can finish the share and call the
     * BaseUiListener. The null check only guards the log line.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Log.d(TAG, "qq share callback!");
        }
        mTencent.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Back closes the whole host activity rather than popping this fragment.
     */
    public void onBackPressed() {
        mActivity.finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
