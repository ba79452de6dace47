/*
 * Shows one guild's profile. The guild id comes from the hosting activity's intent extras and the
 * current user comes from shared preferences. The views are bound, and then SyncGetGuildInfo is
 * started; it fills mGuild and writes the values into those views. Tapping the retreat row starts
 * SyncRetreatGuild. Both tasks read mUser, mGuildId, mActivity, options and the view fields
 * directly and use showProgress/closeProgress, so all of these must be set before either task is
 * executed.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.zb.R;
import com.tencent.zb.models.Guild;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.widget.ProgressDialog;

/**
 * Fragment lifecycle hooks only log, except onResume. Data loading happens once per view creation,
 * in onDoCreateView.
 */
public class GuildIntroFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "GuildIntroFragment";

    /**
     * Cached here so the background tasks can show dialogs and toasts, send the broadcast and call
     * onBackPressed on it.
     */
    Activity mActivity;

    /**
     * Read from the "guildId" extra; Bundle.getInt yields 0 when the key is absent. It is sent
     * with both requests and compared with the user's own guild id.
     */
    int mGuildId;

    //ui
    TextView mGuildName;
    TextView mDeclaration;
    TextView mQQGroup;
    TextView mPresidentUin;
    TextView mPlatform;
    TextView mExperience;
    TextView mRank;
    ImageView mBadgeImg;
    TextView mRankScore;
    TextView mUserNum;
    TextView mCoverModelNum;
    TextView mActivityDegree;
    TextView mDrawedTaskCnt;
    TextView mFinishedTaskCnt;
    TextView mFeedbackCnt;
    TextView mValidFeedbackCnt;
    /**
     * Shown only when the user is an active member of this guild with identity 2; otherwise
     * removed from layout with GONE.
     */
    private LinearLayout mRetreatGuild;

    /**
     * Created lazily by showProgress and reused by every later task, so at most one dialog
     * instance exists per fragment.
     */
    private ProgressDialog mLoadingDialog;

    //data
    TestUser mUser;

    /**
     * Placeholder until SyncGetGuildInfo assigns a freshly parsed Guild from its background
     * thread.
     */
    Guild mGuild;

    /**
     * Badge image options: the default badge drawable covers loading, empty URI and failure.
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    DisplayImageOptions options;

    @Override
    public View onDoCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onDoCreateView");
        View view = inflater.inflate(R.layout.guild_intro, container, false);
        //get data
        mActivity = getActivity();
        // Arguments are taken from the activity's intent, not from fragment arguments, so the
        // activity must be started with a "guildId" extra.
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        mGuildId = bundle.getInt("guildId");
        Log.d(TAG, "guildId: " + mGuildId);
        //look up ui
        mGuildName = (TextView) view.findViewById(R.id.guild_name);
        mDeclaration = (TextView) view.findViewById(R.id.guild_decl);
        mQQGroup = (TextView) view.findViewById(R.id.guild_qqgroup);
        mPresidentUin = (TextView) view.findViewById(R.id.guild_presidentuin);
        mPlatform = (TextView) view.findViewById(R.id.guild_platform);
        mExperience = (TextView) view.findViewById(R.id.guild_experience);
        mRank = (TextView) view.findViewById(R.id.guild_rank);
        mBadgeImg = (ImageView) view.findViewById(R.id.guild_badge);
        mRankScore = (TextView) view.findViewById(R.id.guild_rankscore);
        mUserNum = (TextView) view.findViewById(R.id.guild_usernum);
        mCoverModelNum = (TextView) view.findViewById(R.id.guild_covermodelnum);
        mActivityDegree = (TextView) view.findViewById(R.id.guild_activeDegree);
        mDrawedTaskCnt = (TextView) view.findViewById(R.id.guild_taskDrawedTaskCnt);
        mFinishedTaskCnt = (TextView) view.findViewById(R.id.guild_taskFinishedTaskCnt);
        mFeedbackCnt = (TextView) view.findViewById(R.id.guild_feedbackCount);
        mValidFeedbackCnt = (TextView) view.findViewById(R.id.guild_validFeedbackCount);

        //user
        final SharedPreferencesUtils sp = new SharedPreferencesUtils(mActivity,
                "zb");
        // Stored under key "mUser" in the "zb" preferences; the visibility check below calls
        // methods on it directly.
        mUser = (TestUser) sp.getObject("mUser", null);
        /**
         * 显示退会按钮
         * 条件:
         * 1.是本公会且 state 为 1
         * 2.identity 为 2
         */
        mRetreatGuild = (LinearLayout) view.findViewById(R.id.guild_retreat);
        mRetreatGuild.setOnClickListener(this);
        // Example: the user's guild has id 5, state 1 and identity 2. Viewing guildId 5 shows the
        // row; viewing guildId 6, or identity 1, hides it.
        if (mUser.getGuild().getId() == mGuildId
                && mUser.getGuild().getState() == 1
                && mUser.getGuild().getIdentity() == 2) {
            mRetreatGuild.setVisibility(View.VISIBLE);
        } else {
            mRetreatGuild.setVisibility(View.GONE);
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.guild_badge_default)
                .showImageForEmptyUri(R.drawable.guild_badge_default)
                .showImageOnFail(R.drawable.guild_badge_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // get data
        mGuild = new Guild();
        // Started last because onPostExecute writes into the views looked up above and uses
        // options.
        new SyncGetGuildInfo(this).execute();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on destroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "on pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
        //关闭加载的对话框
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            closeProgress(true);
        }
        DeviceUtil.checkNetwork(mActivity);
    }

    /** 加载进度框 */
    public void showProgress() {
        // Built once. setCancelable(false) stops the back key from dismissing it while a request
        // is running.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
            mLoadingDialog.setMessage("请稍候...");
            mLoadingDialog.setCancelable(false);
        }

        mLoadingDialog.show();
    }

    /** 关闭进度框 */
    public void closeProgress(boolean closeForce) {
        if (mLoadingDialog != null) {
            // true always dismisses. false hides a showing dialog, or dismisses one that is not
            // showing. Both tasks pass true.
            if (closeForce == true) {
                mLoadingDialog.dismiss();
            } else {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.hide();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the retreat row is registered with this listener; each tap starts a new
            // request.
            case R.id.guild_retreat:
                //退出公会
                new SyncRetreatGuild(this).execute();
                break;
        }
    }
}
