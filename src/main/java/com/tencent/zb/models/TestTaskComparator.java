/*
 * Orders TestTask objects by ascending id, via the difference of their ids.
 */
package com.tencent.zb.models;

import java.util.Comparator;

public class TestTaskComparator implements Comparator<TestTask> {
    @Override
    public int compare(TestTask o1, TestTask o2) {
        return o1.getId() - o2.getId();
    }
}
