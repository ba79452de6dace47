/*
 * Data-less marker event; subscribers react to its type alone.
 */
package com.tencent.zb.event;

public class RefreshFeedbackListEvent {

    @Override
    public String toString() {
        return "RefreshFeedbackListEvent{" +
                '}';
    }
}
