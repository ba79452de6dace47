/*
 * Shows one guild's details and lets a qualifying member leave that guild. On view creation it
 * reads the guild id from the hosting activity's intent, binds the views, decides whether the
 * leave button is shown, and starts GetGuildInfo. That task fetches the guild over HTTP on a
 * background thread, fills mGuild, then writes its fields into the views on the main thread.
 * Tapping the QQ group text passes the stored group key to DeviceUtil.joinQQGroup, and tapping the
 * leave button runs RetreatGuild, which finishes the activity on success. Both tasks open a
 * progress indicator before starting and close it after handling the result.
 */
package com.tencent.zb.fragment.guild;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.Guild;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import org.json.JSONObject;

/**
 * The fragment is the click listener for both the QQ group text and the leave button, and onClick
 * dispatches on the view id.
 */
public class GuildIntroFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "GuildIntroFragment";
	public Activity mActivity;
	/**
	 * Set to an empty Guild during setup, then replaced by GetGuildInfo once the server data is
	 * parsed.
	 */
	public Guild mGuild;
	public TestUser mUser;

	public TextView mGuildName;
	public TextView mDeclaration;
	public TextView mQQGroup;
	public TextView mPresidentUin;
	public TextView mPlatform;
	public TextView mExperience;
	public TextView mRank;
	public ImageView mBadgeImg;
	public TextView mRankScore;
	public TextView mUserNum;
	public TextView mCoverModelNum;
	public TextView mActivityDegree;
	public TextView mDrawedTaskCnt;
	public TextView mFinishedTaskCnt;
	public TextView mFeedbackCnt;
	public TextView mValidFeedbackCnt;

	/**
	 * Comes from the intent's "guildId" extra and is sent with both the info request and the leave
	 * request.
	 */
	public int mGuildId;
	public LinearLayout mRetreatGuild;
	/**
	 * Built once in onDoCreateView and passed to every badge image load.
	 */
	public DisplayImageOptions options;

	@Override
	public View onDoCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onDoCreateView");
		View view = inflater.inflate(R.layout.guild_intro, container, false);
		// Any exception here is logged and the inflated view is still returned, but the steps
		// after the failing line, including the fetch, are skipped.
		try {
			mActivity = getActivity();

			// Bundle.getInt gives 0 when the key is absent; with no extras at all, getExtras() is
			// null and the call fails into the catch.
			mGuildId = mActivity.getIntent().getExtras().getInt("guildId");
			Log.d(TAG, "guildId: " + mGuildId);

			mGuildName = (TextView) view.findViewById(R.id.guild_name);
			mDeclaration = (TextView) view.findViewById(R.id.declaration);
			mQQGroup = (TextView) view.findViewById(R.id.qqGroup);
			mPresidentUin = (TextView) view.findViewById(R.id.presidentUin);
			mPlatform = (TextView) view.findViewById(R.id.platform);
			mExperience = (TextView) view.findViewById(R.id.experience);
			mRank = (TextView) view.findViewById(R.id.rank);
			mBadgeImg = (ImageView) view.findViewById(R.id.badgeImg);
			mRankScore = (TextView) view.findViewById(R.id.score_rank);
			mUserNum = (TextView) view.findViewById(R.id.userNum);
			mCoverModelNum = (TextView) view.findViewById(R.id.cover_model_num);
			mActivityDegree = (TextView) view.findViewById(R.id.active_degree);
			mDrawedTaskCnt = (TextView) view.findViewById(R.id.drawed_task_cnt);
			mFinishedTaskCnt = (TextView) view
					.findViewById(R.id.finished_task_cnt);
			mFeedbackCnt = (TextView) view.findViewById(R.id.feedback_cnt);
			mValidFeedbackCnt = (TextView) view
					.findViewById(R.id.valid_feedback_cnt);
			mUser = UserUtil.getUser(mActivity);
			mRetreatGuild = (LinearLayout) view
					.findViewById(R.id.retreat_guild_btn);
			mRetreatGuild.setOnClickListener(this);

			// The leave button appears only when the user's own guild is this guild, its state is
			// 1 and the identity is 2. Example: a user whose guild id is 7 with state 1 and
			// identity 2 sees it on guild 7 but not on guild 8.
			if (mUser.getGuild().getId() == mGuildId
					&& mUser.getGuild().getState() == 1
					&& mUser.getGuild().getIdentity() == 2) {
				mRetreatGuild.setVisibility(View.VISIBLE);
			} else {
				mRetreatGuild.setVisibility(View.GONE);
			}

			mQQGroup.setOnClickListener(this);

			// The same loading drawable covers the loading, empty-URI and failure cases. Images
			// are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel with no
			// alpha.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.loading);
			builder.showImageForEmptyUri(R.drawable.loading);
			builder.showImageOnFail(R.drawable.loading);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			options = builder.build();

			// Assigned before the fetch starts so onClick has a non-null Guild even if tapped
			// before the data arrives.
			mGuild = new Guild();
			new GetGuildInfo().execute(new Void[0]);
		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Returns true only when the server result is 0 and a data object is parsed. Any other outcome
	 * returns false and leads to the failure dialog.
	 */
	public class GetGuildInfo extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled only when the server answers with a nonzero result. After an exception it stays
		 * empty, so the dialog shows just the fixed prefix.
		 */
		public String responseMsg = "";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "GetGuildInfo start");
			try {
				JSONObject response = GuildHttpRequest.getGuildInfo(mUser,
						mGuildId);
				// A missing "result" key throws JSONException, which the catch turns into a false
				// result.
				int result = response.getInt("result");
				Log.d(TAG, "get guild info result: " + result);
				if (result == 0) {
					Log.d(TAG, "get guild info success");
					// getJSONObject throws when "data" is absent or not an object, which also ends
					// in the catch.
					JSONObject info = response.getJSONObject("data");
					if (info != null) {
						// Written on the background thread and read in onPostExecute on the main
						// thread after this method returns.
						mGuild = new Guild();
						mGuild.setId(mGuildId);
						// Every field follows the same pattern. A missing key or JSON null gives
						// "" for strings and 0 for numbers, so {"rank":null} ends up shown as
						// "Lv0". A value that cannot be coerced throws and aborts the whole parse.
						mGuild.setName(info.has("name")
								&& !info.isNull("name") ? info
								.getString("name") : "");
						mGuild.setDeclaration(info.has("declaration")
								&& !info.isNull("declaration") ? info
								.getString("declaration") : "");
						mGuild.setQqGroup(info.has("qqGroup")
								&& !info.isNull("qqGroup") ? info
								.getString("qqGroup") : "");
						mGuild.setQqGroupKey(info.has("qqGroupKey")
								&& !info.isNull("qqGroupKey") ? info
								.getString("qqGroupKey") : "");
						mGuild.setBadge(info.has("badge")
								&& !info.isNull("badge") ? info
								.getString("badge") : "");
						mGuild.setPlatform(info.has("platform")
								&& !info.isNull("platform") ? info
								.getInt("platform") : 0);
						mGuild.setState(info.has("state")
								&& !info.isNull("state") ? info.getInt("state")
								: 0);
						mGuild.setCreateUin(info.has("createUin")
								&& !info.isNull("createUin") ? info
								.getLong("createUin") : 0);
						mGuild.setCreateNick(info.has("createNick")
								&& !info.isNull("createNick") ? info
								.getString("createNick") : "");
						// This key is snake_case, unlike the camelCase keys around it.
						mGuild.setCreatedAt(info.has("created_at")
								&& !info.isNull("created_at") ? info
								.getString("created_at") : "");
						mGuild.setPresidentUin(info.has("presidentUin")
								&& !info.isNull("presidentUin") ? info
								.getLong("presidentUin") : 0);
						mGuild.setPresidentNick(info.has("presidentNick")
								&& !info.isNull("presidentNick") ? info
								.getString("presidentNick") : "");
						mGuild.setVicePresident(info.has("vicePresident")
								&& !info.isNull("vicePresident") ? info
								.getString("vicePresident") : "");
						mGuild.setRank(info.has("rank") && !info.isNull("rank") ? info
								.getInt("rank") : 0);
						mGuild.setExperience(info.has("experience")
								&& !info.isNull("experience") ? info
								.getInt("experience") : 0);
						mGuild.setUserNum(info.has("userNum")
								&& !info.isNull("userNum") ? info
								.getInt("userNum") : 0);
						mGuild.setUserNumLimit(info.has("userNumLimit")
								&& !info.isNull("userNumLimit") ? info
								.getInt("userNumLimit") : 0);
						mGuild.setCoverModelNum(info.has("coverModelNum")
								&& !info.isNull("coverModelNum") ? info
								.getInt("coverModelNum") : 0);
						mGuild.setFinishedTaskCnt(info.has("finishedTaskCnt")
								&& !info.isNull("finishedTaskCnt") ? info
								.getInt("finishedTaskCnt") : 0);
						mGuild.setDrawedTaskCnt(info.has("drawedTaskCnt")
								&& !info.isNull("drawedTaskCnt") ? info
								.getInt("drawedTaskCnt") : 0);
						mGuild.setValidFeedbackCnt(info
								.has("validFeedbackCnt")
								&& !info.isNull("validFeedbackCnt") ? info
								.getInt("validFeedbackCnt") : 0);
						mGuild.setFeedbackCnt(info.has("feedbackCnt")
								&& !info.isNull("feedbackCnt") ? info
								.getInt("feedbackCnt") : 0);
						mGuild.setActiveDegree(info.has("activeDegree")
								&& !info.isNull("activeDegree") ? info
								.getInt("activeDegree") : 0);
						mGuild.setRankScore(info.has("rankScore")
								&& !info.isNull("rankScore") ? info
								.getInt("rankScore") : 0);
						mGuild.setUpperGuildName(info.has("upperGuildName")
								&& !info.isNull("upperGuildName") ? info
								.getString("upperGuildName") : "");
						mGuild.setUpperGuildDiffExperience(info
								.has("upperGuildDiffExperience")
								&& !info.isNull("upperGuildDiffExperience") ? info
								.getInt("upperGuildDiffExperience") : 0);
						mGuild.setRankMaxExperience(info
								.has("rankMaxExperience")
								&& !info.isNull("rankMaxExperience") ? info
								.getInt("rankMaxExperience") : 0);

						Log.d(TAG, "guild info: " + mGuild.toString());
						return true;
					} else {
						return false;
					}
				} else {
					// If "msg" is also missing, getString throws and responseMsg stays empty.
					responseMsg = response.getString("msg");
				}
			} catch (Exception e) {
				Log.e(TAG, "get guild info content is unknow", e);
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean succeed) {
			super.onPostExecute(succeed);
			// doInBackground always returns a non-null Boolean, so unboxing here is sound.
			if (succeed == false) {
				Log.d(TAG, "get guild info failed");
				String message = "查询公会信息失败！" + responseMsg;
				// The dialog is skipped once the activity is finishing, and the progress indicator
				// is still closed below.
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity).setTitle("查询公会信息")
							.setMessage(message)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			} else {
				// On the success path mGuild was just assigned, so this check always passes.
				if (mGuild != null) {
					mGuildName.setText(mGuild.getName());
					mDeclaration.setText(mGuild.getDeclaration());
					mQQGroup.setText(mGuild.getQqGroup());
					mPresidentUin
							.setText(String.valueOf(mGuild.getPresidentUin()));
					mPlatform.setText(String.valueOf(mGuild.getPlatform()));
					// Shows experience against the rank's maximum, for example 350/500.
					mExperience
							.setText(String.valueOf(mGuild.getExperience())
									+ "/"
									+ String.valueOf(mGuild
											.getRankMaxExperience()));
					mRank.setText("Lv" + String.valueOf(mGuild.getRank()));
					// A value of 10 or more shows "outside top 10", and anything lower shows its
					// place. Example: 3 shows "No. 3", while 10 shows the outside text.
					if (mGuild.getRankScore() >= 10) {
						mRankScore.setText("10名以外");
					} else {
						mRankScore.setText("第"
								+ String.valueOf(mGuild.getRankScore()) + "名");
					}
					// A guild without a badge has "" here, which the loader treats as an empty URI
					// and shows the placeholder for.
					ImageLoader.getInstance()
							.displayImage(mGuild.getBadge(), mBadgeImg, options);
					// Members are shown against the member limit, for example 18/30.
					mUserNum.setText(String.valueOf(mGuild.getUserNum()) + "/"
							+ String.valueOf(mGuild.getUserNumLimit()));
					mCoverModelNum.setText(String.valueOf(mGuild
							.getCoverModelNum()));
					mActivityDegree.setText(String.valueOf(mGuild
							.getActiveDegree()));
					mDrawedTaskCnt.setText(String.valueOf(mGuild
							.getDrawedTaskCnt()));
					mFinishedTaskCnt.setText(String.valueOf(mGuild
							.getFinishedTaskCnt()));
					mFeedbackCnt.setText(String.valueOf(mGuild.getFeedbackCnt()));
					mValidFeedbackCnt.setText(String.valueOf(mGuild
							.getValidFeedbackCnt()));
				}
			}
			// Runs on both branches so the progress indicator never stays open after the task.
			closeProgress();
		}
	}

	/**
	 * Sends the leave request for mGuildId on behalf of mUser. Only a server result of 0 counts as
	 * success.
	 */
	public class RetreatGuild extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set only from the server's "msg" on a nonzero result, and otherwise left empty.
		 */
		public String responseMsg = "";

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "RetreatGuild start");
			try {
				JSONObject response = GuildHttpRequest.retreatGuildFromServer(
						mUser, mGuildId);
				int result = response.getInt("result");
				Log.d(TAG, "retreat guild result: " + result);
				if (result == 0) {
					Log.d(TAG, "retreat guild success");
					return true;
				} else {
					// A missing "msg" throws here and falls through to the false return with
					// responseMsg still empty.
					responseMsg = response.getString("msg");
				}
			} catch (Exception e) {
				Log.e(TAG, "retreat guild content is unknow", e);
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean succeed) {
			super.onPostExecute(succeed);
			if (succeed == false) {
				Log.d(TAG, "retreat guild failed");
				// The failure dialog appends any server message after the fixed "leave guild
				// failed" text.
				String message = "退出公会失败！" + responseMsg;
				new AlertDialog.Builder(mActivity)
						.setTitle("退出公会")
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			} else {
				// On success the toast is shown and the hosting activity is closed, taking this
				// screen with it.
				Toast.makeText(mActivity, "退出公会成功！", Toast.LENGTH_LONG).show();
				mActivity.finish();
			}
			closeProgress();
		}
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
		// The network check runs on every resume, not only on first display.
		DeviceUtil.checkNetwork(mActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on destroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qqGroup:
			// Before GetGuildInfo completes, this reads the key of the empty placeholder Guild.
			Log.d(TAG, "start to join qqgroup: " + mGuild.getQqGroupKey());
			DeviceUtil.joinQQGroup(mActivity, mGuild.getQqGroupKey());
			break;
		case R.id.retreat_guild_btn:
			// Each tap starts a fresh RetreatGuild task.
			new RetreatGuild().execute(new Void[0]);
			break;
		}
	}
}
