/*
 * Displays crowd messages, each row with a type description, update time, content, a type icon and
 * a red-point badge anchored on a target view. The caller sets the list through setCrowdMessages.
 * getView reuses rows through a ViewHolder tag and binds each message's text fields. It also shows
 * or hides both the red-point view and its badge from the message's red-point flag, and picks the
 * type icon from the message type.
 */
package com.tencent.zb.adapters.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.zb.R;
import com.tencent.zb.models.CrowdMessage;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class MessageRedpointFragmentAdapter extends BaseAdapter {

    public static final String TAG = "MessageListFragmentAdapter";

    public Context mContext;

    /**
     * Stored as given by setCrowdMessages; null until then, which getCount treats as an empty
     * list.
     */
    public List<CrowdMessage> mCrowdMessages;

    public BadgeView mBadgeRedPoint;

    public MessageRedpointFragmentAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        if (mCrowdMessages != null) {
            return mCrowdMessages.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so it relies on setCrowdMessages having run; positions stay
        // below getCount.
        return mCrowdMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflation, view lookups and typeface setup happen only for new rows; recycled rows take
        // their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.message_list_item,
                    null);
            holder.mMessageTypeDesc = (TextView) convertView
                    .findViewById(R.id.message_type_desc);
            holder.mMessageUpdateAt = (TextView) convertView
                    .findViewById(R.id.message_time);
            holder.mMessageContent = (TextView) convertView
                    .findViewById(R.id.message_content);
            holder.mMessageTypeImage = (ImageView) convertView
                    .findViewById(R.id.message_type_icon);
            holder.mRedPoint = (TextView) convertView
                    .findViewById(R.id.redpoint);
            TypefaceUtil.setTypeFace(mContext, (ViewGroup) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A BadgeView is made once per row, kept in the holder and reused when the row is
        // recycled. The field keeps only the badge from the most recent call.
        if (holder.mBadgeRedPoint == null) {
            holder.mBadgeRedPoint = new BadgeView(mContext, holder.mRedPoint);
        }
        mBadgeRedPoint = holder.mBadgeRedPoint;
        // The 50 by 50 size is applied on every bind, recycled or not; TextView's setWidth and
        // setHeight take pixels.
        mBadgeRedPoint.setHeight(50);
        mBadgeRedPoint.setWidth(50);
        CrowdMessage crowdMessage = (CrowdMessage) getItem(position);
        Log.d(TAG, "start to show view, message: " + crowdMessage.toString());
        holder.mMessageContent.setText(crowdMessage.getContent());
        holder.mMessageTypeDesc.setText(crowdMessage.getTypeDesc());
        holder.mMessageUpdateAt.setText(crowdMessage.getUpdateAt());
        // Only a flag of exactly 1 shows the point; any other value, such as 0 or 2, hides both
        // the target view and the badge. One of the two branches runs on every bind, so a recycled
        // row does not keep the previous message's red-point state.
        if (crowdMessage.getIsRedPoint() == 1) {
            holder.mRedPoint.setVisibility(View.VISIBLE);
            mBadgeRedPoint.show();
        } else {
            holder.mRedPoint.setVisibility(View.GONE);
            mBadgeRedPoint.hide();
        }
        
        // 1: reply message, 2: reward message
        if (crowdMessage.getType() == 1) {
            holder.mMessageTypeImage.setImageResource(R.drawable.message_reply);
        } else if (crowdMessage.getType() == 2) {
            holder.mMessageTypeImage.setImageResource(R.drawable.message_reward);
        }
        Log.d(TAG, "crowd message info:" + crowdMessage);
        return convertView;
    }

    public void setCrowdMessages(List<CrowdMessage> crowdMessages) {
        // Replaces the held reference without copying the list.
        this.mCrowdMessages = crowdMessages;
    }

    public final class ViewHolder {
        public TextView mMessageTypeDesc;
        public TextView mMessageUpdateAt;
        public TextView mMessageContent;
        public TextView mMessageTitle;
        public ImageView mMessageTypeImage;
        public TextView mRedPoint;
        public BadgeView mBadgeRedPoint;
    }
}
