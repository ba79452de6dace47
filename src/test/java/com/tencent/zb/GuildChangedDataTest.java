package com.tencent.zb;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guild jobs of GuildTest on a changed data set: other guild, member and task names, another member limit and report text. */
@RunWith(RobolectricTestRunner.class)
public class GuildChangedDataTest extends GuildTest {
    private static File changed;

    @Override
    protected File seed() {
        if (changed != null) {
            return changed;
        }
        return changed = changedSeed(seed -> {
            seed.getJSONArray("guilds").getJSONObject(0).put("name", "晨曦公会").put("userNumLimit", 30);
            seed.getJSONArray("guilds").getJSONObject(1).put("name", "雷霆公会");
            seed.getJSONArray("users").getJSONObject(0).put("nick", "测试员甲");
            seed.getJSONArray("users").getJSONObject(3).put("nick", "候补乙");
            JSONArray tasks = seed.getJSONArray("tasks");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject t = tasks.getJSONObject(i);
                if (t.getInt("classify") == 1) {
                    t.put("name", t.getString("name").replace("公会任务", "团队任务"));
                }
            }
            JSONArray reports = seed.getJSONArray("reports");
            for (int i = 0; i < reports.length(); i++) {
                if (reports.getJSONObject(i).getInt("id") == 6) {
                    reports.getJSONObject(i).put("feedback", "返回键无响应");
                }
            }
        });
    }
}
