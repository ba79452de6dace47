/*
 * Positive-button handler for the invalid-data dialog shown by CheckCollectValid; it only
 * dismisses the dialog, leaving the typed text and chosen files as they are.
 */
package com.tencent.zb;

import android.content.DialogInterface;

class TestCaseCollectActivity$CheckCollectValid$1 implements android.content.DialogInterface.OnClickListener {
    final TestCaseCollectActivity$CheckCollectValid task;

    TestCaseCollectActivity$CheckCollectValid$1(TestCaseCollectActivity$CheckCollectValid task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
