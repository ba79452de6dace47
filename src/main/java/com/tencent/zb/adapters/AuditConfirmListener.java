/*
 * Handles the audit dialog's positive button. It checks that a radio button is chosen and maps the
 * chosen button's label to an opinion code. A rejection must come with a reason. It then dismisses
 * the dialog and starts SyncAuditTask with the member, the code, the text and the row holder.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

class AuditConfirmListener implements android.content.DialogInterface.OnClickListener
{

  AuditConfirmListener(AuditClickListener auditclicklistener, RadioGroup radiogroup, LinearLayout linearlayout, EditText edittext)
    {
        clickListener = auditclicklistener;
        auditResult = radiogroup;
        layout = linearlayout;
        rejectReason = edittext;
    }

    public void onClick(DialogInterface dialoginterface, int j)
    {
        int k;
        // -1 means no button in the group is checked; only a toast is shown and no task starts.
        if(auditResult.getCheckedRadioButtonId() == -1)
        {
            Toast.makeText(clickListener.adapter.mActivity, "\u8BF7\u9009\u62E9\u5BA1\u6838\u610F\u89C1\uFF01", 0).show();
        } else
        {
            RadioButton radiobutton = (RadioButton)layout.findViewById(auditResult.getCheckedRadioButtonId());
            
            String s = rejectReason.getText().toString();
            // opinion: 1 = agreed, 2 = rejected, 0 = unknown
            k = 0;
            // The code comes from comparing the button's label with fixed literals. The first
            // match replaces the reason text with that literal. A label matching neither leaves
            // the code at 0 and still starts the task.
            if("\u540C\u610F".equals(radiobutton.getText()))
            {
                k = 1;
                s = "\u540C\u610F";
            } else
            if("\u62D2\u7EDD".equals(radiobutton.getText()))
            {
                k = 2;
            }
            if(k == 2)
            {
                // Only code 2 needs a reason; an empty field returns early without dismissing the
                // dialog.
                if(s == null || "".equals(s))
                {
                    Toast.makeText(clickListener.adapter.mActivity, "\u8BF7\u586B\u5199\u62D2\u7EDD\u539F\u56E0\uFF01", 0).show();
                    
                    return;
                }
            }
            {
            	
                // The dialog is dismissed before the task starts, so the task's progress dialog
                // replaces it on screen.
                dialoginterface.dismiss();
                (new SyncAuditTask(clickListener.adapter, clickListener.member, k, s, clickListener.holder)).execute(new Void[0]);
            }
        }
    }

    final AuditClickListener clickListener;
    final RadioGroup auditResult;
    final LinearLayout layout;
    final EditText rejectReason;
}
