/*
 * Holds one test task as a serializable bean: identity, app package, timing, sign-up counts, case
 * progress and guild draw settings, mostly as public fields with plain accessors. A few methods
 * derive values from those fields: the two getLeftTimeDisplay variants build an expiry label,
 * either from the preformatted leftTime or from endTime with a clock offset. getProgressDisplay
 * and isFinish compare reportCaseCnt against caseCnt. updateTaskStatus copies isExpired into
 * status, so isExpired must be set before it is called, and signUpSuccess updates the sign-up
 * count and flag in place.
 */
package com.tencent.zb.models;

import android.app.Activity;

import com.tencent.zb.utils.DatetimeUtil;
import com.tencent.zb.utils.Log;

import java.io.Serializable;

public class TestTask implements Serializable{

    /**
     * Log tag passed to Log.e and Log.d in getProgressDisplay and isFinish.
     */
    public static final String TAG = "TestTask";

    /**
     * Fixed identifier for Java serialization; changing it makes objects serialized under the old
     * value fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = -4715812363585251221L;

    /**
     * Task id; TestTaskComparator sorts tasks on it in ascending order.
     */
    public int id;
    /**
     * Read both by getSubType and by getType.
     */
    public int subType;
    public String name;
    public String desc;
    public String appid;
    public String packageName;
    public String productName;
    public String version;
    public String taskIcon;
    /**
     * Filled either from a long or from a string parsed by DatetimeUtil.StringToTimestamp; endTime
     * is the value getLeftTimeDisplay(long) counts down to.
     */
    public long startTime;
    public long endTime;
    /**
     * Preformatted text kept apart from endTime; only getLeftTimeDisplay() reads it, and it is not
     * recomputed when endTime changes.
     */
    public String leftTime;
    /**
     * Overwritten by updateTaskStatus with 0 or 2 taken from isExpired; setStatus can store any
     * other value.
     */
    public int status;
    /**
     * caseCnt and reportCaseCnt drive getProgressDisplay and isFinish; each has two setter names
     * (setCaseCnt and setCaseCount, setReportCaseCnt and setReportCaseCount) that write the same
     * field.
     */
    public int caseCnt;
    public int reportCaseCnt;
    public int integral = 0;

    public int signUpNum = 0;

    /**
     * Raised by one in signUpSuccess.
     */
    public int signUserNum = 0;

    /**
     * Empty-string default instead of null, so toString prints an empty value until it is set.
     */
    public String webPageUrl = "";
    public int passCount = 0;
    public int failCount = 0;
    public int lastCaseId;
    public int actId;

    public String pkgDownloadUrl;
    public String pkgMd5;
    public int pkgDownloadType;
    public int signUpMax = 0;

    /**
     * Set to 1 by signUpSuccess.
     */
    public int signupStatus;

    public int guildTaskDrawCnt;
    public int guildRankLimit;

    public int classify;

    //任务是否抽奖
    public int isDrawed;

    public int executeType;
    public String packageDetail ="";
    public String realVersion ="";

    public int fromScheme =0;
    public String warning = "";


    public int red = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTaskIcon() {
        return taskIcon;
    }

