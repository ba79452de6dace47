/*
 * Event carrying a processed status code and its text description. Subscribers read them through
 * the getters; both fields are public and mutable, so a setter or a direct field write changes
 * what every holder of the object sees.
 */
package com.tencent.zb.event;

public class AppealReportEvent {

    public int isProcessed;

    public String isProcessedDesc;

    public AppealReportEvent(int isProcessed, String isProcessedDesc) {
        this.isProcessed = isProcessed;
        this.isProcessedDesc = isProcessedDesc;
    }

    public int getIsProcessed() {
        return isProcessed;
    }

    public String getIsProcessedDesc() {
        return isProcessedDesc;
    }

    public void setIsProcessed(int isProcessed) {
        this.isProcessed = isProcessed;
    }

    public void setIsProcessedDesc(String isProcessedDesc) {
        this.isProcessedDesc = isProcessedDesc;
    }

    @Override
    public String toString() {
        return "AppealReportEvent{" +
                "isProcessed=" + isProcessed +
                ", isProcessedDesc='" + isProcessedDesc + '\'' +
                '}';
    }
}
