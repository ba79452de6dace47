/*
 * Event holding two int filter values, a product id and an execute type. The no-arg constructor
 * leaves both at zero, and nothing validates them.
 */
package com.tencent.zb.event;

/**
 * 任务列表筛选通知
 */

public class TaskFilterEvent {

    public int productId;
    public int executeType;

    public TaskFilterEvent() {
    }

    /**
     * Parameter order is productId then executeType; both are plain ints, so swapping them
     * compiles without error.
     */
    public TaskFilterEvent(int productId, int executeType) {
        this.productId = productId;
        this.executeType = executeType;
    }

    public int getExecuteType() {
        return executeType;
    }

    public int getProductId() {
        return productId;
    }

    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "TaskFilterEvent{" +
                "productId=" + productId +
                ", executeType=" + executeType +
                '}';
    }
}
