/*
 * Event carrying three task counts and a reload flag for subscribers. The total is its own field
 * and is not computed from the two parts, so the sender must keep it equal to their sum. The
 * no-arg constructor leaves all three counts at zero and the flag false.
 */
package com.tencent.zb.event;

/**
 *  未报名的任务和公会任务
 */

public class UnsignupRedPointEvent {

    public boolean needReload;
    //未报名个人任务+公会任务总数
    public int totalTaskCnt;
    //未报名个人任务
    public int normalTaskCnt;
    //未报名公会任务
    public int guildTaskCnt;

    public int getGuildTaskCnt() {
        return guildTaskCnt;
    }

    public int getNormalTaskCnt() {
        return normalTaskCnt;
    }

    public int getTotalTaskCnt() {
        return totalTaskCnt;
    }

    public boolean isNeedReload() {
        return needReload;
    }

    public void setGuildTaskCnt(int guildTaskCnt) {
        this.guildTaskCnt = guildTaskCnt;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public void setNormalTaskCnt(int normalTaskCnt) {
        this.normalTaskCnt = normalTaskCnt;
    }

    public void setTotalTaskCnt(int totalTaskCnt) {
        this.totalTaskCnt = totalTaskCnt;
    }

    public UnsignupRedPointEvent() {
    }

    @Override
    public String toString() {
        // Omits needReload, so logged output does not show whether a reload was requested.
        return "UnsignupRedPointEvent{" +
                "totalTaskCnt=" + totalTaskCnt +
                ", normalTaskCnt=" + normalTaskCnt +
                ", guildTaskCnt=" + guildTaskCnt +
                '}';
    }

    /**
     * Argument order: flag, total, normalTaskCnt, then guildTaskCnt.
     */
    public UnsignupRedPointEvent(boolean needReload, int totalTaskCnt, int normalTaskCnt, int guildTaskCnt) {
        this.needReload = needReload;
        this.totalTaskCnt = totalTaskCnt;
        this.normalTaskCnt = normalTaskCnt;
        this.guildTaskCnt = guildTaskCnt;
    }
}
