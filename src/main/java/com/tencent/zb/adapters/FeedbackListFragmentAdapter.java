/*
 * Backs a list view with Feedback records, building one row per record and letting a click handler
 * expand one row at a time to show its reply. setFeedbacks supplies the list that getCount and
 * getView read. Rows are recycled through a ViewHolder stored as the row's tag, and showMore later
 * reads that same tag from the clicked row. showMore keeps the last clicked row and its position
 * so that opening another row collapses the previous one.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.Feedback;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class FeedbackListFragmentAdapter extends BaseAdapter {

	private static final String TAG = "GiftHistFragmentAdapter";

	private Context mContext;
	private List mFeedbacks;
	/**
	 * Row opened most recently by showMore, paired with mLastPosition; both start as null and 0
	 * and only showMore changes them.
	 */
	private View mLastView;
	private int mLastPosition;

	public FeedbackListFragmentAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Gives 0 until setFeedbacks has supplied a list, so no rows are requested before then.
		return mFeedbacks != null ? mFeedbacks.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mFeedbacks.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and looked up; a recycled convertView already carries its
		// holder as the tag, which skips the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View
					.inflate(mContext, 2130903057, null);
			viewHolder.mFeedbackContent = (TextView) convertView
					.findViewById(R.id.feedbackContent);
			viewHolder.mFeedbackUpdateAt = (TextView) convertView
					.findViewById(R.id.updateAt);
			viewHolder.mFeedbackReply = (TextView) convertView
					.findViewById(R.id.feedbackReply);
			viewHolder.mFeedbackReplyImg = (ImageView) convertView
					.findViewById(R.id.feedbackReplyImg);
			// The typeface is applied once per inflated row, and recycled rows keep it.
			TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Feedback item = (Feedback) getItem(position);
		Log.d(TAG, "mFeedback info:" + item);
		// An ftype of 1 gets the product-suggestion prefix; any other value, 0 included, gets the
		// problem-report prefix.
		if (item.getFtype() == 1) {
			viewHolder.mFeedbackContent.setText("【产品建议】" + item.getFeedback());
		} else {
			viewHolder.mFeedbackContent.setText("【问题反馈】" + item.getFeedback());
		}
		viewHolder.mFeedbackUpdateAt.setText(String.valueOf(item.getUpateAt()));
		// A null or empty reply hides the marker image but keeps its space, because it is
		// INVISIBLE rather than GONE, and clears text left over from a recycled row.
		if (item.getReply() == null || "".equals(item.getReply())) {
			viewHolder.mFeedbackReplyImg.setVisibility(View.INVISIBLE);
			viewHolder.mFeedbackReply.setText("");
		} else {
			viewHolder.mFeedbackReply.setText("【回复】:\n" + item.getReply());
			viewHolder.mFeedbackReplyImg.setVisibility(View.VISIBLE);
		}
		// The reply text always starts collapsed, even on a recycled row that was expanded;
		// showMore is what reveals it.
		viewHolder.mFeedbackReply.setVisibility(View.GONE);

		return convertView;
	}

	public void setFeedbacks(List feedbacks) {
		mFeedbacks = feedbacks;
	}

	/**
	 * Toggles the reply of the clicked row v: GONE becomes VISIBLE with the content allowed 30
	 * lines, and VISIBLE goes back to GONE with 2 lines. v must be a row built by getView, because
	 * its tag is read as a ViewHolder. Example: clicking row 3 and then row 5 hides row 3's reply
	 * and shows row 5's. Clicking row 5 again skips the first block, since the position matches,
	 * and collapses it.
	 */
	public void showMore(View v, int position) {
		if (mLastView != null && mLastPosition != position) {
			ViewHolder lastHoder = (ViewHolder) mLastView.getTag();
			switch (lastHoder.mFeedbackReply.getVisibility()) {
			case View.VISIBLE:
				lastHoder.mFeedbackReply.setVisibility(View.GONE);
				lastHoder.mFeedbackContent.setMaxLines(2);
				break;
			case View.GONE:

				break;
			default:
			}
		}
		// Recorded before toggling so that the next call can collapse this row.
		mLastPosition = position;
		mLastView = v;
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		switch (viewHolder.mFeedbackReply.getVisibility()) {
		case View.GONE:
			viewHolder.mFeedbackReply.setVisibility(View.VISIBLE);
			viewHolder.mFeedbackContent.setMaxLines(30);
			break;
		case View.VISIBLE:
			viewHolder.mFeedbackReply.setVisibility(View.GONE);
			viewHolder.mFeedbackContent.setMaxLines(2);
			break;
		default:
		}
	}

	final class ViewHolder {
		public TextView mFeedbackType;
		public TextView mFeedbackTitle;
		public TextView mFeedbackContent;
		public TextView mFeedbackReply;
		public TextView mFeedbackUpdateAt;
		public ImageView mFeedbackReplyImg;
	}
}
