/*
 * Shows a paged, pull-to-refresh list of guild members waiting for audit, and submits an approve
 * or reject decision for the members the user selected. onCreate wires the views and calls
 * setAndUpdateAdapter, which goes through onPullDownToRefresh and onRefresh to start a SyncTask.
 * That task's background step, getUnAuditMemberFromRemote, fills mMembers, and its UI step pushes
 * mMembers and isSelected into the adapter. The isSelected map, keyed by member uin, is shared by
 * the select-all checkbox, the adapter and SyncAudit. A watchdog thread stops a refresh after 60
 * seconds, and a successful audit clears the selection and reloads from page 1.
 */
package com.tencent.zb.activity.guild;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.adapters.guild.GuildUnAuditMemberAdapter;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildMember;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.GuildHttpRequest;
import com.tencent.zb.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, item-click and click listener, so the list and the audit button call
 * back into this activity.
 */
public class GuildUnAuditMemberListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "GuildUnAuditMemberListActivity";
	public Activity mActivity;
	public TestUser mUser;
	public GuildUnAuditMemberAdapter mAdapter;
	public List<GuildMember> mMembers;
	public PullToRefreshListView mPullRefreshListView;
	public TextView mMembersNotice;
	public LinearLayout mGuildBack;
	public SmoothCheckBox mMemberSelectAll;
	public LinearLayout mAuditBtn;

	/**
	 * Next page to request on a pull-up; a pull-down always requests page 1 and leaves this at 2
	 * while more members remain.
	 */
	public int page;
	/**
	 * True while the server's count exceeds the members loaded before the latest page;
	 * onPullUpToRefresh only fetches while it is true.
	 */
	public boolean hasMoreMember;

	/**
	 * Kept so repeated messages replace the text of one toast instead of queueing new ones.
	 */
	public Toast toast = null;
	/**
	 * Selection per member uin; SyncAudit sends only entries set to true, and entries outlive list
	 * reloads until a successful audit replaces the map.
	 */
	public Map<String, Boolean> isSelected = new HashMap<String, Boolean>();

	/**
	 * Latest refresh task; onPause cancels it if the list is still refreshing.
	 */
	public SyncTask mSyncTask;
	/**
	 * Set when onPause interrupted a refresh, so onResume starts a new fetch.
	 */
	private boolean mRefreshCancelled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");

		mActivity = this;

		setContentView(R.layout.guild_member_unaudit);

		mUser = UserUtil.getUser(mActivity);

		mGuildBack = (LinearLayout) findViewById(R.id.back_layout);
		mGuildBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "click back");
				onBackPressed();
			}
		});
		mMembersNotice = (TextView) findViewById(R.id.members_notice);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(this);

		mAdapter = new GuildUnAuditMemberAdapter(mActivity, mUser);

		page = 1;
		hasMoreMember = true;

		mMembers = new ArrayList<GuildMember>();
		mMemberSelectAll = (SmoothCheckBox) findViewById(R.id.member_select_all);
		// Writes the checked state for every member loaded so far; members loaded later get no
		// entry from this change.
		mMemberSelectAll.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
				for (int i = 0; i < mMembers.size(); i++) {
					isSelected.put(mMembers.get(i).getUin(), isChecked);
				}
				Log.d(TAG, "member check result: " + isSelected.toString());
				mAdapter.setMembers(mMembers, isSelected);
				mAdapter.notifyDataSetChanged();
			}
		});

		mAuditBtn = (LinearLayout) findViewById(R.id.guild_member_audit_layout);
		mAuditBtn.setOnClickListener(this);

		// Starts the first load as soon as the views exist.
		setAndUpdateAdapter(mAdapter);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "on destroy");
		super.onDestroy();

		mAdapter.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPullRefreshListView.isRefreshing()) {
			mSyncTask.cancel(true);
			mRefreshCancelled = true;
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		DeviceUtil.checkNetwork(mActivity);
		// Rebinds the current list first, then refetches only if a refresh was cut off by onPause.
		updateAdapter();
		if (mRefreshCancelled) {
			mRefreshCancelled = false;
			updateAdapterFromRemote(true);
		}
	}

	private void showTextToast(String info) {
		if (toast == null) {
			toast = Toast.makeText(mActivity.getApplicationContext(), info, Toast.LENGTH_SHORT);
		} else {
			toast.setText(info);
		}
		toast.show();
	}

	/**
	 * Binds the adapter, resets paging and starts a fetch; also reused after a successful audit to
	 * reload from scratch.
	 */
	private void setAndUpdateAdapter(GuildUnAuditMemberAdapter adapter) {
		Log.d(TAG, "setAndUpdateAdapter");
		final ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		page = 1;
		updateAdapterFromRemote(true);
	}

	/**
	 * With resetFlag the spinner is shown; either way the fetch starts at once, without waiting
	 * for a gesture.
	 */
	private void updateAdapterFromRemote(boolean resetFlag) {
		// Update data from remote.
		if (resetFlag)
			mPullRefreshListView.setRefreshing(true);

		onPullDownToRefresh(mPullRefreshListView);
	}

	// 若数据获取成功，则需要更新Adapter
	private void updateAdapter() {
		mAdapter.setMembers(mMembers, isSelected);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the AsyncTask worker thread. Returns true whenever a response arrives, even if its
	 * result code is not 0, and false on a null response or a JSON error. Example with count 25:
	 * pull-down loads 10 and sets page 2; pull-ups load 10 more (page 3), then 5 (page 4); the
	 * next pull-up sees 25 of 25 loaded, sets hasMoreMember false and adds nothing.
	 */
	private boolean getUnAuditMemberFromRemote() {
		// A visible header means a pull-down, which asks for page 1 and replaces the list.
		boolean isPullDown = mPullRefreshListView.isHeaderShown();

		JSONObject unauditObj;
		int count, total;
		boolean result = false;
		try {
			// get remote member data
			unauditObj = GuildHttpRequest.getGuildMemberListFromRemote(mUser, mUser.getGuild().getId(), 0, isPullDown ? 1 : page, 10);
			if (unauditObj != null) {
				int rs = unauditObj.getInt("result");
				if (rs == 0) {
					if (isPullDown) {
						page = 1;
						mMembers = new ArrayList<GuildMember>();
					}

					count = unauditObj.getInt("count");
					JSONArray data = unauditObj.getJSONArray("data");

					Log.d(TAG, "get unaudit member from remote, count:" + count);
					GuildMember mGuildMember;
					int length = data.length();
					total = mMembers.size();
					// Decided from the size before this page is added, so it turns false only on
					// the request after the last page.
					hasMoreMember = total < count;
					if (hasMoreMember) {
						for (int i = 0; i < length; i++) {
							JSONObject member = data.getJSONObject(i);
							mGuildMember = new GuildMember();
							// Missing or null fields default to empty strings, ranks of 1, and 0
							// for experience and integral; integral is read from the "total" key.
							mGuildMember.setUin((member.has("uin") && !member.isNull("uin")) ? member
									.getString("uin") : "");
							mGuildMember.setNick((member.has("nick") && !member.isNull("nick")) ? member
									.getString("nick") : "");
							mGuildMember
									.setBigRank((member.has("bigRank") && !member.isNull("bigRank")) ? member
											.getInt("bigRank") : 1);
							mGuildMember
									.setSmallRank((member.has("smallRank") && !member.isNull("smallRank")) ? member
											.getInt("smallRank") : 1);
							mGuildMember.setExperience((member.has("experience") && !member.isNull("experience")) ? member
									.getInt("experience") : 0);
							mGuildMember
									.setBigRankName((member.has("bigRankName") && !member.isNull("bigRankName")) ? member
											.getString("bigRankName") : "");
							mGuildMember
									.setSmallRankName((member.has("smallRankName") && !member.isNull("smallRankName")) ? member
											.getString("smallRankName") : "");
							mGuildMember.setAvatar((member.has("avatar") && !member.isNull("avatar")) ? member
									.getString("avatar") : "");
							mGuildMember.setIntegral((member.has("total") && !member.isNull("total")) ? member
									.getInt("total") : 0);

							mMembers.add(mGuildMember);
						}
					}

					Log.d(TAG, "refresh, isFooterShown:" + mPullRefreshListView.isFooterShown());
					// The page advances only after a pull-up or a first-page load, and only while
					// more members remain.
					if (mPullRefreshListView.isFooterShown() || page == 1) {
						if (hasMoreMember) {
							page++;
						}
					}
				}
				// Reached for any non-null response, including a non-zero result code.
				result = true;
			} else {
				Log.d(TAG, "get unaudit member from remote is null.");
			}
		} catch (final JSONException e1) {
			Log.e(TAG, "getUnAuditMemberFromRemote content is unknow", e1);
		}
		return result;
	}

	/**
	 * Taps on list rows are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guild_member_audit_layout) {
			// The first click installs a listener that builds the dialog and then fires it with
			// performClick; later clicks go straight to that inner listener.
			mAuditBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final LinearLayout dialogView = (LinearLayout) View.inflate(mActivity,
							R.layout.guild_memberjoin_audit_alert, null);
					final RadioGroup auditResult = (RadioGroup) dialogView.findViewById(R.id.audit_result);
					final RadioButton auditPass = (RadioButton) dialogView.findViewById(R.id.audit_pass);
					final RadioButton auditReject = (RadioButton) dialogView.findViewById(R.id.audit_reject);
					final EditText rejectReason = (EditText) dialogView.findViewById(R.id.reject_reason);

					// The reason field stays hidden until the reject option is tapped.
					rejectReason.setVisibility(View.GONE);

					auditPass.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rejectReason.setVisibility(View.GONE);
						}
					});

					auditReject.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rejectReason.setVisibility(View.VISIBLE);
						}
					});

					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("加入公会审核").setContentView(dialogView)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// 0: none, 1: agree, 2: reject
									int opinion = 0, radioButtonId = auditResult
											.getCheckedRadioButtonId();
									String opniondesc = rejectReason.getText().toString();
									// -1 means no option is checked; the method returns before
									// dismissing or submitting.
									if (radioButtonId == -1) {
										Toast.makeText(mActivity, "请选择审核意见！", Toast.LENGTH_SHORT).show();
										return;
									}
									RadioButton bt = (RadioButton) dialogView.findViewById(radioButtonId);
									// The opinion is picked by comparing the checked button's
									// label text; choosing agree replaces any typed reason with
									// the agree label.
									if ("同意".equals(bt.getText())) {
										opinion = 1;
										opniondesc = "同意";
									} else if ("拒绝".equals(bt.getText())) {
										opinion = 2;
									}
									// A rejection needs a non-empty reason before anything is
									// sent.
									if (opinion == 2 && (opniondesc == null || "".equals(opniondesc))) {
										Toast.makeText(mActivity, "请填写拒绝原因！", Toast.LENGTH_SHORT).show();
										return;
									}

									dialog.dismiss();
									SyncAudit submitTask = new SyncAudit(opinion, opniondesc);
									submitTask.execute();
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
			mAuditBtn.performClick();
		}
	}

	/**
	 * Sends one audit request covering every selected member, then reloads the list on success or
	 * shows the server message on failure.
	 */
	public class SyncAudit extends AsyncTask<Void, Void, Boolean> {

		public String applyUinList = "", auditMsg = "", opinionDesc = "";
		public int opinion = 0;

		public SyncAudit(int opinion, String opinionDesc) {
			super();
			this.opinion = opinion;
			this.opinionDesc = opinionDesc;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncAudit start");
			boolean result = false;
			JSONObject jsonObjct = null;
			try {
				// Joins the selected uins with commas, e.g. {a=true, b=false, c=true} gives "a,c";
				// the order follows HashMap iteration.
				for (Map.Entry<String, Boolean> entry : isSelected.entrySet()) {
					if (entry.getValue()) {
						applyUinList += entry.getKey() + ",";
					}
				}
				if (applyUinList.endsWith(",")) {
					applyUinList = applyUinList.substring(0, applyUinList.length() - 1);
				}
				// With nothing selected, the toast is posted with runOnUiThread because this runs
				// off the UI thread; result stays false, so onPostExecute also shows the failure
				// dialog with the same message.
				if (!"".equals(applyUinList) && applyUinList != null) {
					jsonObjct = GuildHttpRequest.auditMemberFromRemote(mUser, applyUinList, opinion, opinionDesc);
					if (jsonObjct != null) {
						Log.d(TAG, "audit result:" + jsonObjct.toString());
						int rs = jsonObjct.getInt("result");
						// A missing "msg" key throws JSONException, which the catch below turns
						// into a failed audit.
						auditMsg = jsonObjct.getString("msg");
						Log.d(TAG, "SyncAudit result:" + rs);
						if (rs == 0) {
							result = true;
							Log.d(TAG, "audit success.");
						}
					} else {
						Log.d(TAG, "audit response is null.");
						auditMsg = "服务器无响应";
					}
				} else {
					auditMsg = "请选择需要审核的成员！";
					final String msg = auditMsg;
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (final Exception e) {
				result = false;
				Log.e(TAG, "SyncAudit response is unknow", e);
			}

			return result;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clears the select-all box, the selection map and the paging state before reloading,
			// so audited members are not sent again.
			if (result) { // audit success, reload the list
				Log.d(TAG, "SyncAudit success");
				Toast.makeText(mActivity, "审核成功!", Toast.LENGTH_LONG).show();
				mMemberSelectAll.setChecked(false);
				isSelected = new HashMap<String, Boolean>();

				// 重新拉取数据刷新
				mMembers = new ArrayList<GuildMember>();
				page = 1;
				hasMoreMember = true;
				setAndUpdateAdapter(mAdapter);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
				alertDialog.setTitle("提示").setMessage("审核失败: " + auditMsg.toString())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
			}
			// Runs on both outcomes, closing the progress shown in onPreExecute.
			closeProgress();
		}
	}

	public View getShowView() {
		return mPullRefreshListView;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullDownToRefresh");
		onRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "onPullUpToRefresh");
		// When nothing remains, the footer spinner is stopped without starting a task.
		if (hasMoreMember) {
			// 加载更多
			onRefresh(refreshView);
		} else {
			// 关闭更新动画
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * Starts a fetch and a watchdog thread for it.
	 */
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mSyncTask = new SyncTask();
		mSyncTask.execute();
		// A local copy lets the watchdog target this task even if a later refresh replaces
		// mSyncTask.
		final SyncTask syncTask = mSyncTask;

		// Watchdog: stop the refresh if the task takes longer than 60 seconds
		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					// Blocks only the watchdog thread; finishing, failing or being cancelled
					// within 60000 ms ends the watchdog quietly.
					syncTask.get(60 * 1000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException | ExecutionException | CancellationException e) {
				} catch (TimeoutException e) {
					mActivity.runOnUiThread(new Runnable() {
						@SuppressLint("ShowToast")
						@Override
						public void run() {
							showTextToast("网络超时,请检查网络设置后重试");
							// Cancels only if the list still shows refreshing; the toast is shown
							// either way.
							if (mPullRefreshListView.isRefreshing()) {
								syncTask.cancel(true);
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				}
			}
		};
		mThread.start();
	}

	/**
	 * Fetches one page in the background and refreshes the adapter and the empty-list notice on
	 * the UI thread.
	 */
	public class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			super.onPreExecute();
			// Hides the empty notice while loading; onPostExecute decides whether to show it
			// again.
			mMembersNotice.setVisibility(View.GONE);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "Sync get unaudit member list start");
			boolean result = false;
			try {
				result = getUnAuditMemberFromRemote();
				// Check if this task decided to cancel itself
				if (isCancelled()) {
					Log.d(TAG, "refresh canceled!");
					return false;
				}
			} catch (final Exception e) {
				Log.e(TAG, "Sync get unaudit member list failed", e);
			}

			return result;
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(TAG, "Refresh success");
				updateAdapter();

				// The notice shows only after a successful fetch that left the list empty.
				if (mMembers == null || mMembers.size() == 0) {
					mMembersNotice.setVisibility(View.VISIBLE);
				} else {
					mMembersNotice.setVisibility(View.GONE);
				}
			}
			// Also stops the spinner after a failed fetch, so the list does not stay in the
			// refreshing state.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			closeProgress();
		}
	}
}
