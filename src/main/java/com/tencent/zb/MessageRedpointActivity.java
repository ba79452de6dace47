/*
 * Shows the user's reply and integral message summaries in a pull-to-refresh list, each with a
 * red-point flag, and opens the matching screen when one is tapped. onCreate reads the stored
 * TestUser and wires the list and adapter, and setAndUpdateAdapter starts the first RefreshTask;
 * every pull-down, and every pull-up while hasMoreMessage holds, starts another. RefreshTask calls
 * getMessageDetailFromRemote off the UI thread, which replaces mCrowdMessages, and its
 * onPostExecute pushes that list into mAdapter and toggles the empty notice. A tap runs
 * SetRedPointReadedTask for that message type, clears the red point locally and starts the
 * feedback or rank activity.
 */
package com.tencent.zb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.zb.adapters.MessageRedpointFragmentAdapter;
import com.tencent.zb.models.CrowdMessage;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.http.MessageHttpRequest;
import com.tencent.zb.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRedpointActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnRefreshListener2 {

	private final static String TAG = "MessageRedpointActivity";
	private ImageButton mBackButton;

	private int PERPAGE;

	private Activity mActivity;
	private ProgressDialog mLoadingDialog;
	/**
	 * Page counter that starts at 1, is reset to 1 on a pull-down, and is advanced only after a
	 * load with result 0.
	 */
	private int page;

	@SuppressWarnings("unchecked")
	List mCrowdMessages;

	/**
	 * Gates pull-up loads and page advancing; onCreate sets it to true.
	 */
	private boolean hasMoreMessage;

	MessageRedpointFragmentAdapter mAdapter;

	PullToRefreshListView mPullRefreshListView;
	TextView mMessageNotice;
	SharedPreferences mShared;

	/**
	 * Newest refresh task, which onPause cancels while the list is still refreshing.
	 */
	private RefreshTask mRefreshTask;
	private SetRedPointReadedTask mSetRedPointReadedTask;
	private TestUser mUser;

	/**
	 * Loads the reply and integral messages from the server into
	 * mCrowdMessages. Returns true whenever the server answered.
	 */
	final boolean getMessageDetailFromRemote() {
		try {
			// A visible header means a pull-down refresh, so paging starts again from the first
			// page.
			if (mPullRefreshListView.isHeaderShown()) {
				page = 1;
			}
			JSONObject josn = MessageHttpRequest.getMyMessageDetailFromRemote(mUser);
			Log.d(TAG, "get message detail from server result: "
					+ josn);
			if (josn != null) {
				// A new list is built and replaces the old one once the response is read. A non-zero
				// result therefore leaves it empty, and the caller still gets true.
				final List<CrowdMessage> messages = new ArrayList<CrowdMessage>();
				// A missing result key throws JSONException, which is caught below and gives
				// false.
				final int result = josn.getInt("result");
				Log.i(TAG, "getMessageDetailFromRemote result: " + result);
				if (result == 0) {
					// Missing data, reply or integral keys also throw JSONException and end in a
					// false return.
					final JSONObject dataJson = josn.getJSONObject("data");
					final JSONObject replyJson = dataJson.getJSONObject("reply");
					final JSONObject integralJson = dataJson
							.getJSONObject("integral");

					// Reply entry is type 1 and takes its time from redPointTime; absent fields
					// fall back to empty text or red point 0.
					CrowdMessage msg1 = new CrowdMessage();
					if (replyJson != null) {
						msg1.setContent((replyJson.has("messageContent") ? (replyJson
								.getString("messageContent")) : ""));
						msg1.setType(1);
						msg1.setTypeDesc("反馈回复");
						msg1.setIsRedPoint((replyJson.has("isRedPoint") ? (replyJson.getInt("isRedPoint"))
								: 0));
						msg1.setUpdateAt((replyJson.has("redPointTime") ? (replyJson.getString("redPointTime"))
								: ""));
						messages.add(msg1);
					}

					// Integral entry is type 2 and takes its time from updated_at instead of
					// redPointTime.
					CrowdMessage msg2 = new CrowdMessage();
					if (integralJson != null) {
						msg2.setContent((integralJson.has("messageContent") ? (integralJson
								.getString("messageContent")) : ""));
						msg2.setType(2);
						msg2.setTypeDesc("积分（经验值）奖惩");
						msg2.setIsRedPoint((integralJson.has("isRedPoint") ? (integralJson.getInt("isRedPoint"))
								: 0));
						msg2.setUpdateAt((integralJson.has("updated_at") ? (integralJson
								.getString("updated_at")) : ""));
						messages.add(msg2);
					}

					Log.d(TAG,
							"mCrowdMessages size " + messages.size());

					Log.d(TAG,
							"refresh, isFooterShown:"
									+ mPullRefreshListView.isFooterShown());
					// Example: the first load has page 1 and hasMoreMessage true, so page becomes
					// 2; a later pull-up with the footer shown moves it to 3.
					if ((mPullRefreshListView.isFooterShown() || page == 1)
							&& hasMoreMessage) {
						page++;
					}
				}
				mCrowdMessages = messages;
				return true;
			}
		} catch (JSONException je) {
			Log.e(TAG,
					"getMessageDetailFromRemote content is unknow", je);
		}
		// Reached on a null response or a JSON error, so mCrowdMessages keeps its previous list.
		return false;
	}

	/**
	 * Binds the adapter and click listener to the inner ListView, then starts the first refresh;
	 * onCreate calls it once.
	 */
	private void setAndUpdateAdapter(MessageRedpointFragmentAdapter adapter) {
		ListView list = mPullRefreshListView.getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		onRefresh();
	}

	/**
	 * Marks the messages of the given kind as read on the server.
	 */
	final boolean setMyMessageReadedFromRemote(int kind) {
		try {
			JSONObject josn = MessageHttpRequest.setMyMessageReaded(mUser,
					kind);
			// Any parsed response counts as success, even with a non-zero result; only a null
			// response or a JSON error gives false.
			if (josn != null) {
				final int result = josn.getInt("result");
				Log.i(TAG, "setMyMessageReadedFromRemote result: " + result);
				if (result == 0) {
					Log.i(TAG, "setMyMessageReadedFromRemote success.");
				}
				return true;
			}
		} catch (JSONException je) {
			Log.e(TAG,
					"setMyMessageReadedFromRemote content is unknow", je);
		}
		return false;
	}

	private void updateAdapter() {
		mAdapter.setCrowdMessages(mCrowdMessages);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * With force, or when the dialog is not showing, it is dismissed; a showing dialog without
	 * force is only hidden, so showProgress can show it again.
	 */
	@Override
	public void closeProgress(boolean force) {
		if (mLoadingDialog != null) {
			if (force || !mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.hide();
			}
		}
	}

	/**
	 * Flags the given view as refreshing, then starts a RefreshTask, which flags
	 * mPullRefreshListView as well.
	 */
	public void doRefresh(final PullToRefreshBase mPullRefreshListView) {
		mPullRefreshListView.setRefreshing(true);
		onRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate.");

		mActivity = this;
		setContentView(R.layout.message_redpoint_fragment);

		Log.d(TAG, "get user from share");
		// The user is read from the "zb" preferences under the key mUser and may be null; it is
		// passed unchanged to every request.
		mUser = (TestUser) new SharedPreferencesUtils(
				mActivity, "zb").getObject("mUser", null);

		mMessageNotice = (TextView) findViewById(R.id.tv_userinfo_message);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_list);
		mBackButton = (ImageButton) findViewById(R.id.imageButton_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "click back");
				MessageRedpointActivity.this.onBackPressed();
			}
		});

		// Paging state is set before setAndUpdateAdapter, because that call starts the first
		// refresh, which reads page and hasMoreMessage.
		page = 1;
		PERPAGE = 10;
		hasMoreMessage = true;
		mCrowdMessages = new ArrayList();

		mPullRefreshListView.setOnRefreshListener(this);
		mAdapter = new MessageRedpointFragmentAdapter(mActivity);
		setAndUpdateAdapter(mAdapter);

		// Assigned after the first refresh starts, but RefreshTask reads it only in onPostExecute,
		// which runs on the UI thread after onCreate returns.
		mShared = mActivity.getSharedPreferences("zb",
				Context.MODE_PRIVATE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The ListView position is one ahead of the adapter index, so one is subtracted; tapping
		// the first message gives position 1, which becomes index 0.
		position = position - 1;
		try {
			CrowdMessage msg = (CrowdMessage) mAdapter
					.getItem(position);

			// set red point readed in header
			mSetRedPointReadedTask = new SetRedPointReadedTask(
					MessageRedpointActivity.this, msg.getType());
			mSetRedPointReadedTask.execute();
			msg.setIsRedPoint(0);
			Log.d(TAG, "adapter: " + mCrowdMessages.toString());
			((ListView) mPullRefreshListView.getRefreshableView())
					.setAdapter(mAdapter);
			updateAdapter();

			// go to next page
			if (msg.getType() == 1) {
				Intent intent = new Intent(mActivity, FeedbackActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("user", mUser);
				intent.putExtras(b);
				mActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(mActivity,
						TestIntegralRankActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("user", mUser);
				b.putLong("page", 2);
				intent.putExtras(b);
				mActivity.startActivity(intent);
			}

		} catch (Exception e) {
			Log.d(TAG, "goto message error:" + e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) makes run return false and skips onPostExecute, so the refresh indicator
		// has to be stopped here.
		if (mPullRefreshListView.isRefreshing()) {
			mRefreshTask.cancel(true);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Log.d(TAG, "has more feedback:" + hasMoreMessage);
		// With no more messages, the pull-up indicator is stopped at once and nothing is loaded.
		if (hasMoreMessage) {
			onRefresh();
		} else {
			refreshView.onRefreshComplete();
			refreshView.clearAnimation();
		}
	}

	/**
	 * Each call starts a new task; an earlier task that is still running is not cancelled, and
	 * mRefreshTask keeps only the newest.
	 */
	public void onRefresh() {
		this.mPullRefreshListView.setRefreshing(true);
		mRefreshTask = new RefreshTask(this);
		mRefreshTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "on resume");
		DeviceUtil.checkNetwork(mActivity);
		// Pushes the current list again, so read flags cleared in onItemClick show when the user
		// returns.
		mAdapter.setCrowdMessages(mCrowdMessages);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();
		}
		mLoadingDialog.show();
	}

	/**
	 * Loads messages on a worker thread and applies them on the UI thread; run reports false once
	 * the task is cancelled.
	 */
	class RefreshTask extends AsyncTask<Void, Integer, Boolean> {
		final MessageRedpointActivity activity;

		RefreshTask(MessageRedpointActivity activity) {
			this.activity = activity;
		}

		private boolean run() {
			Log.d(TAG, "RefreshTask start");
			final boolean result = activity.getMessageDetailFromRemote();
			if (isCancelled()) {
				return false;
			} else {
				return result;
			}
		}

		/**
		 * Any exception from the load becomes false instead of escaping the worker.
		 */
		protected Boolean doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// after get remote messages
			if (result) {
				Log.d(TAG, "Refresh success");
				activity.mAdapter.setCrowdMessages(activity.mCrowdMessages);
				activity.mAdapter.notifyDataSetChanged();
				// The empty notice is shown only when the refreshed adapter has no items.
				if (activity.mAdapter != null
						&& activity.mAdapter.getCount() != 0) {
					activity.mMessageNotice.setVisibility(View.GONE);
				} else {
					activity.mMessageNotice.setVisibility(View.VISIBLE);
				}

				// clear exchanged flag
				SharedPreferences.Editor editor = activity.mShared.edit();
				editor.putBoolean("hasExchanged", false);
				editor.apply();
			}

			// The refreshing state ends whether or not the load succeeded.
			if (activity.mPullRefreshListView.isRefreshing()) {
				activity.mPullRefreshListView.onRefreshComplete();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The notice is hidden during the load, and onPostExecute decides again whether to
			// show it.
			activity.mMessageNotice.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the read mark for one message kind in the background; the outcome is only logged.
	 */
	class SetRedPointReadedTask extends AsyncTask<Void, Integer, Boolean> {
		final MessageRedpointActivity activity;
		private int kind;

		public SetRedPointReadedTask(MessageRedpointActivity activity, int kind) {
			this.activity = activity;
			this.kind = kind;
		}

		private boolean run() {
			Log.d(TAG, "setRedPointReadedTask start");
			final boolean result = activity
					.setMyMessageReadedFromRemote(this.kind);
			if (isCancelled()) {
				return false;
			} else {
				return result;
			}
		}

		protected Boolean doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				return false;
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Log.d(TAG, "setRedPointReadedTask success");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
