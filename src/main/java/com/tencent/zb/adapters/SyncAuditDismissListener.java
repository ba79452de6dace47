/*
 * Positive-button listener for SyncAuditTask's failure alert. It only dismisses that alert and
 * never uses the stored task.
 */
package com.tencent.zb.adapters;

import android.content.DialogInterface;

class SyncAuditDismissListener implements android.content.DialogInterface.OnClickListener
{

   SyncAuditDismissListener(SyncAuditTask syncaudittask)
    {
        syncTask = syncaudittask;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    final SyncAuditTask syncTask;
}
