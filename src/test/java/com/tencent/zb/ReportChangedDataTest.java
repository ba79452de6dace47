package com.tencent.zb;

import java.io.File;

import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reporting jobs on a changed data set: another case name, an image-collect task, other reports and replies, a shorter shortest run. */
@RunWith(RobolectricTestRunner.class)
public class ReportChangedDataTest extends ReportTest {

    @Override
    protected File seed() {
        return changedSeed(data -> {
            JSONArray tasks = data.getJSONArray("tasks");
            row(row(tasks, "id", 1).getJSONArray("cases"), "id", 103).put("name", "分享到朋友圈");
            row(tasks, "id", 4).put("subType", 300);
            JSONArray reports = data.getJSONArray("reports");
            row(reports, "id", 2).put("feedback", "收藏夹里看不到新收藏").put("reply", "请附上录屏")
                    .put("imageUrl", "https://cdn.example/reportImg/10001/list.png")
                    .put("attachment", "https://cdn.example/attachment/10001/screen.mp4;https://cdn.example/attachment/10001/trace.txt");
            row(reports, "id", 3).put("feedbackProcessStatus", 2);
            row(reports, "id", 5).put("imei", "860000000000077");
            row(data.getJSONArray("appConfigs"), "id", 1).put("minInterval", 3);
        });
    }
}
