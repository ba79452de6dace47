/*
 * Shows one test task's details, lets the user sign up for it or draw it for a guild, and loads
 * its cases and guild statistics. onCreate fills the header from the user's bound TestTask and
 * chooses button labels, handlers and visibility from the task's status fields. It then starts
 * SyncGetCases, which on success starts SyncGetGuildCaseStatics, which builds the list adapter.
 * Drawn guild tasks also start SyncGetGuildTaskStatics for the summary counters. Each async task
 * calls showProgress before it runs and closeProgress when it ends, and changes the shared mTask,
 * mUser and SharedPreferences flags on the UI thread.
 */
package com.tencent.zb.activity.task;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.MainTabActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.task.TaskDetailAdapter;
import com.tencent.zb.event.UnsignupRedPointEvent;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildCaseStatics;
import com.tencent.zb.models.guild.GuildTaskStatics;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TaskUtil;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.CaseHttpRequest;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.utils.http.TaskHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "UseSparseArrays"})
public class TaskDetailActivity extends BaseActivity {
	
	public static final String TAG = "TaskDetailActivity";
	
	//task
	public TestTask mTask;
	// Cases for this task, starting empty; SyncGetCases passes it to the case request and it is
	// later given to TaskDetailAdapter.
	public List<TestCase> mCases = new ArrayList<TestCase>();
	public ArrayList<GuildCaseStatics> mGuildCaseStaticsList;
	// Guild case statistics keyed by caseId, rebuilt on each guild case fetch; a repeated caseId
	// keeps the later entry.
	public Map<Integer, GuildCaseStatics> mGuildCaseStaticsMap;
	// Task-level guild counters for the summary row; stays null until a fetch gets result 0.
	public GuildTaskStatics mGuildTaskStatics;
	public TaskDetailAdapter mAdapter;
	public ListView mListView;
	public TestUser mUser;
	public Activity mActivity;
	public SharedPreferences mShared;
	
	//task desc
	public LinearLayout mWarningLayout;
	public TextView mWarningText;
	public TextView mDetailTitle;
	public TextView mDetailIntegral;
	public TextView mDetailExperience;
	public TextView mDetailLeftTime;
	public LinearLayout mDetailPersonLayout;
	public LinearLayout mDetailGuildCntDrawedLayout;
	public TextView mDetailPerson;
	public TextView mDetailGuildCntDrawed;
	public TextView mTaskDescription;
	public LinearLayout mTaskDescriptionLayout;
	
	public Button mDrawtaskBtn;
	public Button mSignupBtn;
	
	public LinearLayout mBack;
	
	public SwipeBackLayout mSwipeBackLayout;
	
	public LinearLayout mGuildStatics;
	public TextView mCaseCnt;
	public TextView mFinishCaseCnt;
	public TextView mFeedbackNum;
	public TextView mNotProcessNum;
	
