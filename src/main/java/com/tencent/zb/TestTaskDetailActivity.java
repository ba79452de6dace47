/*
 * Shows the detail screen for the task bound to the user object stored in shared preferences, and
 * drives sign-up and guild task drawing from it. onCreate fills the header, picks button text,
 * state and visibility from sign-up status, task classify, the user's guild identity and expiry,
 * then starts background loads. The case list load fills mCases and, on success, chains the guild
 * case statistics load, which builds the list adapter; drawn guild tasks also load a task-level
 * statistics panel. Sign-up and draw results are broadcast with mAction, flag other lists for
 * refresh in shared preferences, and push the updated user into the application. Every AsyncTask
 * shows the one shared progress dialog in onPreExecute and force-closes it in onPostExecute.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.adapters.TestDisDetailAdapter;
import com.tencent.zb.models.guild.GuildCaseStatics;
import com.tencent.zb.models.guild.GuildTaskStatics;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class TestTaskDetailActivity extends BaseActivity {
	private final static String TAG = "TestTaskDetailActivity";
	
    Activity mActivity;
    TestUser mUser;
	
	private TextView mDetailTitle;
	private TextView mDetailIntegral;
	private TextView mDetailPerson;
	private TextView mDetailExperience;
	private TextView mDetailLeftTime;
	private TextView mDetailGuildCntDrawed;

	private TextView mTaskDescription;
	Button mDrawtaskBtn;
	Button mSignupBtn;
	private ImageButton mBack;

	TestTask mTask;
	
	ListView mListView;
	// Filled in place by CaseHttpRequest on the SyncGetCases worker thread, then handed to
	// TestDisDetailAdapter; set to null in onDestroy, which stops SyncGetCases from chaining the
	// statistics load.
	List mCases = new ArrayList<>();

	private ProgressDialog mLoadingDialog;
	TestDisDetailAdapter mAdapter;
	SharedPreferences mShared;
	
	
	// 公会参与统计信息
	private LinearLayout mGuildStatics;
	TextView mCaseCnt;
	TextView mFinishCaseCnt;
	TextView mFeedbackNum;
	TextView mNotProcessNum;
	// Written by getTaskStaticsFromRemote on a worker thread and read by
	// SyncGetGuildTaskStatics.onPostExecute; stays null if the server returns a non-zero result.
	GuildTaskStatics mGuildTaskStatics;
	
	private ArrayList mGuildCaseStaticsList;
	// Keyed by case id and passed to the adapter; rebuilt from scratch on every successful
	// response, so a later entry with a duplicate case id replaces the earlier one while the list
	// keeps both.
	Map mGuildCaseStaticsMap;
    private SwipeBackLayout mSwipeBackLayout;

	// Action of the broadcast sent after a successful sign-up or guild task draw.
	public static final String mAction = "com.tencent.zb.redbroadcast.action";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		
		mShared = mActivity.getSharedPreferences("zb", 0); 
		// timeDiff defaults to 0 when never stored; it is added to the local clock in seconds,
		// e.g. a stored 5 gives currtime = now/1000 + 5, and it also feeds the left-time text
		// below.
		long timeDiff = mShared.getLong("timeDiff", 0);
		long currtime = System.currentTimeMillis() / 1000 + timeDiff;
		Log.d(TAG, "Get timeDiff: " + timeDiff);
		Log.d(TAG, "Get currtime: " + currtime);
		
		setContentView(R.layout.activity_task_detail);
		// The dialog opens before the views are filled and stays up until a background task
		// force-closes it.
		showProgress();

		SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils(
				mActivity, "zb");  
		
		// The task on this screen is the one bound to the stored user, and every later step reads
		// mTask instead of reloading it.
		mUser = (TestUser) mSharedPreferencesUtils.getObject("mUser", null);
		mTask = mUser.getTestTask();
				
		mDetailTitle = (TextView) findViewById(R.id.detail_title);
		mDetailTitle.setText(mTask.getName());
		
		mDetailIntegral = (TextView) findViewById(R.id.detail_integral);
		mDetailIntegral.setText(String.valueOf(mTask.getIntegral()));
		
		mDetailExperience = (TextView) findViewById(R.id.detail_experience);
		mDetailExperience.setText(String.valueOf(mTask.getIntegral()));
		
		mDetailLeftTime = (TextView) findViewById(R.id.detail_lefttime);
		mDetailLeftTime.setText(mTask.getLeftTimeDisplay(timeDiff));
		
		mDetailPerson = (TextView) findViewById(R.id.detail_person_total);
		// A sign-up maximum of -1 shows no limit; otherwise the cap is appended, e.g. 12 signed up
		// with a maximum of 50 gives "12人报名(限50人)".
		if (mTask.getSignUpMax() != -1) {
			mDetailPerson.setText(String.valueOf(mTask.getSignUserNum()) + "人报名(限" 
					+ mTask.getSignUpMax() + "人)");
		}
		else {
			mDetailPerson.setText(String.valueOf(mTask.getSignUserNum()) + "人报名");
		}
		
		mDetailGuildCntDrawed = (TextView) findViewById(R.id.detail_guild_got_cnt);
		mDetailGuildCntDrawed.setText(String.valueOf(mTask.getGuildTaskDrawCnt()) + "个公会领取");
		
		
		// For classify 1 the guild draw count replaces the personal sign-up count; the same value
		// selects the guild button rules and the statistics panel further down.
		if (mTask.getClassify() == 1) {
			mDetailGuildCntDrawed.setVisibility(View.VISIBLE);
			mDetailPerson.setVisibility(View.GONE);
		} else {
			mDetailGuildCntDrawed.setVisibility(View.GONE);
			mDetailPerson.setVisibility(View.VISIBLE);
		}
		
		mTaskDescription = (TextView) findViewById(R.id.task_description);
		// The description is rendered as HTML, and an empty string hides the view entirely.
		if (!"".equals(mTask.getDesc())) {
			mTaskDescription.setVisibility(View.VISIBLE);
			mTaskDescription.setText(Html.fromHtml(String.valueOf(mTask.getDesc())));		
		} else {
			mTaskDescription.setVisibility(View.GONE);
		}

		mDrawtaskBtn = (Button) findViewById(R.id.drawtask_btn);
		mSignupBtn = (Button) findViewById(R.id.signup);

		Log.d(TAG, "mTask:" + mTask.toString());
		
		mDrawtaskBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SyncTaskReceive(TestTaskDetailActivity.this, mTask).execute();
			}
		});

				
		
		// Both buttons start enabled and blue; the sign-up status, guild and expiry blocks below
		// then override text, state and background in that order.
		mDrawtaskBtn.setEnabled(true);
		mSignupBtn.setEnabled(true);
		mDrawtaskBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blue));
		mSignupBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blue));

		
		// Status 1 means already signed up and opens the task (subType 2 only changes the label),
		// 2 and 3 disable the button with a transparent background, and any other value offers
		// sign-up.
		if (mTask.getSignupStatus() == 1) {
			if (mTask.getSubType() == 2)
				mSignupBtn.setText("已报名, 开始填写");
			else
				mSignupBtn.setText("已报名, 开始测试");
			mSignupBtn.setEnabled(true);
			mSignupBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskUtil.gotoTaskDetail(mActivity, mUser, mTask);
				}
			});
		} else if (mTask.getSignupStatus() == 2) {
			mSignupBtn.setText("取消报名审核中");
            mSignupBtn.setBackgroundResource(R.color.transparent);
			mSignupBtn.setEnabled(false);
		} else if (mTask.getSignupStatus() == 3) {
			mSignupBtn.setText("已取消报名");
            mSignupBtn.setBackgroundResource(R.color.transparent);
			mSignupBtn.setEnabled(false);
		} else {
			mSignupBtn.setText("开始报名");
			mSignupBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SyncSignup sign = new SyncSignup(TestTaskDetailActivity.this, mTask);
					sign.execute();
					
					// The running sign-up task is handed to taskSetTimeout from BaseActivity with
					// a 60000 ms limit.
					taskSetTimeout(mActivity, sign, 60000);
				}
			});
		}
		
		// On guild tasks, identity 1 sees the draw button until the task is drawn and the sign-up
		// button afterwards; other members always see the sign-up button, disabled with "会长未领取"
		// while the task is not drawn.
		if (mTask.getClassify() == 1) {
			if (mUser.getGuild().getIdentity() == 1) {
				if (mTask.getIsDrawed() == 0) {
					mDrawtaskBtn.setVisibility(View.VISIBLE);
					mSignupBtn.setVisibility(View.GONE);
				} else {
					mDrawtaskBtn.setVisibility(View.GONE);
					mSignupBtn.setVisibility(View.VISIBLE);
				}
			} else {
				mDrawtaskBtn.setVisibility(View.GONE);
				mSignupBtn.setVisibility(View.VISIBLE);
				if (mTask.getIsDrawed() == 0) {
					mSignupBtn.setBackgroundDrawable(getResources().getDrawable(2131165185));
					mSignupBtn.setText("会长未领取");
					mSignupBtn.setEnabled(false);
				}
			}
		}
		
		// Runs after all other button setup, so an expired task disables both buttons whatever its
		// sign-up or draw state.
		if (TaskUtil.isTaskExpried(mTask)) {
			
			mDrawtaskBtn.setText("已过期");
			mSignupBtn.setText("已过期");
			
			mDrawtaskBtn.setEnabled(false);
			mSignupBtn.setEnabled(false);

			mDrawtaskBtn.setBackgroundDrawable(getResources().getDrawable(
					2131165185));
			mSignupBtn.setBackgroundDrawable(getResources().getDrawable(
					2131165185));
		} 
		
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive fromScheme starts MainTabActivity instead of popping the back stack.
				if (mTask.getFromScheme() > 0) {
					// 从协议打开
					Intent intent = new Intent(mActivity, MainTabActivity.class);
					startActivity(intent);
				} else {
					onBackPressed();
				}
			}
		});
		
		mGuildStatics = (LinearLayout) findViewById(R.id.detail_guild_summary);
		mCaseCnt = (TextView) findViewById(R.id.task_case_cnt);
		mFinishCaseCnt = (TextView) findViewById(R.id.finish_case_cnt);
		mFeedbackNum = (TextView) findViewById(R.id.task_feedback_cnt);
		mNotProcessNum = (TextView) findViewById(R.id.task_notprocess_cnt);
		
		// The statistics panel is only shown, and its data only requested, for guild tasks that
		// are already drawn.
		if (mTask.getClassify() == 1 && mTask.getIsDrawed() == 1) {
			mGuildStatics.setVisibility(View.VISIBLE);
			
			SyncGetGuildTaskStatics getGuildTaskStatics = new 
					SyncGetGuildTaskStatics(this);
			getGuildTaskStatics.execute();

		} else {
			mGuildStatics.setVisibility(View.GONE);
		}
		
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEnableGesture(true);//设置是否可滑动返回
		mSwipeBackLayout.setEdgeSize(250);//设置自动运动时间
		mSwipeBackLayout.setEdgeTrackingEnabled(1);//设置拖拽边缘

		// Started last; its success path chains SyncGetGuildCaseStatics, which builds the case
		// list.
		SyncGetCases getCases = new SyncGetCases(
				this, mUser, mTask);
		getCases.execute();
		
		taskSetTimeout(mActivity, getCases, 60000);
				
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		
		// closeProgress(true) dismisses the dialog before its reference is dropped.
		mCases = null ;
		closeProgress(true);
		mLoadingDialog = null;
		mAdapter = null;
		mListView = null;
	}
	
	// Runs on a worker thread and rebuilds the list and map on any non-null response; a non-zero
	// result leaves both empty but still returns true, so false means only a null response or a
	// JSON error. Each missing or null field falls back to 0, or "" for name.
	final boolean getGuildCaseStaticsListFromRemote() {
		boolean ret = true;
		
		try {
			JSONObject response = GuildHttpRequest.
	    	        GetGuildCaseStaticsFromRemote(mUser, mUser.getGuild().getId(), 1, 
	    	        		mUser.getTestTask().getId(), 1, 1000);
			
	    	if (response != null) {
	    		mGuildCaseStaticsList = new ArrayList<GuildCaseStatics>();
	    		mGuildCaseStaticsMap = new HashMap<Integer, GuildCaseStatics>();
	    		
				int result = response.getInt("result");
				if (result == 0) {
					int count = response.getInt("count");
		                       
					JSONArray data = response.getJSONArray("data");
					Log.d(TAG, "get guild case statics from remote, count:" + count);
					// Every element becomes one entry, appended to the list and put into the map
					// under its case id.
					for (int i = 0, len = data.length(); i < len; i++) {
						JSONObject object = data.getJSONObject(i);
						GuildCaseStatics guildCaseStatics = new GuildCaseStatics();
						guildCaseStatics.setTaskId((object.has("taskId")
								&& !object.isNull("taskId")) ? object
								.getInt("taskId") : 0);
						guildCaseStatics.setCaseId((object.has("caseId")
								&& !object.isNull("caseId")) ? object
								.getInt("caseId") : 0);
						guildCaseStatics.setName((object.has("name")
								&& !object.isNull("name")) ? object
								.getString("name") : "");
						guildCaseStatics.setIntegral((object.has("integral")
								&& !object.isNull("integral")) ? object
								.getInt("integral") : 0);
						guildCaseStatics.setExecUinCnt((object.has("execUinCnt")
								&& !object.isNull("execUinCnt")) ? object
								.getInt("execUinCnt") : 0);
						guildCaseStatics.setPassUinCnt((object.has("passUinCnt")
								&& !object.isNull("passUinCnt")) ? object
								.getInt("passUinCnt") : 0);
						guildCaseStatics.setFinishCaseCnt((object.has("finishCaseCnt")
								&& !object.isNull("finishCaseCnt")) ? object
								.getInt("finishCaseCnt") : 0);
						guildCaseStatics.setNotProcessNum((object.has("notProcessNum")
								&& !object.isNull("notProcessNum")) ? object
								.getInt("notProcessNum") : 0);
						guildCaseStatics.setProcessNum((object.has("processNum")
								&& !object.isNull("processNum")) ? object
								.getInt("processNum") : 0);
						
		                   mGuildCaseStaticsList.add(guildCaseStatics);
		                   mGuildCaseStaticsMap.put(guildCaseStatics.getCaseId(), guildCaseStatics);
		            }
				}
			} else {
				Log.d(TAG, "get guild case staticfrom remote is null.");
				ret = false;
			}
    	        
        } catch (JSONException e) {
           Log.e(TAG, "getGuildCaseStaticsListFromRemote content is unknow", e);
           ret = false;
        }
		
		return ret;
	}
	
	// Runs on a worker thread; false means only a null response or a JSON error. A zero result
	// creates a fresh mGuildTaskStatics but fills it only from the first data element, so an empty
	// array leaves all its fields at their defaults.
	final boolean getTaskStaticsFromRemote() {
		boolean ret = true;
		
		try {
			JSONObject response = GuildHttpRequest.
	    	        GetGuildTaskStaticsFromRemote(mUser, mUser.getGuild().getId(), 
	    	        		mTask.getId(), 1, 1, 1);
			
	    	if (response != null) {

				int result = response.getInt("result");
				if (result == 0) {
					mGuildTaskStatics = new GuildTaskStatics();
					// count is optional and used only for logging.
					int count = (response.has("count")
							&& !response.isNull("count")) ? response.getInt("count") : 0;
					JSONArray data = response.getJSONArray("data");
							
					Log.d(TAG, "get guild task statics from remote, count:" + count);
					if (data.length() > 0) {
						JSONObject object = data.getJSONObject(0);
						mGuildTaskStatics.setTaskId((object.has("taskId")
								&& !object.isNull("taskId")) ? object
								.getInt("taskId") : 0);
						mGuildTaskStatics.setTaskIcon((object.has("taskIcon")
								&& !object.isNull("taskIcon")) ? object
								.getString("taskIcon") : "");
						mGuildTaskStatics.setName((object.has("name")
								&& !object.isNull("name")) ? object
								.getString("name") : "");
						mGuildTaskStatics.setIntegral((object.has("integral")
								&& !object.isNull("integral")) ? object
								.getInt("integral") : 0);
						// A missing rankLimit defaults to 1, unlike the other numeric fields,
						// which default to 0.
						mGuildTaskStatics.setGuildRankLimit((object.has("rankLimit")
								&& !object.isNull("rankLimit")) ? object
								.getInt("rankLimit") : 1);
						mGuildTaskStatics.setFinishCaseCnt((object.has("finishCaseCnt")
								&& !object.isNull("finishCaseCnt")) ? object
								.getInt("finishCaseCnt") : 0);
						mGuildTaskStatics.setCaseCnt((object.has("caseCnt")
								&& !object.isNull("caseCnt")) ? object
								.getInt("caseCnt") : 0);
						mGuildTaskStatics.setProcessNum((object.has("processNum")
								&& !object.isNull("processNum")) ? object
								.getInt("processNum") : 0);
						mGuildTaskStatics.setNotProcessNum((object.has("notProcessNum")
								&& !object.isNull("notProcessNum")) ? object
								.getInt("notProcessNum") : 0);
					}
				}
			} else {
				Log.d(TAG, "get guild task statics from remote is null.");
				ret = false;
			}
    	        
        } catch (JSONException e) {
           Log.e(TAG, "getTaskStaticsFromRemote content is unknow", e);
           ret = false;
        }
		
		return ret;
	}

    // Signs the user up for the task in the background and updates the screen, shared flags and
    // application user on the main thread.
    static class SyncSignup extends
            AsyncTask<Void, Void, Boolean> {
        final TestTaskDetailActivity activity;
        TestTask task;

        public SyncSignup(TestTaskDetailActivity activity,
                          TestTask task) {
            this.activity = activity;
            this.task = task;
        }

        /**
         * Set on the worker thread and read in onPostExecute for the failure message; it stays
         * empty when an exception occurs before "msg" is read.
         */
        String signupMsg = "";
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncSignup start");
            boolean result = false;
            try {
                JSONObject response = TaskHttpRequest.signupTaskFromRemote(activity.mUser, task
                        .getId());
                // result becomes true once the request returns, and is turned back to false by a
                // non-zero result or by any exception while reading the response.
                result = true;
                if (response != null) {
                    Log.d(TAG, "signup result:" + response.toString());
                }

                int ret = response.getInt("result");
                signupMsg = response.getString("msg");
                Log.d(TAG, "SyncSignup result:" + ret);
                if (ret != 0) {
                    result = false;
                } else {
                    // Both counts must be present on success; a missing key throws JSONException,
                    // which the catch turns into a failed sign-up.
                    int caseCnt = response.getInt("caseCnt");
                    int reportCaseCnt = response.getInt("reportCaseCnt");
                    task.setCaseCnt(caseCnt);
                    task.setReportCaseCount(reportCaseCnt);

                    Log.d(TAG, "update task case count, case count: "
                            + caseCnt + ", report case count : " + reportCaseCnt
                            + ", task status:");
                }
            } catch (Exception e) {
                result = false;
                Log.e(TAG, "SyncSignup response is unknow", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Intent intent = new Intent();
                intent.setAction(TestTaskDetailActivity.mAction);
                activity.sendBroadcast(intent);

                // Sets the refresh flags for three other lists; apply writes them asynchronously.
                SharedPreferences.Editor editor = activity.mShared.edit();
                editor.putBoolean("myTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.putBoolean("receivedTaskNeedFresh", true);
                editor.apply(); // 别忘提交

                // The sign-up count and status are updated locally rather than reloaded, e.g. 12
                // becomes 13 with status 1.
                task.setSignUserNum(task.getSignUserNum() + 1);
                task.setSignupStatus(1);
                activity.mUser.bindTask(task);
                if (activity.mUser != null) {
                    TestApplication app = (TestApplication) activity.mActivity.getApplication();
                    app.setUser(activity.mUser);

                }

                // The click handler is replaced so the button opens the task instead of signing up
                // again.
                activity.mSignupBtn.setText("开始执行(已报名)");
                activity.mSignupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "start run task");
                        TaskUtil.gotoTaskDetail(activity.mActivity, activity.mUser, task);
                    }
                });

                Log.d(TAG, "SyncSignup success");
                // Offers to open the task right away; the negative button only closes the dialog.
                new AlertDialog.Builder(activity.mActivity)
                        .setTitle("任务报名")
                        .setMessage("报名成功！是否开始执行？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Log.d(TAG, "task : " + task.toString());
                                        TaskUtil.gotoTaskDetail(
                                                activity.mActivity,
                                                activity.mUser, task);
                                    }
                                }).setNegativeButton("取消", null).create().show();
            } else {
                new AlertDialog.Builder(activity.mActivity)
                        .setTitle("提示")
                        .setMessage("报名失败: " + signupMsg.toString())
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
            // Runs on both paths so the dialog opened in onPreExecute is always closed.
            activity.closeProgress(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showProgress();
        }
    }

    // Draws a guild task for the guild in the background; success hides the draw button and
    // reveals the sign-up button configured in onCreate.
    static class SyncTaskReceive extends
            AsyncTask<Void, Void, Boolean> {
        final TestTaskDetailActivity activity;
        TestTask task;

        public SyncTaskReceive(TestTaskDetailActivity activity,
                               TestTask task) {
            this.activity = activity;
            this.task = task;
        }

        String receiveMsg = "";
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncTaskReceive start");
            boolean result = false;
            try {
                JSONObject response = GuildHttpRequest.
                        drawGuildTaskFromServer(activity.mUser, task.getId());

                // Same pattern as the sign-up task: true once the call returns, false on a
                // non-zero result or any exception.
                result = true;
                if (response != null) {
                    Log.d(TAG, "receive result:" + response.toString());
                }

                int ret = response.getInt("result");
                receiveMsg = response.getString("msg");
                Log.d(TAG, "SyncTaskReceive result:" + ret);
                if (ret != 0) {
                    result = false;
                } else {
                    Log.d(TAG, "SyncTaskReceive success!");
                }
            } catch (Exception e) {
                result = false;
                Log.e(TAG, "SyncTaskReceive response is unknow", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Intent intent = new Intent();
                intent.setAction(TestTaskDetailActivity.mAction);
                activity.sendBroadcast(intent);

                // Flags the unreceived, received and search task lists for refresh.
                SharedPreferences.Editor editor = activity.mShared.edit();
                editor.putBoolean("unreceiveTaskNeedFresh", true);
                editor.putBoolean("receivedTaskNeedFresh", true);
                editor.putBoolean("taskSearchNeedFresh", true);
                editor.apply(); // 别忘提交

                activity.mUser.bindTask(task);
                if (activity.mUser != null) {
                    TestApplication app = (TestApplication) activity.mActivity.getApplication();
                    app.setUser(activity.mUser);
                }

                activity.mDrawtaskBtn.setVisibility(View.GONE);
                activity.mSignupBtn.setVisibility(View.VISIBLE);

                Toast.makeText(activity.mActivity, "公会任务领取成功!",
                        Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(activity.mActivity)
                        .setTitle("提示")
                        .setMessage("领取失败: " + receiveMsg.toString())
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create()
                        .show();
            }
            activity.closeProgress(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showProgress();
        }
    }

    // Loads the task's cases into activity.mCases and, on success, starts the guild case
    // statistics load that builds the list.
    static class SyncGetCases extends AsyncTask<Void, Void, Boolean> {
        final TestTaskDetailActivity activity;
        TestTask task;
        TestUser user;

        public SyncGetCases(TestTaskDetailActivity activity, TestUser user, TestTask task) {
            this.activity = activity;
            this.user = user;
            this.task = task;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "SyncGetCases start");
            boolean result = false;
            try {
                // The request fills activity.mCases in place, so the list object must already
                // exist when this runs.
                CaseHttpRequest.getTaskCaseFromRemote(activity.mUser, task, activity.mCases);
                result = true;
            } catch (Exception e) {
                result = false;
                Log.e(TAG, "SyncGetCases exception", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Log.d(TAG, "SyncGetCases done");
                // mCases is null only after onDestroy, so no statistics load is chained on a
                // closed screen.
                if (activity.mCases != null) {
                    new SyncGetGuildCaseStatics(activity).execute();
                }
            } else {
                Log.e(TAG, "SyncGetCases Exception");
            }
            // Force-closes the dialog; the chained statistics task reopens it in its own
            // onPreExecute.
            activity.closeProgress(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showProgress();
        }
    }

	// Loads per-case guild statistics for drawn tasks, then builds the list adapter from mCases
	// and the statistics map.
	static class SyncGetGuildCaseStatics extends 
			AsyncTask<Void, Void, Boolean> {
		final TestTaskDetailActivity activity;
		private int isDrawed = 0;

		public SyncGetGuildCaseStatics(TestTaskDetailActivity activity, int isDrawed) {
			this.activity = activity;
			this.isDrawed = isDrawed;
		}
		
        public SyncGetGuildCaseStatics(
        	TestTaskDetailActivity activity) {
            this.activity = activity;
            // isDrawed is read from the task when the task is constructed, not when it runs.
            this.isDrawed = activity.mTask.getIsDrawed();
        }

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get guild case static list start");
			boolean result = false;
	        try {
	        	// An undrawn task skips the network and reports success, so the adapter is still
	        	// built, with whatever statistics map already exists.
	        	if (isDrawed == 0)
	        		return true;
	        	result = activity.getGuildCaseStaticsListFromRemote();
	        	
				// A cancelled run returns false so onPostExecute leaves the list untouched.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				
	        } catch (Exception e) {
	        	result = false;
	        }
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
			    Log.d(TAG, "Refresh success");
			    // A new adapter is built and attached on every success, using the map filled on
			    // the worker thread.
			    activity.mAdapter 
				    = new TestDisDetailAdapter(
				    	(TestTaskDetailActivity) activity.mActivity, 
				    	activity.mCases, 
				    	activity.mGuildCaseStaticsMap,
				    	isDrawed, activity.mUser);
				activity.mListView 
					= (ListView) activity.findViewById(R.id.detail_list);
				activity.mListView.setAdapter(activity.mAdapter);
				activity.mAdapter.notifyDataSetChanged();
			}
			activity.closeProgress(true);
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			activity.showProgress();
		}
		
		
	}
	
	// Loads task-level guild statistics and writes them into the four summary views.
	static class SyncGetGuildTaskStatics extends 
			AsyncTask<Void, Void, Boolean> {
		final TestTaskDetailActivity activity;
		
        SyncGetGuildTaskStatics(
        	TestTaskDetailActivity activity) {
            this.activity = activity;
        }

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get guild task statics list start");
			boolean result = false;
	        try {
	        	result = activity.getTaskStaticsFromRemote();
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				
	        } catch (Exception e) {
	        	result = false;
	        }
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
			    Log.d(TAG, "Refresh success");
			    if (activity.mGuildTaskStatics != null) {
			    	activity.mCaseCnt.setText(String.valueOf(activity.mGuildTaskStatics.getCaseCnt()));
			    	activity.mFinishCaseCnt.setText(String.valueOf(activity.mGuildTaskStatics.getFinishCaseCnt()));
			    	// Feedback is the sum of processed and unprocessed counts, e.g. 3 processed
			    	// and 4 unprocessed show 7.
			    	activity.mFeedbackNum.setText(String.valueOf(activity.mGuildTaskStatics.getProcessNum() 
			    			+ activity.mGuildTaskStatics.getNotProcessNum()));
			    	activity.mNotProcessNum.setText(String.valueOf(activity.mGuildTaskStatics.getNotProcessNum()));
			    }
			}
			activity.closeProgress(true);
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			activity.showProgress();
		}
		
		
	}

	// The dialog is created on first use and reused afterwards, so overlapping tasks share one
	// dialog.
	@Override
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(this).create();
		}
		mLoadingDialog.show();
	}

	// force true always dismisses; force false hides a showing dialog and dismisses one that is
	// not showing. Every call in this class passes true.
	@Override
	public void closeProgress(boolean force) {
		if (mLoadingDialog != null) {
			if (!force && mLoadingDialog.isShowing()) {
				mLoadingDialog.hide();
			} else {
				mLoadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}
}
