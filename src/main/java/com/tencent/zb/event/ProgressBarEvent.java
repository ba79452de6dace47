/*
 * Event carrying one progress number, zero by default and stored without a range check, so the
 * sender decides its scale.
 */
package com.tencent.zb.event;

public class ProgressBarEvent {

    public int progressNum = 0;

    public ProgressBarEvent() {
    }

    public ProgressBarEvent(int progressNum) {
        this.progressNum = progressNum;
    }

    public int getProgressNum() {
        return progressNum;
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
    }
}
