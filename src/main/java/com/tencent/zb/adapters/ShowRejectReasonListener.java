/*
 * Makes the rejection-reason field visible (0 is View.VISIBLE) when the audit dialog's second
 * radio button is clicked, so a reason can be typed before confirming.
 */
package com.tencent.zb.adapters;

import android.view.View;
import android.widget.EditText;

class ShowRejectReasonListener implements android.view.View.OnClickListener
{

   ShowRejectReasonListener(AuditClickListener auditclicklistener, EditText edittext)
    {
        clickListener = auditclicklistener;
        rejectReason = edittext;
    }

    public void onClick(View view)
    {
        rejectReason.setVisibility(0);
    }

    final AuditClickListener clickListener;
    final EditText rejectReason;
}