	// Runs on a background thread and requests up to 1000 case-statistics rows for the user's
	// guild and bound task. It returns true when any response object arrives, even if its result
	// code is not 0; in that case the list and map are replaced by empty ones. It returns false
	// only on a null response or a JSON parse error.
	private boolean getGuildCaseStaticsListFromRemote() {
		boolean result = false;
		try {
			JSONObject obj = GuildHttpRequest.GetGuildCaseStaticsFromRemote(mUser, mUser.getGuild().getId(), 1, mUser.getTestTask().getId(), 1, 1000);
			
			if (null != obj) {
				
				// Fresh collections are built before the result code is read, so stale entries
				// from an earlier call never survive a new response.
				mGuildCaseStaticsList = new ArrayList<GuildCaseStatics>();
				mGuildCaseStaticsMap = new HashMap<Integer, GuildCaseStatics>();
				
				int ret = obj.getInt("result");
				if (ret == 0) {
					int count = obj.getInt("count");
					JSONArray jsonArray = obj.getJSONArray("data");
					Log.d(TAG, "get guild case statics from remote, count:" + count);
					
					int size = jsonArray.length();
					for (int idx = 0; idx < size; ++idx) {
						JSONObject jsoTask = jsonArray.getJSONObject(idx);
						GuildCaseStatics caseStatic = new GuildCaseStatics();
						
						// Each field falls back to 0 or "" when it is absent or JSON null, so a
						// partial row still yields a complete entry.
						int taskId = jsoTask.has("taskId") && !jsoTask.isNull("taskId") ? jsoTask.getInt("taskId") : 0;
						caseStatic.setTaskId(taskId);
						int caseId = jsoTask.has("caseId") && !jsoTask.isNull("caseId") ? jsoTask.getInt("caseId") : 0;
						caseStatic.setCaseId(caseId);
						String name = jsoTask.has("name") && !jsoTask.isNull("name") ? jsoTask.getString("name") : "";
						caseStatic.setName(name);
						int integral = jsoTask.has("integral") && !jsoTask.isNull("integral") ? jsoTask.getInt("integral") : 0;
						caseStatic.setIntegral(integral);
						
						int execUinCnt = jsoTask.has("execUinCnt") && !jsoTask.isNull("execUinCnt") ? jsoTask.getInt("execUinCnt") : 0;
						caseStatic.setExecUinCnt(execUinCnt);
						int passUinCnt = jsoTask.has("passUinCnt") && !jsoTask.isNull("passUinCnt") ? jsoTask.getInt("passUinCnt") : 0;
						caseStatic.setPassUinCnt(passUinCnt);
						
						int finishCaseCnt = jsoTask.has("finishCaseCnt") && !jsoTask.isNull("finishCaseCnt") ? jsoTask.getInt("finishCaseCnt") : 0;
						caseStatic.setFinishCaseCnt(finishCaseCnt);
						
						int notProcessNum = jsoTask.has("notProcessNum") && !jsoTask.isNull("notProcessNum") ? jsoTask.getInt("notProcessNum") : 0;
						caseStatic.setNotProcessNum(notProcessNum);
						int processNum = jsoTask.has("processNum") && !jsoTask.isNull("processNum") ? jsoTask.getInt("processNum") : 0;
						caseStatic.setProcessNum(processNum);	
						
						mGuildCaseStaticsList.add(caseStatic);
						mGuildCaseStaticsMap.put(caseStatic.getCaseId(), caseStatic);
					}
				}
				result = true;
				
			} else {
				Log.d(TAG, "get guild case staticfrom remote is null.");
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "getGuildCaseStaticsListFromRemote content is unknow", e);
		}
		
		return result;
	}
	
