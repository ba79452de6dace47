/*
 * Hides the rejection-reason field (8 is View.GONE) when the audit dialog's first radio button is
 * clicked. Any typed text stays in the field.
 */
package com.tencent.zb.adapters;

import android.view.View;
import android.widget.EditText;

class HideRejectReasonListener implements android.view.View.OnClickListener
{

   HideRejectReasonListener(AuditClickListener auditclicklistener, EditText edittext)
    {
        clickListener = auditclicklistener;
        rejectReason = edittext;
    }

    public void onClick(View view)
    {
        rejectReason.setVisibility(8);
    }

    final AuditClickListener clickListener;
    final EditText rejectReason;
}
