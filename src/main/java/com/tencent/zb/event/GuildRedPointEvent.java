/*
 * Event carrying guild red-dot badge counts, a total plus four separate counters, and a flag
 * telling subscribers whether to reload. All counts default to zero. Nothing here keeps the total
 * equal to the sum of the parts, so the sender must set it consistently.
 */
package com.tencent.zb.event;

public class GuildRedPointEvent {
    /**
     * Defaults to false when the no-arg constructor is used.
     */
    public boolean needReload;
    //总的小红点数
    public int totalRedPointcnt = 0;
    /**
     * These part counters are stored as given; nothing clamps negative values or checks them
     * against totalRedPointcnt.
     */
    public int unProcessCnt = 0;
    public int processedCnt = 0;
    public int unDrawedCnt = 0;
    public int unAuditMemCnt = 0;

    public GuildRedPointEvent() {
    }


    public boolean isNeedReload() {
        return needReload;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }


    /**
     * Argument order matters: flag, total, then unProcessCnt, processedCnt, unDrawedCnt,
     * unAuditMemCnt. Swapping two ints still compiles.
     */
    public GuildRedPointEvent(boolean needReload, int totalRedPointcnt, int unProcessCnt, int processedCnt, int unDrawedCnt, int unAuditMemCnt) {
        this.needReload = needReload;
        this.totalRedPointcnt = totalRedPointcnt;
        this.unProcessCnt = unProcessCnt;
        this.processedCnt = processedCnt;
        this.unDrawedCnt = unDrawedCnt;
        this.unAuditMemCnt = unAuditMemCnt;
    }

    public int getTotalRedPointcnt() {
        return totalRedPointcnt;
    }

    public void setTotalRedPointcnt(int totalRedPointcnt) {
        this.totalRedPointcnt = totalRedPointcnt;
    }

    public int getUnProcessCnt() {
        return unProcessCnt;
    }

    public void setUnProcessCnt(int unProcessCnt) {
        this.unProcessCnt = unProcessCnt;
    }

    public int getProcessedCnt() {
        return processedCnt;
    }

    public void setProcessedCnt(int processedCnt) {
        this.processedCnt = processedCnt;
    }

    public int getUnDrawedCnt() {
        return unDrawedCnt;
    }

    public void setUnDrawedCnt(int unDrawedCnt) {
        this.unDrawedCnt = unDrawedCnt;
    }

    public int getUnAuditMemCnt() {
        return unAuditMemCnt;
    }

    public void setUnAuditMemCnt(int unAuditMemCnt) {
        this.unAuditMemCnt = unAuditMemCnt;
    }

    @Override
    public String toString() {
        // Prints every field, including needReload.
        return "GuildRedPointEvent{" +
                "needReload=" + needReload +
                ", totalRedPointcnt=" + totalRedPointcnt +
                ", unProcessCnt=" + unProcessCnt +
                ", processedCnt=" + processedCnt +
                ", unDrawedCnt=" + unDrawedCnt +
                ", unAuditMemCnt=" + unAuditMemCnt +
                '}';
    }
}
