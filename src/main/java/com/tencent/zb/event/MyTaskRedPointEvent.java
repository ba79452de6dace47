/*
 * Event carrying one badge count and a reload flag for subscribers. The no-arg constructor gives
 * false and zero, and the two-arg constructor sets both values.
 */
package com.tencent.zb.event;

/**
 *  “已过期”任务红点
 */

public class MyTaskRedPointEvent {
    public boolean needReload;
    /**
     * Stored as given with no lower bound, so a negative value passed in comes back unchanged.
     */
    public int expiredRedPointcnt = 0;

    public int getExpiredRedPointcnt() {
        return expiredRedPointcnt;
    }

    public void setExpiredRedPointcnt(int expiredRedPointcnt) {
        this.expiredRedPointcnt = expiredRedPointcnt;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public MyTaskRedPointEvent() {
    }

    @Override
    public String toString() {
        return "MyTaskRedPointEvent{" +
                "needReload=" + needReload +
                ", expiredRedPointcnt=" + expiredRedPointcnt +
                '}';
    }

    public MyTaskRedPointEvent(boolean needReload, int expiredRedPointcnt) {
        this.needReload = needReload;
        this.expiredRedPointcnt = expiredRedPointcnt;
    }
}
