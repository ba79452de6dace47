/*
 * Shows the signed-in user's profile page: nickname with uin, points, experience, finished tasks,
 * ranking position, rank name, portrait, a five-row menu and a logout button. onDoCreateView first
 * fills the views from strings cached in the "zb" shared preferences and from the stored mUser
 * object. SyncGetUserInfo then fetches fresh figures off the main thread and copies them into
 * mUser; back on the main thread it writes them to the views and to the same preferences. onResume
 * starts that fetch again on every resume, CheckVersionTask runs the update check behind a
 * progress dialog driven by showProgress and closeProgress, and logout stops the background
 * services, clears stored data and returns to the splash screen.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.zb.FeedbackActivity;
import com.tencent.zb.GiftActivity;
import com.tencent.zb.R;
import com.tencent.zb.SplashActivity;
import com.tencent.zb.TestIntegralRankActivity;
import com.tencent.zb.TestLoginHelper;
import com.tencent.zb.UserInfoActivity;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.services.UpMarqueeService;
import com.tencent.zb.services.UpdateCrowdService;
import com.tencent.zb.services.UpdateSkeyService;
import com.tencent.zb.synctask.DownloadCrowdPkg;
import com.tencent.zb.utils.CookieUtil;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.PackageUtil;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.CircleImageView;
import com.tencent.zb.widget.ListViewForScrollView;
import com.tencent.zb.widget.ProgressDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends BaseFragment
{
    private static final String TAG = "MyFragment";
    protected static final String EXIT_ACTION = "com.tencent.zb.exitapp";
    // 登录服务的应用ID
    private static final long TEST_APPID = 0L;

    private TextView mUserName;
    TextView mIntegral;
    TextView mExperience;
    TextView mTaskOver;
    TextView mUserIndex;
    /**
     * Handle to the "zb" preferences file: read for the initial view values, rewritten after each
     * successful fetch, and cleared on logout except for one flag.
     */
    SharedPreferences mShared;
    Activity mActivity;
    /**
     * Shared by every task and listener in this fragment: SyncGetUserInfo changes it in the
     * background, its onPostExecute reads it back on the main thread, and it travels as the "user"
     * extra to the screens opened from the menu and the portrait.
     */
    TestUser mUser;
    TextView mRank;

    private ListViewForScrollView mListView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Replaced by a new instance in both onDoCreateView and onResume, because an AsyncTask
     * instance can be executed only once.
     */
    private SyncGetUserInfo mSyncGetUserInfo;
    /**
     * Created lazily by the first showProgress call and reused by later calls.
     */
    private ProgressDialog mLoadingDialog;
    private Button mLogoutBtn;

    private ScrollView scrollView;


    /**
     * Builds the five menu rows in display order, and onItemClick switches on that same row index,
     * so reordering rows here changes which screen each tap opens. Each row maps "iconImg" and
     * "info" to the adapter columns and "pointImg" to the arrow drawable. The update row is the
     * exception: it stores "" under "pointImg", which tells getView to leave the arrow unset.
     */
    private List getData()
    {
        List mListItem = new ArrayList();
        Map<String, Object> tempMap = new HashMap<>();

        Map<String, Object> mapGuide = new HashMap<String, Object>();
        mapGuide.put("iconImg", R.drawable.ic_help);
        mapGuide.put("info", "众测指引");
        mapGuide.put("pointImg", R.drawable.ic_more);
        mListItem.add(mapGuide);

        Map<String, Object> mapRank = new HashMap<String, Object>();
        mapRank.put("iconImg", R.drawable.ic_rank);
        mapRank.put("info", "等级排行");
        mapRank.put("pointImg", R.drawable.ic_more);
        mListItem.add(mapRank);

        Map<String, Object> mapStore = new HashMap<String, Object>();
        mapStore.put("iconImg", R.drawable.ic_product);
        mapStore.put("info", "礼品中心");
        mapStore.put("pointImg", R.drawable.ic_more);
        mListItem.add(mapStore);

        Map<String, Object> mapFeedback = new HashMap<String, Object>();
        mapFeedback.put("iconImg", R.drawable.ic_feedback);
        mapFeedback.put("info", "我的反馈");
        mapFeedback.put("pointImg", R.drawable.ic_more);
        mListItem.add(mapFeedback);


        String version = DeviceUtil.getVersionName(mActivity);
        Map<String, Object> mapUpdate = new HashMap<String, Object>();
        mapUpdate.put("iconImg", R.drawable.ic_update);
        // The version is appended only when it is non-null and non-empty. For example, "1.2" gives
        // "检查更新(1.2)", while null or "" gives the bare label.
        if( !"".equals(version) && version != null) {
            mapUpdate.put("info", "检查更新(" + version + ")");
        }
        else{
            mapUpdate.put("info", "检查更新");
        }
        mapUpdate.put("pointImg", "");
        mListItem.add(mapUpdate);


        return  mListItem;
    }



    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_my, container, false);

        mActivity = getActivity();
        int pos = 0;
        Bundle extras = mActivity.getIntent().getExtras();
        if(0 <= pos){
            Log.d(TAG, "get user from share");
            // Reads the user object stored under "mUser" in the "zb" store; later code reads its
            // uin directly for the name line and for logout.
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mActivity, "zb");
            mUser = (TestUser)sharedPreferencesUtils.getObject("mUser", null);
        }

        // Mode 0 is private access. Each cached string defaults to "", so on a first run the views
        // start empty until the fetch finishes.
        mShared = mActivity.getSharedPreferences("zb", 0);
        String portraitUrl = mShared.getString("avatar", "");
        String userName = mShared.getString("nick", "");
        String integral = mShared.getString("integral", "");
        String experience = mShared.getString("experience", "");
        String taskOver = mShared.getString("taskOver", "");
        String userIndex = mShared.getString("userIndex", "");
        String bigRank = mShared.getString("bigRankName", "");
        String smallRank = mShared.getString("smallRankName", "");
        String rankName = mShared.getString("rankName", "");

        Log.d(TAG, "bigRankName:" + bigRank + ", smallRankName:" + smallRank);
        mUserName = (TextView)view.findViewById(R.id.userName);
        // 格式化用户昵称(用户ID)
        mUserName.setText(userName + "(" + mUser.getUin() + ")");

        mIntegral = (TextView)view.findViewById(R.id.integral);
        mIntegral.setText(integral);

        mExperience = (TextView)view.findViewById(R.id.experience);
        mExperience.setText(experience);

        mTaskOver=(TextView)view.findViewById(R.id.taskOver);
        mTaskOver.setText(taskOver);

        mUserIndex=(TextView)view.findViewById(R.id.userIndex);
        mUserIndex.setText(userIndex);

        mRank = (TextView)view.findViewById(R.id.rank);
        mRank.setText(rankName);

        // The first fetch starts here, after all the TextViews it writes to have been found.
        // onResume also starts a fetch, so a newly created view triggers two.
        mSyncGetUserInfo = new SyncGetUserInfo();
        mSyncGetUserInfo.execute();

        mLogoutBtn = (Button)view.findViewById(R.id.logout);
        // Asks for confirmation first; only the positive button performs the logout steps, and the
        // negative button just closes the dialog.
        mLogoutBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("确认注销吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                XGPushManager.registerPush(mActivity.getApplicationContext(),"*");
                                // 退出登陆时停止更新skey的服务
                                Log.d(TAG,"stop update skey service.");
                                mActivity.stopService(new Intent(mActivity ,UpdateSkeyService.class));
                                mActivity.stopService(new Intent(mActivity ,UpdateCrowdService.class));
                                mActivity.stopService(new Intent(mActivity ,UpMarqueeService.class));

                                Log.d(TAG,"clean login: "+ mUser.getUin());
                                CookieUtil.removeCookie(mActivity);

                                //注销时不清除用户是否同意过弹窗协议，其它清除
                                boolean warning_flag = mShared.getBoolean("acceptCrowdAgreement", false);
                                Log.d(TAG, "clean shared info");
                                SharedPreferences.Editor edit = mShared.edit();
                                // clear() plus commit() wipes the file synchronously before the
                                // agreement flag, read just above, is written back with apply().
                                // That flag is the only preference that survives logout.
                                edit.clear();
                                edit.commit();
                                edit.putBoolean("acceptCrowdAgreement", warning_flag);
                                edit.apply();

                                TestLoginHelper t = TestLoginHelper.getInstance(mActivity.getApplicationContext());
                                // The splash screen is opened and the activity finished only when
                                // ClearUserLoginData returns true. On false the dialog simply
                                // closes, with cookies and preferences already cleared and
                                // services already stopped.
                                if(t.ClearUserLoginData(mUser.getUin(), TEST_APPID)){
                                    // 返回到登陆界面
                                    Intent intent = new Intent(mActivity.getApplicationContext(), SplashActivity.class);
                                    startActivity(intent);
                                    // 退出当前活动
                                    mActivity.finish();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();

            }
        });

        // Scrolls the container to the top so the page opens at the profile header.
        scrollView=(ScrollView)view.findViewById(R.id.author);
        scrollView.smoothScrollTo(0,0);

        mListView=(ListViewForScrollView)view.findViewById(R.id.myListView);
        List<Map<String, Object>> mListItem = getData();

        Log.d(TAG, "getData:" + getData());
        // SimpleAdapter binds only "iconImg" and "info". The arrow is set by hand in getView
        // because the update row holds "" instead of a drawable id, which the adapter's column
        // binding can't express per row.
        SimpleAdapter adapter =new SimpleAdapter(mActivity ,mListItem,R.layout.list_square_item ,
                new String[]{"iconImg", "info"},
                new int[]{R.id.iconImg , R.id.info}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The cast holds because getData builds every row as a HashMap.
                HashMap<String, Object> map = (HashMap<String, Object>)this.getItem(position);
                // Rows holding a drawable id get the arrow image; the update row, whose value is
                // "", is skipped before the Integer cast.
                if(!"".equals(map.get("pointImg"))){
                    ImageView img=(ImageView)v.findViewById(R.id.pointImg);
                    img.setImageResource((Integer)map.get("pointImg"));
                }
                return v;
            }

        };



        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {


            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                Log.d(TAG, "item:" + String.valueOf(position));
                // Positions follow the row order in getData: 0 guide web page, 1 rank list, 2 gift
                // center, 3 feedback, 4 version check.
                switch(position){
                    case 0:
                    // The guide page opens in SafeWebActivity, with its title, page address and
                    // the current user passed in the extras bundle.
                    Intent webIntent = new Intent(mActivity, SafeWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "众测指引");
                    bundle.putString("url", "https://task.qq.com/index.php/appWebHelpList?");
                    bundle.putSerializable("user", mUser);
                    webIntent.putExtras(bundle);
                    startActivity(webIntent);
                    break;
                case 1:
                    Intent rankIntent = new Intent(mActivity, TestIntegralRankActivity.class);
                    Bundle bundlerank = new Bundle();
                    bundlerank.putSerializable("user", mUser);
                    rankIntent.putExtras(bundlerank);
                    startActivity(rankIntent);
                    break;
                case 2:
                    // 礼品中心
                    Intent giftIntent = new Intent(mActivity, GiftActivity.class);
                    Bundle bundlegift = new Bundle();
                    bundlegift.putSerializable("user", mUser);

                    giftIntent.putExtras(bundlegift);
                    startActivity(giftIntent);
                    break;
                case 3:
                    // 跳转到反馈界面
                    Intent feedbackIntent = new Intent(mActivity, FeedbackActivity.class);
                    Bundle feedBundle = new Bundle();
                    feedBundle.putSerializable("user", mUser);
                    feedbackIntent.putExtras(feedBundle);
                    startActivity(feedbackIntent);
                    break;
                case 4:
                    // A new task is created on each tap because an executed AsyncTask cannot run
                    // again; control then reaches default, which does nothing.
                    CheckVersionTask  checkVersionTaskTask = new CheckVersionTask();
                    checkVersionTaskTask.execute();
                default:
                    break;
                }

            }
        });

        mListView.setAdapter(adapter);

        // Every loading state shows the same placeholder. Images are cached in memory and on disk
        // and decoded as RGB_565, which takes two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.html_hand)
                .showImageForEmptyUri(R.drawable.html_hand)
                .showImageOnFail(R.drawable.html_hand)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Displays the cached avatar URL; an empty string, the default when nothing is cached,
        // shows the placeholder through showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(portraitUrl,  (ImageView) view.findViewById(R.id.user_portrait), options);

        // The same portrait view is looked up again as a CircleImageView to attach the tap handler
        // that opens UserInfoActivity.
        CircleImageView user_portrait = (CircleImageView)view.findViewById(R.id.user_portrait);
        // 设置点击头像跳转事件
        user_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userInfoIntent = new Intent(mActivity, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", mUser);
                userInfoIntent.putExtras(bundle);
                mActivity.startActivity(userInfoIntent);
            }
        });
        return view;
    }

    /**
     * Asks PackageUtil in the background whether an update is needed, and the integer result picks
     * the dialog. Above zero offers the new version, with 2 also disabling the later button; zero
     * or below reports the app as current.
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, Integer>
    {
        private String versionDesc;
        private Integer update;
        @Override
        protected Integer doInBackground(Void... params){

            update = PackageUtil.isNeedUpdate(mActivity, false);
            return update; //返回参数
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the progress dialog is visible before the
            // background check begins.
            showProgress();
        }

        @Override
        protected void onPostExecute(final Integer result)
        {
            try {

                // For example, result 1 shows an update prompt that the user can postpone, and
                // result 2 shows the same prompt and then disables its later button.
                if(result  > 0){

                    final String newVersion = PackageUtil.appPackage.getNewVersion(mActivity);
                    versionDesc = PackageUtil.appPackage.getVersionDesc();
                    SharedPreferences sharedPreferences = mActivity.getSharedPreferences("zb", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // 将最新的服务版本写入缓存
                    editor.putString("crowdversionService", PackageUtil.appPackage.getVesionName());
                    editor.apply();

                    final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle(newVersion)
                            .setMessage(versionDesc)
                            .setPositiveButton(R.string.now_update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The result code, version title and description are handed to
                                    // DownloadCrowdPkg, which runs as its own task once the dialog
                                    // is dismissed.
                                    DownloadCrowdPkg dt = new DownloadCrowdPkg(mActivity, result, newVersion, versionDesc);
                                    dt.execute();
                                }
                            })
                            .setNegativeButton(R.string.later_update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                    // The later button is switched off only after show(), on the dialog instance
                    // that is already on screen.
                    if(result == 2){
                        dialog.setNegativeEnable(false);
                    }
                }else{
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.current_latest_version)
                            .setMessage(R.string.app_update_tips)
                            .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();

                }
            }catch (Exception e){
                // Any exception while reading package data or building the dialogs is only logged,
                // and execution continues to the progress close below.
                Log.d(TAG, "CheckVersionTask error");
            }

            // The forced close dismisses the progress dialog on both the success path and the
            // exception path.
            closeProgress(true);

        }

    }

    /**
     * Fetches the user's figures from the server in the background and copies them into mUser.
     * onPostExecute then pushes mUser's values to the views and the preferences only when
     * doInBackground returned true.
     */
    private class SyncGetUserInfo extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Log.d(TAG, "SyncGetUserInfo start");
            try{
                JSONObject jo = TaskHttpRequest.getUserInfoFromRemote(mUser);
                int res = jo.getInt("result");
                Log.d(TAG, "getUserInfoFromRemote result: " + res);

                // A non-zero result skips the update of mUser but still returns true, so
                // onPostExecute rewrites the views and preferences from mUser's current values.
                if( res == 0 )
            {
                JSONObject data = jo.getJSONObject("data");
                if(data != null){
                    Log.d(TAG, "getUserInfoFromRemote data: " + data.toString());
                    // Each field falls back to 0 or "" when absent from data, so a partial
                    // response still overwrites every figure kept in mUser.
                    int integral = 0;
                    if (data.has("totalIntegral")) {
                        integral = data.getInt("totalIntegral"); // 总积分
                    }
                    int experience = 0;
                    if (data.has("totalExperience")) {
                        experience = data.getInt("totalExperience"); // 总经验
                    }
                    int taskTotal = 0;
                    if (data.has("completedTaskNum")) {
                        taskTotal = data.getInt("completedTaskNum"); // 众测任务完成个数
                    }
                    int userIndex = 0;
                    if (data.has("userIndex")) {
                        userIndex = data.getInt("userIndex"); // 用户排名
                    }
                    int bigRank = 0;
                    if (data.has("bigRank")) {
                        bigRank = data.getInt("bigRank"); // 等级
                    }
                    int smallRank = 0;
                    if (data.has("smallRank")) {
                        smallRank = data.getInt("smallRank"); // 等级对应的区间
                    }
                    String bigRankName = "";
                    if (data.has("bigRankName")) {
                        bigRankName = data.getString("bigRankName"); // 等级名
                    }
                    String smallRankName = "";
                    if (data.has("smallRankName")) {
                        smallRankName = data.getString("smallRankName");  // 等级区间名
                    }


                    mUser.setIntegral(integral);
                    mUser.setExperience(experience);
                    mUser.setTaskOver(taskTotal);
                    if (userIndex == 0) {
                        mUser.setUserIndex("100+"); // userIndex返回0时显示为100+
                    } else {
                        mUser.setUserIndex(String.valueOf(userIndex));
                    }
                    mUser.setBigRank(bigRank);
                    mUser.setSmallRank(smallRank);
                    mUser.setBigRankName(bigRankName);
                    mUser.setSmallRankName(smallRankName);


                }
            }

                return true;
            }catch(Exception e){
                Log.e(TAG, "getUserInfoFromRemote error: " + e.toString());
            }
            return false;

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(result){
                mIntegral.setText(String.valueOf(mUser.getIntegral()));
                mTaskOver.setText(String.valueOf(mUser.getTaskOver()) + "个");
                mUserIndex.setText(String.valueOf(mUser.getUserIndex()));
                mExperience.setText(String.valueOf(mUser.getExperience()));
                // The rank label joins both names; for example, big rank name "A" and small rank
                // name "B" display as "AB".
                mRank.setText(mUser.getBigRankName()+mUser.getSmallRankName());
                // save userinfo again
                SharedPreferences.Editor edit = mShared.edit();
                edit.putString("integral", String.valueOf(mUser.getIntegral()));
                edit.putString("experience", String.valueOf(mUser.getExperience()));
                edit.putString("taskOver", String.valueOf(mUser.getTaskOver()));
                // userIndex is already a string, possibly "100+", so it is stored as is. The other
                // numbers are converted with String.valueOf.
                edit.putString("userIndex", mUser.getUserIndex());
                edit.putString("bigRank", String.valueOf(mUser.getBigRank()));
                edit.putString("smallRank", String.valueOf(mUser.getSmallRank()));
                edit.putString("bigRankName", mUser.getBigRankName());
                edit.putString("smallRankName", mUser.getSmallRankName());
                // The joined rank label is stored as "rankName", which onDoCreateView reads
                // directly the next time the view is created.
                edit.putString("rankName", mUser.getBigRankName()+mUser.getSmallRankName());
                edit.apply();

                Log.d(TAG, "get user info success");
            }
        }

    }

    /**
     * Creates the dialog once and shows it again on later calls; CheckVersionTask pairs each call
     * with closeProgress in its onPostExecute.
     */
    public void showProgress()
    {
        if( mLoadingDialog == null)
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
        mLoadingDialog.show();
    }

    /**
     * With forceClose the dialog is dismissed. Without it, a dialog that is not showing is
     * dismissed and one that is showing is only hidden.
     */
    public void closeProgress(boolean forceClose)
    {
        if( mLoadingDialog != null){
            if(forceClose || !mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
            else
                mLoadingDialog.hide();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the shared loader's memory cache; the disk cache enabled in options is left
        // intact.
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause, asyTask status : " + mSyncGetUserInfo.getStatus());
        // Closes a visible progress dialog when the fragment pauses, so it does not stay on screen
        // over another activity.
        if( mLoadingDialog != null){
            if(mLoadingDialog.isShowing())
                closeProgress(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DeviceUtil.checkNetwork(mActivity);//检测网络环境
        // A new task is required on each resume because an executed AsyncTask cannot be started
        // again, so every return to this page refreshes the figures.
        mSyncGetUserInfo = new SyncGetUserInfo();
        mSyncGetUserInfo.execute();
        Log.d(TAG, "onResume, asyTask status : " + mSyncGetUserInfo.getStatus());
    }

}
