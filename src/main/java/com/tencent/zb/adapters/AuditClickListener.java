/*
 * Opens the audit dialog for one pending guild member when that row's audit button is clicked.
 * onClick inflates a form and fills it with the member's nickname, uin, experience and joined rank
 * names. It wires the two radio buttons to HideRejectReasonListener and ShowRejectReasonListener,
 * so the reason field shows only after the second one is clicked. The dialog's positive button
 * hands the radio group, form layout and reason field to AuditConfirmListener, which reads them
 * back; the negative button gets a null listener.
 */
package com.tencent.zb.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.zb.models.GuildMember;

class AuditClickListener implements android.view.View.OnClickListener
{

   AuditClickListener(GuildUnAuditMemberAdapter guildunauditmemberadapter, GuildMember guildmember, AuditViewHolder auditviewholder)
    {
        adapter = guildunauditmemberadapter;
        member = guildmember;
        holder = auditviewholder;
    }

    public void onClick(View view)
    {
    	 LinearLayout linearlayout = (LinearLayout)View.inflate(adapter.mActivity, 0x7f030033, null);
    	  TextView textview = (TextView)linearlayout.findViewById(0x7f08016a);
    	  TextView textview1 = (TextView)linearlayout.findViewById(0x7f080177);
    	  TextView textview2 = (TextView)linearlayout.findViewById(0x7f08014d);
    	  TextView textview3 = (TextView)linearlayout.findViewById(0x7f08013f);
    	  RadioGroup radiogroup = (RadioGroup)linearlayout.findViewById(0x7f08017a);
    	  RadioButton radiobutton = (RadioButton)linearlayout.findViewById(0x7f08017b);
    	  RadioButton radiobutton1 = (RadioButton)linearlayout.findViewById(0x7f08017c);
    	  EditText edittext = (EditText)linearlayout.findViewById(0x7f08017d);
    	  // 8 is View.GONE, so the reason field starts hidden until the second radio button is
    	  // clicked.
    	  edittext.setVisibility(8);
    	  radiobutton.setOnClickListener(new HideRejectReasonListener(this, edittext));
    	  radiobutton1.setOnClickListener(new ShowRejectReasonListener(this, edittext));
    	  
    	 
    	  
    	  textview.setText(member.getNick());
    	  textview1.setText(String.valueOf(member.getUin()));
    	  textview2.setText(String.valueOf(member.getExperience()));
    	    // Big and small rank names are joined with no separator, the same way the list row
    	    // shows them.
    	    textview3.setText((new StringBuilder(String.valueOf(member.getBigRankName()))).append(member.getSmallRankName()).toString());
    	
    	   
    	    (new com.tencent.zb.widget.AlertDialog.Builder(adapter.mActivity)).setTitle("\u52A0\u5165\u516C\u4F1A\u5BA1\u6838").setContentView(linearlayout).setPositiveButton("\u786E\u5B9A", new AuditConfirmListener(this, radiogroup, linearlayout, edittext)).setNegativeButton("\u53D6\u6D88", null).create().show();
    	
    }

    /**
     * The listeners built here read all three: adapter for its Activity, while member and holder
     * are passed on to SyncAuditTask.
     */
    final GuildUnAuditMemberAdapter adapter;
    final GuildMember member;
    final AuditViewHolder holder;
}
