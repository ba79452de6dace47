/*
 * Fills the rows of an integral history list with one IntegralHistory entry per row, reusing each
 * row's views through a ViewHolder. getView branches on the entry's type code to build the detail
 * line and to choose the sign and color of the integral and experience values. Types 1 and 10 show
 * a gray "-" sign, while types 8, 11, 9, 0 and every other code show a red "+". The detail line is
 * always the type description in corner brackets, followed by the gift name, task name or case
 * name depending on the type. Both the values and the creation time are copied from the entry
 * unchanged.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.IntegralHistory;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;

import java.util.List;

public class IntegralHistFragmentAdapter extends BaseAdapter {
    private static final String TAG = "IntegralHistFragmentAdapter";

    /**
     * Raw list whose items getView casts to IntegralHistory; while it is null the list shows no
     * rows.
     */
    private List mIntegralHistorys;
    private Context mContext;
    /**
     * Holds only the type of the row bound most recently; getView reads it right after setting it.
     */
    private int mIntegralType;

    public IntegralHistFragmentAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setIntegralHistorys(List integrals) {
        mIntegralHistorys = integrals;
    }

    @Override
    public int getCount() {
        return mIntegralHistorys != null ? mIntegralHistorys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mIntegralHistorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its eight child views are found
        // once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView=View.inflate(mContext, R.layout.my_integral_item, null);
            
            holder.mIntegralDetail = (TextView)convertView.findViewById(R.id.my_integral_detail);
            holder.mIntagralTime = (TextView)convertView.findViewById(R.id.my_integral_time);
            
            holder.mIntegralValue = (TextView)convertView.findViewById(R.id.my_integral_value);
            holder.mIntegralType = (TextView)convertView.findViewById(R.id.my_integral_type);
            holder.mIntegralLable = (TextView)convertView.findViewById(R.id.my_integral_lable);
            
            holder.mExperienceValue= (TextView)convertView.findViewById(R.id.my_experience_value);
            holder.mExperienceType= (TextView)convertView.findViewById(R.id.my_experience_type);
            holder.mExperienceLable= (TextView)convertView.findViewById(R.id.my_experience_lable);
            
            TypefaceUtil.setTypeFace(mContext, (ViewGroup)convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();	
        }      
        
        // getItem casts the raw list entry, so each element must be an IntegralHistory.
        IntegralHistory item = (IntegralHistory)getItem(position);
        Log.d(TAG, "mIntegralHistory info:" + item);
        mIntegralType = item.getType();
        // types 1 and 10 are spendings, all others are gains
        if(mIntegralType == 1){
            // Type 1 uses the gift name, so a type description "A" with gift "B" displays "【A】B".
            holder.mIntegralDetail.setText("【" + item.getTypeDesc() + "】" +  item.getGiftName());
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("-");
            // Colors are set on every bind, because a recycled row could otherwise keep the red
            // color left by an earlier "+" row.
            holder.mIntegralType.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark)); 
            holder.mIntegralValue.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark));
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("-");
            holder.mExperienceType.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark)); 
            holder.mExperienceValue.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark));
        }else if(mIntegralType == 10){
            // Type 10 shows the same gray "-" values as type 1 but names the task instead of the
            // gift.
            holder.mIntegralDetail.setText("【" + item.getTypeDesc() + "】" +  item.getTaskName());
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("-");
            holder.mIntegralType.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark)); 
            holder.mIntegralValue.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark));
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("-");
            holder.mExperienceType.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark)); 
            holder.mExperienceValue.setTextColor(mContext.getResources().getColor(R.color.txt_gray_dark));
        }else if(mIntegralType == 8){
            // Type 8 puts a fixed phrase after the description and then joins the task name and
            // the case name with no separator, e.g. task "T" and case "C" give "TC".
            holder.mIntegralDetail.setText("【" + item.getTypeDesc() + "】" + "晋升到" + item.getTaskName() + item.getCaseName());
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("+");
            holder.mIntegralType.setTextColor(Color.RED); 
            holder.mIntegralValue.setTextColor(Color.RED);
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("+");
            holder.mExperienceType.setTextColor(Color.RED); 
            holder.mExperienceValue.setTextColor(Color.RED);
        }else if(mIntegralType == 11){
            // Type 11 and type 9 below produce identical rows: the task name with red "+" values.
            holder.mIntegralDetail.setText("【" + item.getTypeDesc() + "】" +  item.getTaskName());
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("+");
            holder.mIntegralType.setTextColor(Color.RED); 
            holder.mIntegralValue.setTextColor(Color.RED);
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("+");
            holder.mExperienceType.setTextColor(Color.RED); 
            holder.mExperienceValue.setTextColor(Color.RED);
        }else if(mIntegralType == 9){
            holder.mIntegralDetail.setText("【" + item.getTypeDesc() + "】" +  item.getTaskName());
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("+");
            holder.mIntegralType.setTextColor(Color.RED); 
            holder.mIntegralValue.setTextColor(Color.RED);
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("+");
            holder.mExperienceType.setTextColor(Color.RED); 
            holder.mExperienceValue.setTextColor(Color.RED);
        }else if(mIntegralType == 0){
            // For type 0 the case name is added in parentheses only when it is not the empty
            // string, so task "T" with case "C" shows "【desc】T(C)". A null case name is not equal
            // to "", so it would be appended as "(null)".
            String taskName = item.getTaskName();
            taskName = "【" + item.getTypeDesc() + "】" +  taskName;
            if(!"".equals(item.getCaseName())){
                taskName = taskName + "(" + item.getCaseName() + ")";
            }
            holder.mIntegralDetail.setText(taskName);
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("+");
            holder.mIntegralType.setTextColor(Color.RED); 
            holder.mIntegralValue.setTextColor(Color.RED);
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("+");
            holder.mExperienceType.setTextColor(Color.RED); 
            holder.mExperienceValue.setTextColor(Color.RED);
        }else{
            // For every type not handled above, the task name is shown, or the case name when the
            // task name is the empty string.
            String taskName = "";
            if("".equals(item.getTaskName())){
                taskName = item.getCaseName();
            }else{
                taskName = item.getTaskName();
            }
            holder.mIntegralDetail.setText("【" + item.getTypeDesc() + "】" +  taskName);
            holder.mIntagralTime.setText(item.getCreatedAt());
            holder.mIntegralValue.setText(String.valueOf(item.getIntegral()));
            holder.mIntegralType.setText("+");
            holder.mIntegralType.setTextColor(Color.RED); 
            holder.mIntegralValue.setTextColor(Color.RED);
            
            holder.mExperienceValue.setText(String.valueOf(item.getExperience()));
            holder.mExperienceType.setText("+");
            holder.mExperienceType.setTextColor(Color.RED); 
            holder.mExperienceValue.setTextColor(Color.RED);
        }
        return convertView;
    }

    /**
     * Caches each row's views at inflate time; the two label views are found there but never
     * changed during binding.
     */
    final class ViewHolder{
        public TextView mIntegralDetail;
        public TextView mIntagralTime;
        
        public TextView mIntegralType;
        public TextView mIntegralValue;
        public TextView mIntegralLable;
        
        public TextView mExperienceType;
        public TextView mExperienceValue;
        public TextView mExperienceLable;
    }
}