	// Loads the single task-level guild statistics record into mGuildTaskStatics. As with the case
	// fetch, any non-null response counts as success. A result code other than 0 leaves the field
	// as it was, and an empty data array leaves a new object with default values.
	private boolean getTaskStaticsFromRemote() {
		boolean result = false;
		try {
			JSONObject obj = GuildHttpRequest.GetGuildTaskStaticsFromRemote(mUser, mUser.getGuild().getId(), mTask.getId(), 1, 1, 1);
			
			if (null != obj) {
				
				int ret = obj.getInt("result");
				if (ret == 0) {
					mGuildTaskStatics = new GuildTaskStatics();
					
					int count = obj.has("count") && !obj.isNull("count") ? obj.getInt("count") : 0;
					JSONArray jsonArray = obj.getJSONArray("data");
					Log.d(TAG, "get guild task statics from remote, count:" + count);
					
					// Only the first element is used; if the server sends more, the rest are
					// ignored.
					if (jsonArray.length() > 0) {
						JSONObject jsoTask = jsonArray.getJSONObject(0);
						
						int taskId = jsoTask.has("taskId") && !jsoTask.isNull("taskId") ? jsoTask.getInt("taskId") : 0;
						mGuildTaskStatics.setTaskId(taskId);
						String taskIcon = jsoTask.has("taskIcon") && !jsoTask.isNull("taskIcon") ? jsoTask.getString("taskIcon") : "";
						mGuildTaskStatics.setTaskIcon(taskIcon);
						String name = jsoTask.has("name") && !jsoTask.isNull("name") ? jsoTask.getString("name") : "";
						mGuildTaskStatics.setName(name);
						int integral = jsoTask.has("integral") && !jsoTask.isNull("integral") ? jsoTask.getInt("integral") : 0;
						mGuildTaskStatics.setIntegral(integral);
						// rankLimit is the one field whose default is 1 instead of 0.
						int rankLimit = jsoTask.has("rankLimit") && !jsoTask.isNull("rankLimit") ? jsoTask.getInt("rankLimit") : 1;
						mGuildTaskStatics.setGuildRankLimit(rankLimit);
						
						int finishCaseCnt = jsoTask.has("finishCaseCnt") && !jsoTask.isNull("finishCaseCnt") ? jsoTask.getInt("finishCaseCnt") : 0;
						mGuildTaskStatics.setFinishCaseCnt(finishCaseCnt);
						int caseCnt = jsoTask.has("caseCnt") && !jsoTask.isNull("caseCnt") ? jsoTask.getInt("caseCnt") : 0;
						mGuildTaskStatics.setCaseCnt(caseCnt);
						
						int processNum = jsoTask.has("processNum") && !jsoTask.isNull("processNum") ? jsoTask.getInt("processNum") : 0;
						mGuildTaskStatics.setProcessNum(processNum);	
						int notProcessNum = jsoTask.has("notProcessNum") && !jsoTask.isNull("notProcessNum") ? jsoTask.getInt("notProcessNum") : 0;
						mGuildTaskStatics.setNotProcessNum(notProcessNum);
						
					}
				}
				result = true;
				
			} else {
				Log.d(TAG, "get guild task statics from remote is null.");
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "getTaskStaticsFromRemote content is unknow", e);
		}
		
		return result;
	}
	
	
	//sync get guild task feedback
	public class SyncGetGuildTaskStatics extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * Fills the four guild summary counters. It is started from onCreate only when the task is
		 * a guild task that has already been drawn.
		 */
		public SyncGetGuildTaskStatics() {
		}

		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");

			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... no) {
			Log.d(TAG, "Sync get guild task statics list start");

			try {
				boolean result = getTaskStaticsFromRemote();

				// A task cancelled while the request ran reports false, so onPostExecute leaves
				// the counters untouched.
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				
				return result;

			} catch (Exception e) {
			}

			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Log.d(TAG, "Refresh success");
				// A true result can still leave this null when the server's result code was not 0,
				// so the check prevents a null dereference.
				if(mGuildTaskStatics != null){
					mCaseCnt.setText(String.valueOf(mGuildTaskStatics.getCaseCnt()));
					mFinishCaseCnt.setText(String.valueOf(mGuildTaskStatics.getFinishCaseCnt()));
					// Feedback shown is processed plus unprocessed, e.g. processNum 3 and
					// notProcessNum 5 display as 8.
					mFeedbackNum.setText(String.valueOf(mGuildTaskStatics.getProcessNum() + mGuildTaskStatics.getNotProcessNum()));
					mNotProcessNum.setText(String.valueOf(mGuildTaskStatics.getNotProcessNum()));
				}
			}

			closeProgress();
		}

	}

	// Builds the whole screen from the user's bound task and starts the loads. Every step sits in
	// one try block, so an exception partway through leaves later views unset and the loads
	// unstarted, and it is only logged.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			mActivity = TaskDetailActivity.this;
			mShared = mActivity.getSharedPreferences("zb", Activity.MODE_PRIVATE);
			
			long timeDiff = mShared.getLong("timeDiff", 0);
			// Server-adjusted time in seconds, e.g. 1,000,000 ms local time gives 1000 s, plus a
			// stored timeDiff of 5 gives 1005; the value is only logged here.
			long currTime = System.currentTimeMillis()/1000 + timeDiff;
			Log.d(TAG, "Get timeDiff: " + timeDiff);
			Log.d(TAG, "Get currtime: " + currTime);
			
			setContentView(R.layout.task_detail);
			
			showProgress();
			
			mUser = UserUtil.getUser(mActivity);
			
			// mTask is the same object the user holds, so later changes to it through mTask are
			// visible through mUser.getTestTask() too.
			mTask = mUser.getTestTask();
			
			mWarningLayout = (LinearLayout)findViewById(R.id.warning_layout);
			mWarningText = (TextView)findViewById(R.id.warning_text);
			
			mDetailTitle = (TextView)findViewById(R.id.dis_detail_title);
			mDetailTitle.setText(mTask.getName());
			
			mDetailIntegral = (TextView)findViewById(R.id.dis_detail_integral);
			mDetailIntegral.setText(String.valueOf(mTask.getIntegral()));
			
			mDetailExperience = (TextView)findViewById(R.id.dis_detail_experience);
			mDetailExperience.setText(String.valueOf(mTask.getIntegral()));
			
			mDetailLeftTime = (TextView)findViewById(R.id.dis_detail_time);
			mDetailLeftTime.setText(mTask.getLeftTimeDisplay());
			
			// Status is refreshed before the signup and expiry checks below read it.
			mTask.updateTaskStatus();
			
			mDetailPersonLayout = (LinearLayout)findViewById(R.id.signup_cnt_layout);
			mDetailPerson = (TextView)findViewById(R.id.dis_detail_person);
			// A signup limit of -1 means no limit, so the "(limit N)" suffix is dropped.
			if (mTask.getSignUpMax() != -1) {
				mDetailPerson.setText(String.valueOf(mTask.getSignUpNum()) 
						+ "人报名(限" + mTask.getSignUpMax() + "人)");
			} else {
				mDetailPerson.setText(String.valueOf(mTask.getSignUpNum()) + "人报名");
			}
			
			mDetailGuildCntDrawedLayout = (LinearLayout)findViewById(R.id.guild_draw_cnt_layout);
			mDetailGuildCntDrawed = (TextView)findViewById(R.id.dis_guild_cnt_drawed);
			mDetailGuildCntDrawed.setText(String.valueOf(mTask.getGuildTaskDrawCnt()) + "个公会领取");
			
			// Classify 1 marks a guild task: it shows how many guilds drew it in place of the
			// personal signup count.
			if(mTask.getClassify() == 1){
				mDetailGuildCntDrawedLayout.setVisibility(View.VISIBLE);
				mDetailPersonLayout.setVisibility(View.GONE);
			}else{
				mDetailGuildCntDrawedLayout.setVisibility(View.GONE);
				mDetailPersonLayout.setVisibility(View.VISIBLE);
			}

			mTaskDescription = (TextView)findViewById(R.id.description);
			mTaskDescriptionLayout = (LinearLayout)findViewById(R.id.description_layout);
			// An empty description hides the block; any other value, including null turned into
			// "null" by String.valueOf, is rendered as HTML.
			if(!"".equals(mTask.getDesc())){
				mTaskDescriptionLayout.setVisibility(View.VISIBLE);
				mTaskDescription.setText(Html.fromHtml(String.valueOf(mTask.getDesc())));
			}else{
				mTaskDescriptionLayout.setVisibility(View.GONE);
			}
			
			mDrawtaskBtn = (Button)findViewById(R.id.drawTaskBtn);
			mSignupBtn = (Button)findViewById(R.id.signUpBtn);
			
			Log.d(TAG, "mTask:" + mTask.toString());
			mDrawtaskBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new SyncTaskReceive(mTask).execute();
				}
			});
			
			// Both buttons start enabled and green; the branches below only switch them to
			// disabled or gray.
			mDrawtaskBtn.setEnabled(true);
			mSignupBtn.setEnabled(true);
			mDrawtaskBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bt_states));
			mSignupBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bt_states));

			// Status 1 opens the task; 2 and 3 are disabled end states; -1 and every other value
			// sign up through SyncSignup with different labels.
			if (mTask.getSignupStatus() == 1) {
				if (mTask.getSubType() == 2) {
					mSignupBtn.setText("已报名, 开始填写");
				} else {
					mSignupBtn.setText("已报名, 开始测试");
				}
				
				mSignupBtn.setEnabled(true);
				mSignupBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TaskUtil.gotoTaskDetail(mActivity, mUser, mTask);
					}
				});
			} else if (mTask.getSignupStatus() == 2) {
				mSignupBtn.setText("取消报名审核中");
				mSignupBtn.setBackgroundColor(getResources().getColor(R.color.gray_font));
				mSignupBtn.setEnabled(false);
			} else if (mTask.getSignupStatus() == 3) {
				mSignupBtn.setText("已取消报名");
				mSignupBtn.setBackgroundColor(getResources().getColor(R.color.gray_font));
				mSignupBtn.setEnabled(false);
			} else if (mTask.getSignupStatus() == -1) {
				mSignupBtn.setText("开始体验");
				mSignupBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AsyncTask<Void, Void, Boolean> signupTask = new SyncSignup(mTask);
						signupTask.execute();
						// The signup task is handed to taskSetTimeout with a 60000 ms limit right
						// after it starts.
						taskSetTimeout(mActivity, signupTask, 60000);
					}
				});
			} else {
				mSignupBtn.setText("开始报名");
				mSignupBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AsyncTask<Void, Void, Boolean> signupTask = new SyncSignup(mTask);
						signupTask.execute();
						taskSetTimeout(mActivity, signupTask, 60000);
					}
				});
			}
			
			// For guild tasks, identity 1 in the guild sees the draw button until the task is
			// drawn. Other members see the signup button, disabled and gray until the task has
			// been drawn. This block runs after the signup branches so its label and state replace
			// theirs.
			if(mTask.getClassify() == 1){
				if(mUser.getGuild().getIdentity() == 1){
					if(mTask.getIsDrawed() == 0){
						mDrawtaskBtn.setVisibility(View.VISIBLE);
						mSignupBtn.setVisibility(View.GONE);
					}else{
						mDrawtaskBtn.setVisibility(View.GONE);
						mSignupBtn.setVisibility(View.VISIBLE);
					}
				}else{
					mDrawtaskBtn.setVisibility(View.GONE);
					mSignupBtn.setVisibility(View.VISIBLE);
					if(mTask.getIsDrawed() == 0){
						mSignupBtn.setBackgroundDrawable(getResources().getDrawable(R.color.gray));
						mSignupBtn.setText("会长未领取");
						mSignupBtn.setEnabled(false);
					}
				}
					
			}
			
			// The expiry check comes last so it replaces every label and enabled state set above,
			// for both buttons.
			if (TaskUtil.isTaskExpried(mTask)) {
				mDrawtaskBtn.setText("已过期");
				mSignupBtn.setText("已过期");
				mDrawtaskBtn.setEnabled(false);
				mSignupBtn.setEnabled(false);
				mDrawtaskBtn.setBackgroundDrawable(getResources().getDrawable(R.color.gray));
				mSignupBtn.setBackgroundDrawable(getResources().getDrawable(R.color.gray));
			}
			Log.d(TAG, "task info: " + mUser.getTestTask());
			
			// The null check runs after equals, and "".equals(null) is false, so a null warning
			// still shows the layout and passes null to setText.
			if (!"".equals(mUser.getTestTask().getWarning()) 
					&& mUser.getTestTask().getWarning() != null) {
				mWarningLayout.setVisibility(View.VISIBLE);
				mWarningText.setText(mUser.getTestTask().getWarning());
			} else {
				mWarningLayout.setVisibility(View.GONE);
			}
			
			mBack = (LinearLayout)findViewById(R.id.back_layout);
			mBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A task opened from a scheme link has no earlier screen to return to, so back
					// starts MainTabActivity.
					if (mTask.getFromScheme() > 0) {
						Intent intent = new Intent(mActivity, MainTabActivity.class);  
				        startActivity(intent);
					} else {
						onBackPressed();
					}
				}
			});
			
			mGuildStatics = (LinearLayout)findViewById(R.id.guild_statics);
			mCaseCnt = (TextView)findViewById(R.id.case_cnt);
			mFinishCaseCnt = (TextView)findViewById(R.id.finish_case_cnt);
			mFeedbackNum = (TextView)findViewById(R.id.feedback_num);
			mNotProcessNum = (TextView)findViewById(R.id.not_process_num);
			
			// Guild statistics are fetched only for drawn guild tasks; otherwise the panel stays
			// hidden and mGuildTaskStatics stays null.
			if(mTask.getClassify() == 1 && mTask.getIsDrawed() == 1){
				mGuildStatics.setVisibility(View.VISIBLE);
				new SyncGetGuildTaskStatics().execute();
			}else{
				mGuildStatics.setVisibility(View.GONE);
			}
			
			mSwipeBackLayout = getSwipeBackLayout(); 
			mSwipeBackLayout.setEnableGesture(true);
			mSwipeBackLayout.setEdgeSize(250);
			mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
			
			//sync get data
			AsyncTask<Void, Void, Boolean> getCasesTask = new SyncGetCases(mUser, mTask);
			// Starting the case load here begins the chain that ends in SyncGetGuildCaseStatics
			// building the list adapter.
			getCasesTask.execute();
			taskSetTimeout(mActivity, getCasesTask, 60000);
		} catch (Exception e) {
			Log.e(TAG, "onCreate of TaskDetailActivity error: " + e.toString());
		}
		
	}
	
	// Drops the references to the case list, adapter and list view when the activity is destroyed.
	@Override
    public void onDestroy() {
        super.onDestroy();
        mCases = null;
        mAdapter = null;
        mListView = null;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume");
	}
	
	// Signs the user up for a task on a background thread and, on success, updates local state and
	// offers to start the task. signupMsg holds the server's message for the failure dialog.
	public class SyncSignup extends AsyncTask<Void, Void, Boolean> {
		public TestTask task;
		public String signupMsg = "";
		public SyncSignup(TestTask t) {
			task = t;
		}
		
		@Override
		public void onPreExecute() {
		    super.onPreExecute();
		    showProgress();
		}
		
		@Override
        public Boolean doInBackground(Void... no) {
			Log.d(TAG, "SyncSignup start");
			
			try {
				JSONObject obj = TaskHttpRequest.signupTaskFromRemote(mUser, task.getId());
				
				if (null != obj) {
					Log.d(TAG, "signup result:" + obj.toString());
				}
				
				// A null response throws here and is caught below, so the task reports failure; a
				// missing "msg" key does the same.
				int result = obj.getInt("result");
				signupMsg = obj.getString("msg");
				Log.d(TAG, "SyncSignup result:" + result);
				
				// Any non-zero result code is a failed signup; the case counts are read only after
				// a successful signup.
				if (result != 0) {
					return false;
				}
				
				int caseCnt = obj.getInt("caseCnt");
				int reportCaseCnt = obj.getInt("reportCaseCnt");
					
				task.setCaseCnt(caseCnt);
				task.setReportCaseCount(reportCaseCnt);
				Log.d(TAG, "update task case count, case count: " + caseCnt + ", report case count : " + reportCaseCnt + ", task status:");
				
				
			} catch (Exception e) {
				Log.e(TAG, "SyncSignup response is unknow", e);
				return false;
			}
			
			return true;
		}
		
		@Override
		public void onPostExecute(Boolean ret) {
			super.onPostExecute(ret);
			
			// On success, listeners get an UnsignupRedPointEvent, and three preference flags tell
			// the other task lists to reload.
			if (ret) {
				EventBus.getDefault().post(new UnsignupRedPointEvent());
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("myTaskNeedFresh", true);
            	editor.putBoolean("taskSearchNeedFresh", true);
				editor.putBoolean("receivedTaskNeedFresh", true);
            	editor.apply();
            	
				// The signup count is bumped locally by one, e.g. 12 becomes 13, and the status is
				// set to 1 without refetching the task.
				task.setSignUpNum(task.getSignUpNum() + 1);
				task.setSignupStatus(1);
				// The updated task is bound and the user saved, so later reads of the user see it
				// signed up.
				mUser.bindTask(task);
				UserUtil.setUser(mActivity, mUser);
				mSignupBtn.setText("开始执行(已报名)");
				mSignupBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "start run task");
						TaskUtil.gotoTaskDetail(mActivity, mUser, task);
					}
				});
				Log.d(TAG, "SyncSignup success");
				
				// Dialogs are shown only while the activity is not finishing, so a result that
				// arrives after leaving the screen skips the dialog.
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity)
					.setTitle("任务报名") 
					.setMessage("报名成功！是否开始执行？") 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); 
							Log.d(TAG, "task : " + task.toString());
							TaskUtil.gotoTaskDetail(mActivity, mUser, task);
						} 
					}) 
					.setNegativeButton("取消", null) 
					.create()
					.show();
				}				
			} else {
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity)
					.setTitle("提示") 
					.setMessage("报名失败: " + signupMsg.toString()) 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); 
						} 
					}) 
					.create()
					.show();
				}
			}
			closeProgress();
		}
	}
	
	// Draws a guild task for the user's guild on a background thread. On success it swaps the draw
	// button for the signup button; on failure it shows the server message.
	public class SyncTaskReceive extends AsyncTask<Void, Void, Boolean> {
        public TestTask task;
        public String receiveMsg = "";
        public SyncTaskReceive(TestTask task) {
            this.task = task;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... no) {
            Log.d(TAG, "SyncTaskReceive start");

            try {
                JSONObject obj = GuildHttpRequest.drawGuildTaskFromServer(mUser, task.getId());

                if (null != obj) {
                    Log.d(TAG, "receive result:" + obj.toString());
                }

                // As in signup, a null response or a missing "msg" key raises and is caught,
                // giving false.
                int result = obj.getInt("result");
                receiveMsg = obj.getString("msg");
                Log.d(TAG, "SyncTaskReceive result:" + result);

                if (result != 0) {
                    return false;
                }

                Log.d(TAG, "SyncTaskReceive success!");
            } catch (Exception e) {
                Log.e(TAG, "SyncTaskReceive response is unknow", e);
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);

            if (ret) {
            	// A new event is built with needReload false and counts set one lower than its own
            	// current values, so listeners adjust counts without reloading.
            	UnsignupRedPointEvent unsignupTaskViewHolder = new UnsignupRedPointEvent();
            	unsignupTaskViewHolder.setNeedReload(false);
            	unsignupTaskViewHolder.setTotalTaskCnt(unsignupTaskViewHolder.getTotalTaskCnt() - 1);
    			// Classify 0 lowers the normal-task count and 1 the guild-task count; any other
    			// classify changes only the total.
    			if(task.getClassify() == 0){
    				unsignupTaskViewHolder.setNormalTaskCnt(unsignupTaskViewHolder.getNormalTaskCnt() - 1);
    			}else if(task.getClassify() == 1){
    				unsignupTaskViewHolder.setGuildTaskCnt(unsignupTaskViewHolder.getGuildTaskCnt() - 1);
    			}
            	EventBus.getDefault().post(unsignupTaskViewHolder);
				SharedPreferences.Editor editor = mShared.edit();
				editor.putBoolean("unreceiveTaskNeedFresh", true);
				editor.putBoolean("receivedTaskNeedFresh", true);
            	editor.putBoolean("taskSearchNeedFresh", true);
            	editor.apply();
            	
				// The drawn task is bound and saved; mTask's drawn flag itself is not changed
				// here.
				mUser.bindTask(task);
				UserUtil.setUser(mActivity, mUser);
				mDrawtaskBtn.setVisibility(View.GONE);
				mSignupBtn.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, "公会任务领取成功!", Toast.LENGTH_LONG).show();
        	} else {
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage("领取失败: " + receiveMsg.toString())
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
            closeProgress();
        }
    }
	
	// Loads per-case guild statistics and then builds the case list. The adapter is created only
	// in onPostExecute, so it always gets the cases that SyncGetCases loaded first.
	public class SyncGetGuildCaseStatics extends
			AsyncTask<Void, Void, Boolean> {
		
		public int isDrawed = 0;
		
		/**
		 * Reads the drawn flag from mTask when the task is constructed, not when it runs.
		 */
		public SyncGetGuildCaseStatics() {
			isDrawed = mTask.getIsDrawed();
		}
		
		public SyncGetGuildCaseStatics(int isDrawed) {
			this.isDrawed = isDrawed;
		}

		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");

			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... no) {
			Log.d(TAG, "Sync get guild case static list start");

			try {
				
				// An undrawn task skips the fetch and reports success, so the list is still built.
				// The map is then whatever an earlier fetch left, which is null if none ran.
				if(isDrawed == 0){
					return true;
				}
				
				boolean result = getGuildCaseStaticsListFromRemote();

				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
				
				return result;

			} catch (Exception e) {
			}

			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Log.d(TAG, "Refresh success");
				// The adapter is rebuilt from scratch on each success and given the same mCases
				// list and the current map.
				mAdapter = new TaskDetailAdapter((TaskDetailActivity) mActivity,
						mCases, mGuildCaseStaticsMap, isDrawed, mUser);
				mListView = (ListView) findViewById(R.id.detailList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}

			closeProgress();
		}

	}

	// Loads the task's cases into mCases on a background thread and, on success, starts the guild
	// case statistics load.
	public class SyncGetCases extends AsyncTask<Void, Void, Boolean> {
		public TestUser user;
		public TestTask task;
		public SyncGetCases(TestUser user, TestTask t) {
			this.user = user;
			task = t;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		
		@Override
        public Boolean doInBackground(Void... no) {
			Log.d(TAG, "SyncGetCases start");

			try {
				// The request gets the shared mCases list directly; it returns nothing, and only
				// an exception marks failure.
				CaseHttpRequest.getTaskCaseFromRemote(mUser, task, mCases); 
			} catch (Exception e) {
				Log.e(TAG, "SyncGetCases exception", e);
				return false;
			}
			return true;
		}
		
		@Override
		public void onPostExecute(Boolean ret) {
			super.onPostExecute(ret);
			
			if (ret) {
				Log.d(TAG, "SyncGetCases done");
				// Chaining here keeps the statistics load, and the adapter it builds, after the
				// cases are present; on failure no list is built.
				new SyncGetGuildCaseStatics().execute();
				
			} else {
				Log.e(TAG, "SyncGetCases Exception");
			}
			closeProgress();
		}
	}
	
}
