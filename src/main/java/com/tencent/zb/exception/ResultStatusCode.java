/*
 * Integer status codes grouped by range: zero for success, 1xxx for parameter problems, 20xx for
 * task errors, 31xx for upload errors and 40xx for submit-time errors. The class holds only
 * constants, so results are compared against these values directly.
 */
package com.tencent.zb.exception;

/**
 * 这里是对应的错误码
 */
public class ResultStatusCode {

    /**
     * Zero is the only success value; every other constant here is an error.
     */
    public static final int SUCCESS = 0;
    //------------------------ 通用信息 ------------------------
    public static final int PARAM_INVALID = 1001;
    /**
     * Codes within a group are not contiguous, so a new code must avoid the existing numbers
     * rather than take the next one in sequence.
     */
    public static final int PARAM_IS_EMPTY = 1102;
    public static final int PARAM_TYPE_INVALID = 1104;
    public static final int PARAM_FILE_INVALID = 1105;

    //------------------------ 任务错误 20xx ----------------------------
    public static final int NOT_FOUND_TASK = 2001; //不存在的任务
    public static final int NOT_APPLY_TASK = 2002; //任务尚未报名
    public static final int NOT_UPDATE_TASK = 2003; //任务不维护

    //------------------------ 上传错误 31xx ----------------------------
    public static final int REPORT_FAIL = 3101;
    public static final int UPLOAD_FILE_FAIL = 3106;
    public static final int INSERT_FILE_ERROR = 3107;
    public static final int LOG_EMPTY_ERROR = 3111;
    public static final int IMAGE_EMPTY_ERROR = 3112;

    /**  提交时错误码说明 */
    public static final int NOT_FOUND_SDCARD = 4001;       // 未找到SD卡
    public static final int CLIENT_ERROR = 4002;           // 客户端程序异常
    public static final int SERVER_ERROR = 4003;           //服务器错误
    public static final int TASK_TIME_TOO_SHORT = 4004;    // 完成任务用时太短
    public static final int TASK_TIME_TOO_LONG = 4005;     // 任务时间过长
    public static final int LOG_TOO_SMALL = 4006;          // 日志文件过小
    public static final int LOG_TOO_BIG = 4007;            //日志过大
    public static final int LOG_ZIP_ERROR = 4008;          //日志打包失败
    public static final int PARAM_ERROR=4009;              //参数错误
    //日志路径为空
    public static final int LOG_PATH_EMPTY = 4010;
}
