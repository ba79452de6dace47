/*
 * Fills the rows of a message list with one CrowdMessage per row, showing its content, type
 * description, update time and a type icon. Each newly inflated row gets a BadgeView attached to
 * its red-point TextView, and getView shows or hides both the view and the badge according to the
 * message's red-point flag.
 */
package com.tencent.zb.adapters;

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
    private static final String TAG = "MessageListFragmentAdapter";

    private List mCrowdMessages;
    private Context mContext;
    /**
     * Refers to the badge of the row bound most recently, reassigned on every getView call.
     */
    private BadgeView mBadgeRedPoint;

    public MessageRedpointFragmentAdapter(Context context) {
        super();
        this.mContext = context;
    }

    public void setCrowdMessages(List messages) {
        mCrowdMessages = messages;
    }

    @Override
    public int getCount() {
        return mCrowdMessages != null ? mCrowdMessages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCrowdMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView=View.inflate(mContext, R.layout.my_mesage_item, null);
            
            holder.mMessageTypeDesc = (TextView)convertView.findViewById(R.id.my_message_item_cate);
            holder.mMessageUpdateAt = (TextView)convertView.findViewById(R.id.my_message_item_time);
            holder.mMessageContent = (TextView)convertView.findViewById(R.id.my_message_item_content);
            holder.mMessageTypeImage = (ImageView)convertView.findViewById(R.id.my_message_item_image);
            holder.mRedPoint = (TextView)convertView.findViewById(R.id.my_message_red_point);
            TypefaceUtil.setTypeFace(mContext, (ViewGroup)convertView);
            // The badge is created and sized once per inflated row and then reused along with the
            // row.
            holder.mBadge = new BadgeView(mContext, holder.mRedPoint);
            holder.mBadge.setHeight(50);
            holder.mBadge.setWidth(50);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();	
        }  
        
        // Each row's BadgeView is attached once when the row is inflated; the field only
        // keeps the latest one used.
        mBadgeRedPoint = holder.mBadge;
        CrowdMessage item = (CrowdMessage)getItem(position);
        
        Log.d(TAG, "start to show view, message: " + item.toString());
        
        holder.mMessageContent.setText(item.getContent());
        holder.mMessageTypeDesc.setText(item.getTypeDesc());
        holder.mMessageUpdateAt.setText(item.getUpdateAt());
        // A flag of 1 shows the point and the badge; any other value hides both. Both branches run
        // on each bind so that recycled rows are reset.
        if(item.getIsRedPoint() == 1)
        {
            holder.mRedPoint.setVisibility(View.VISIBLE);
            mBadgeRedPoint.show();
        }
        else
        {
            holder.mRedPoint.setVisibility(View.GONE);
            mBadgeRedPoint.hide();
        }
        
        // Only types 1 and 2 set an icon; for any other type the image is left as it is, so a
        // recycled row keeps the previous row's icon.
        if(item.getType() == 1)
        {
            holder.mMessageTypeImage.setImageResource(R.drawable.my_message_guild);
        }
        else if(item.getType() == 2)
        {
            holder.mMessageTypeImage.setImageResource(R.drawable.my_message_active);
        }
        Log.d(TAG, "crowd message info:" + item);
        return convertView;
    }

    /**
     * Caches each row's views and its badge, which are created once per inflated row.
     */
    final class ViewHolder{
        public ImageView mMessageTypeImage;
        public TextView mMessageTypeDesc;
        public TextView mMessageTitle;
        public TextView mMessageUpdateAt;
        public TextView mMessageContent;
        public TextView mRedPoint;
        public BadgeView mBadge;
    }

    
}
