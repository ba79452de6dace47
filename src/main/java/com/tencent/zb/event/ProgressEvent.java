/*
 * Event carrying a sync task count, zero unless set through the constructor or setter; no bounds
 * are enforced.
 */
package com.tencent.zb.event;

public class ProgressEvent {
    public int synTaskCnt = 0;

    public ProgressEvent() {
    }

    public ProgressEvent(int synTaskCnt) {
        this.synTaskCnt = synTaskCnt;
    }

    public int getSynTaskCnt() {
        return synTaskCnt;
    }

    public void setSynTaskCnt(int synTaskCnt) {
        this.synTaskCnt = synTaskCnt;
    }
}
