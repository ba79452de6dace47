/*
 * Backs a drop-down list of strings in which the row at checkItemPosition is drawn with selected
 * colours and the others with unselected ones. The list comes from the constructor or setCases,
 * and setCheckItem moves the highlight and redraws.
 */
package com.tencent.zb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zb.R;

import java.util.ArrayList;
import java.util.List;

public class ListDropDownAdapter extends BaseAdapter {

    public Context context;
    public List<String> list;

    /**
     * Position of the highlighted row, the first one by default; -1 turns colouring off.
     */
    public int checkItemPosition = 0;

    public ListDropDownAdapter(Context c, List<String> list) {
        context = c;
        // A null list is replaced by an empty one, so getCount and fillValue never see null.
        if(list == null)
            this.list = new ArrayList<String>();
        else
            this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers read entries from the list field instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its holder in the tag; a new row is inflated and its text
        // view looked up once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            holder = new ViewHolder();
            holder.mText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }

        fillValue(position, holder);

        return convertView;
    }

    private void fillValue(int position, ViewHolder holder) {
        holder.mText.setText(list.get(position));
        // With -1 the colours are left untouched, so a recycled row keeps whatever colours it was
        // last given.
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                holder.mText.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
                holder.mText.setBackgroundResource(R.color.check_bg);
            } else {
                holder.mText.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
                holder.mText.setBackgroundResource(R.color.white);
            }
        }
    }

    /**
     * Replaces the list without redrawing; notifyDataSetChanged, or setCheckItem, which calls it,
     * is needed for the change to show.
     */
    public void setCases(List<String> list) {
        if(list == null)
            this.list = new ArrayList<String>();
        else
            this.list = list;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        // Redraws the visible rows so the old highlight is cleared and the new one applied.
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public TextView mText;
    }
}
