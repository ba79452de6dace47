/*
 * Builds TestTask objects from two sources: a server JSON object read key by key with fixed
 * fallbacks, and a database Cursor row, where subType is read first to pick between a DiaoChaTask
 * and a plain TestTask. The two paths use different key names, camelCase JSON keys versus
 * snake_case columns, and fill different sets of fields, so tasks built each way are not
 * interchangeable field for field. Only the cursor path goes through newInstanceByType.
 */
package com.tencent.zb.models;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task Factory
 *
 */
public class TaskFactory {

	/**
	 * 根据JSONObject产生用户测试任务 task
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static TestTask getTask(JSONObject obj) throws JSONException{
        // Always a plain TestTask, even when the JSON subType is 2, because this path does not
        // call newInstanceByType; the key product is stored as the package name and productName as
        // the product name.
        TestTask task = new TestTask();
        // 任务ID
        task.setId(obj.has("id") ? obj.optInt("id") : 0);
        // 任务名称
        task.setName(obj.has("name") ? obj
                .optString("name") : "");
        // 任务描述
        task.setDesc(obj.has("description") ? obj
                .optString("description") : "");
        // 任务任务所属APPID
        task.setAppid(obj.has("appid") ? obj.optString("appid") : "");
        // 任务包名
        task.setPackageName(obj.has("product") ? obj.optString("product")
                : "");
        // 任务产品名
        task.setProductName(obj.has("productName") ? obj.optString("productName")
                : "");
        // 任务版本
        task.setVersion(obj
                .has("versionBuild") ? obj.optString("versionBuild")
                : "");
        // 任务开始时间
        task.setStartTime(obj
                .has("startTime") ? obj.optLong("startTime") : 0);
        // 任务结束时间
        task.setEndTime(obj.has("endTime") ? obj.optLong("endTime") : 0);
        // 任务结束剩余时间
        task.setLeftTime(obj.has("leftTime") ? obj
                .optString("leftTime") : "");

        // Each has() check here falls back to 0 or the empty string when a key is absent; when it
        // is present, optInt converts numeric strings and truncates decimals, e.g. "12.7" gives
        // 12, and returns 0 for values it cannot convert.
        task.setTaskIcon(obj.has("taskIcon") ? obj.optString("taskIcon")
                : "");
        // 已参加本任务的用户数量
        task.setSignUpNum(obj.has("signUserNum") ? obj.optInt("signUserNum")
                : 0);
        task.setSignUpMax(obj.has("signUpMax") ? obj.optInt("signUpMax")
                : 0);
        // 任务的用例数
        task.setCaseCnt(obj.has("caseCnt") ? obj.optInt("caseCnt") : 0);
        task.setReportCaseCount(obj.has("reportCaseCnt") ? obj.optInt("reportCaseCnt")
                : 0);
        // 任务可获取的积分
        task.setIntegral(obj.has("integral") ? obj.optInt("integral") : 0);

        // The isSigned key feeds the signup status, and signUserNum above feeds the sign-up count,
        // so JSON key names and setter names do not match one to one.
        task.setSignupStatus(obj.has("isSigned") ? obj.optInt("isSigned") : 0);

        task.setExecuteType(obj.has("executeType") ? obj
                .optInt("executeType") : 0);

        task.setSubType(obj.has("subType") ? obj
                .optInt("subType") : 0);

        task.setWebPageUrl(obj.has("webPageUrl") ? obj.optString("webPageUrl")
                : "");

        task.setActId(obj.has("actId") ? obj.optInt("actId") : 0);

        task.setIsExpired(obj.has("isExpired") ? obj
                .optInt("isExpired") : 0);

        task.setPkgDownloadUrl(obj.has("pkgDownloadUrl") ? obj.optString("pkgDownloadUrl")
                : "");

        task.setPkgMd5(obj.has("pkgMd5") ? obj.optString("pkgMd5") : "");

        task.setPkgDownloadType(obj.has("pkgDownloadType") ? obj.optInt("pkgDownloadType")
                : 0);

        // Below, rankLimit is the only key defaulting to 1 when absent; if it is present but not
        // numeric, optInt yields 0 instead.
        task.setClassify(obj.has("classify") ? obj.optInt("classify") : 0);
        // 公会排名限制
        task.setGuildRankLimit(obj.has("rankLimit") ? obj
                .optInt("rankLimit") : 1);
        // 公会任务领取数
        task.setGuildTaskDrawCnt(obj.has("guildTaskDrawCnt") ? obj
                .optInt("guildTaskDrawCnt") : 0);
        task.setIsDrawed(obj.has("isDrawed") ? obj.optInt("isDrawed") : 0);
        
        task.setWarning(obj.has("warning") ? obj
                .optString("warning") : "");
        
        return task;
	}
	
	/**
	 * 根据任务类型产生不同类型的任务实例.
	 * @param subType ： 任务类型 
	 * @return
	 */
	public static TestTask newInstanceByType(int subType){
		TestTask task;
        switch (subType) {
        // Only subType 2 gets the DiaoChaTask subclass; every other value, including 0 and
        // negatives, produces a plain TestTask, and the chosen subType is stored on the result
        // either way.
        case 2:
            task = new DiaoChaTask();
            break;
        default:
        	task = new TestTask();
        }
        task.setSubType(subType);
        return task;
	}
	
    public static TestTask getTask(Cursor c) {
        // 从数据表中查出的subType
        int subType = c.getInt(c.getColumnIndex("subType"));
        // subType, read just above, has to come first because it decides which class
        // newInstanceByType creates.
        TestTask task = newInstanceByType(subType);
        // getColumnIndex returns -1 when a column is absent, so the cursor must already sit on a
        // row and include every column named here; this method never moves it.
        task.setId(c.getInt(c.getColumnIndex("id")));
        task.setSubType(subType);
        task.setName(c.getString(c.getColumnIndex("name")));
        task.setDesc(c.getString(c.getColumnIndex("desc")));
        task.setTaskIcon(c.getString(c.getColumnIndex("task_icon")));
        task.setIntegral(c.getInt(c.getColumnIndex("integral")));
        task.setAppid(c.getString(c.getColumnIndex("appid")));
        task.setPackageName(c.getString(c.getColumnIndex("package_name")));

        task.setVersion(c.getString(c.getColumnIndex("version")));

        task.setStartTime(c.getLong(c.getColumnIndex("start_time")));

        task.setEndTime(c.getLong(c.getColumnIndex("end_time")));
        task.setCaseCnt(c.getInt(c.getColumnIndex("case_count")));
        task.setReportCaseCount(c.getInt(c.getColumnIndex("report_case_count")));
        task.setWebPageUrl(c.getString(c.getColumnIndex("web_page_url")));

        task.setSignUpNum(c.getInt(c.getColumnIndex("sign_user_num")));

        task.setWarning(c.getString(c.getColumnIndex("warning")));

        // status comes only from the database row; the JSON path never sets it.
        task.setStatus(c.getInt(c.getColumnIndex("status")));

        task.setActId(c.getInt(c.getColumnIndex("act_id")));

        task.setPkgDownloadUrl(c.getString(c.getColumnIndex("pkg_download_url")));

        task.setPkgMd5(c.getString(c.getColumnIndex("pkg_md5")));

        task.setPkgDownloadType(c.getInt(c.getColumnIndex("pkg_download_type")));
        return task;
    }
}