    public void setTaskIcon(String taskIcon) {
        this.taskIcon = taskIcon;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    /**
     * Overload taking text: the string is converted by DatetimeUtil.StringToTimestamp and stored
     * as is, replacing any value set through the long overload.
     */
    public void setStartTime (String timeStr) {
        this.startTime = DatetimeUtil.StringToTimestamp(timeStr);
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    /**
     * Same conversion as setStartTime(String), applied to endTime.
     */
    public void setEndTime (String timeStr) {
        this.endTime = DatetimeUtil.StringToTimestamp(timeStr);
    }

    public String getLeftTime() {
        return leftTime;
    }

    /**
     * Appends 过期 to leftTime unless leftTime is exactly the 长期任务 marker, which is returned alone;
     * a null leftTime does not match the marker and comes back as the text null followed by 过期.
     */
    public String getLeftTimeDisplay (){
        // Calling equals on the literal keeps a null leftTime from throwing.
        if (!"长期任务".equals(getLeftTime())) {
            return getLeftTime() + "过期";
        }
        return getLeftTime();
    }

    /**
     * Left time counted from endTime on the server clock (device time plus timeDiff seconds), e.g.
     * "2天后过期"; "已过期" once endTime has passed.
     */
    public String getLeftTimeDisplay (long timeDiff){
        String left = DatetimeUtil.TimeStampToLeftTime(getEndTime(), timeDiff);
        return left != null ? left + "后过期" : "已过期";
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Second name for subType (2 is a survey, see DiaoChaTask).
     */
    public int getType() {
        return subType;
    }

    public int getCaseCnt() {
        return caseCnt;
    }

    public void setCaseCnt(int caseCnt) {
        this.caseCnt = caseCnt;
    }

    public int getReportCaseCnt() {
        return reportCaseCnt;
    }

    /**
     * Second name for caseCnt, like setReportCaseCount for reportCaseCnt.
     */
    public void setCaseCount(int cnt) {
        caseCnt = cnt;
    }

    public void setReportCaseCnt(int reportCaseCnt) {
        this.reportCaseCnt = reportCaseCnt;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getSignUpNum() {
        return signUpNum;
    }

    public void setSignUpNum(int signUpNum) {
        this.signUpNum = signUpNum;
    }

    public int getSignUserNum() {
        return signUserNum;
    }

    public void setSignUserNum(int mSignUserNum) {
        this.signUserNum = mSignUserNum;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getLastCaseId() {
        return lastCaseId;
    }

    public void setLastCaseId(int lastCaseId) {
        this.lastCaseId = lastCaseId;
    }

    public void setPkgDownloadUrl(String pkgDownloadUrl) {
        this.pkgDownloadUrl = pkgDownloadUrl;
    }

    public String getPkgDownloadUrl() {
        return pkgDownloadUrl;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public void setPkgDownloadType(int pkgDownloadType) {
        this.pkgDownloadType = pkgDownloadType;
    }

    public int getPkgDownloadType() {
        return pkgDownloadType;
    }

    public int getSignUpMax() {
        return signUpMax;
    }

    public void setSignUpMax(int signUpMax) {
        this.signUpMax = signUpMax;
    }

    public int getSignupStatus() {
        return signupStatus;
    }

    public void setSignupStatus(int signupStatus) {
        this.signupStatus = signupStatus;
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getGuildTaskDrawCnt() {
        return guildTaskDrawCnt;
    }

    public void setGuildTaskDrawCnt(int guildTaskDrawCnt) {
        this.guildTaskDrawCnt = guildTaskDrawCnt;
    }

    public int getGuildRankLimit() {
        return guildRankLimit;
    }

    public void setGuildRankLimit(int guildRankLimit) {
        this.guildRankLimit = guildRankLimit;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getIsDrawed() {
        return isDrawed;
    }

    public void setIsDrawed(int isDrawed) {
        this.isDrawed = isDrawed;
    }

    /**
     * Derives status from isExpired only: 0 gives status 0, and any other value, 1 or a negative,
     * gives status 2; whatever status held before is lost. Call setIsExpired first, since the flag
     * is read only at call time.
     */
    public void  updateTaskStatus () {
        //先判断时间过期
        if(getIsExpired()==0){
            setStatus(0);
        }else{
            setStatus(2);
        }
    }

    /**
     * To updateTaskStatus, 0 means not expired and any other value counts as expired.
     */
    public int isExpired;
    public int getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    public int  getExecuteType() {
        return executeType;
    }

    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    public String  getPackageDetail() {
        return packageDetail;
    }

    public void setPackageDetail(String packageDetail) {
        this.packageDetail = packageDetail;
    }

    public String  getRealVersion() {
        return realVersion;
    }

    public void setRealVersion(String realVersion) {
        this.realVersion = realVersion;
    }

    /**
     * Marks the local copy as signed up: signUserNum rises by one (7 becomes 8) and signupStatus
     * becomes 1, while signUpNum and signUpMax stay as they are; calling it twice counts twice.
     */
    public void signUpSuccess(Activity activity, TestUser loginUser){
        int currentCount = getSignUserNum() ;
        setSignUserNum(++currentCount);
        setSignupStatus(1);
    }
    public int getFromScheme() {
        return fromScheme;
    }

    public void setFromScheme(int fromScheme) {
        this.fromScheme = fromScheme;
    }

    /**
     * Returns the share of reported cases as a whole-percent string, truncated by the int cast: 2
     * of 3 gives 66.67 and then "66". With caseCnt 0 or less it returns "0" rather than dividing
     * by zero. If reportCaseCnt exceeds caseCnt the mismatch is logged but the figure is still
     * returned, so 5 of 4 gives "125".
     */
    public String getProgressDisplay() {
        if(caseCnt>0){
            if(reportCaseCnt > caseCnt){
                Log.e(TAG,"reportCaseCnt > caseCnt");
            }
            // Float division comes first, so 1 of 3 is 0.333 before scaling; integer division
            // would give 0 for every task not yet complete.
            return String.valueOf((int)((float)reportCaseCnt/(float)caseCnt*100));
        }else{
            return "0";
        }
    }

    /**
     * Second getter for reportCaseCnt, returning the same value as getReportCaseCnt.
     */
    public int getReportCaseCount() {
        return reportCaseCnt;
    }

    public void setReportCaseCount(int cnt) {
        reportCaseCnt = cnt;
    }

    /**
     * True only when there is at least one case and every case is reported, for example 4 of 4; 0
     * of 0 is false, and so is 5 of 4, since the counts must be equal. Each call logs both counts
     * at debug level.
     */
    public boolean isFinish() {
        Log.d(TAG, "caseCnt:"+caseCnt + ", reportCaseCnt:" + reportCaseCnt);
        if(caseCnt > 0 && caseCnt == reportCaseCnt) {
            return true;
        }else{
            return false;
        }
    }

    public void setWarning(String warningMessage) {
        warning = warningMessage;
    }

    public String getWarning() {
        return warning;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }
    /**
     * Lists every instance field, including isExpired declared further down; a new field shows up
     * here only if it is added by hand. Strings print as null when unset, except those with
     * empty-string defaults.
     */
    @Override
    public String toString() {
        return "TestTask{" +
                "id=" + id +
                ", subType=" + subType +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", appid='" + appid + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productName='" + productName + '\'' +
                ", version='" + version + '\'' +
                ", taskIcon='" + taskIcon + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", leftTime='" + leftTime + '\'' +
                ", status=" + status +
                ", caseCnt=" + caseCnt +
                ", reportCaseCnt=" + reportCaseCnt +
                ", integral=" + integral +
                ", signUpNum=" + signUpNum +
                ", signUserNum=" + signUserNum +
                ", webPageUrl='" + webPageUrl + '\'' +
                ", passCount=" + passCount +
                ", failCount=" + failCount +
                ", lastCaseId=" + lastCaseId +
                ", actId=" + actId +
                ", pkgDownloadUrl='" + pkgDownloadUrl + '\'' +
                ", pkgMd5='" + pkgMd5 + '\'' +
                ", pkgDownloadType=" + pkgDownloadType +
                ", signUpMax=" + signUpMax +
                ", signupStatus=" + signupStatus +
                ", guildTaskDrawCnt=" + guildTaskDrawCnt +
                ", guildRankLimit=" + guildRankLimit +
                ", classify=" + classify +
                ", isDrawed=" + isDrawed +
                ", executeType=" + executeType +
                ", packageDetail='" + packageDetail + '\'' +
                ", realVersion='" + realVersion + '\'' +
                ", fromScheme=" + fromScheme +
                ", warning='" + warning + '\'' +
                ", red=" + red +
                ", isExpired=" + isExpired +
                '}';
    }
}
