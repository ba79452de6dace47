/*
 * Keeps the app's fixed settings: debug switches, the hosts from which every web page and API URL
 * is built by string concatenation, on-device storage paths, COS upload settings, and integer
 * codes with matching Chinese display labels for task, signup, feedback, gift, message and guild
 * states. All members are static, so each value is shared across the whole process. Most are final
 * constants. The version codes, COS settings, log tags and millisecondsBeforeStart are plain
 * statics that can be reassigned at runtime. Fields built from platform calls or the clock are not
 * compile-time constants: they are computed once, when the class is first initialized, and Java
 * rejects a forward reference to them, so each must come after the fields it uses.
 */
package com.tencent.zb;

import android.os.Environment;

import java.io.File;

public class AppSettings {


    /**
     * A static final boolean is a compile-time constant, so javac can drop any branch it guards
     * when the value is false; flipping it means recompiling, not changing state at runtime.
     */
    public static final boolean DEBUG = true;

    public static final boolean LOGFILE = true;


    public static final boolean XG_DEBUG = false;

    public static final boolean USEOPENID = true;

    public static final String WXAppID = "YOUR_WX_APP_ID";

    public static final String appVersion = "1.0.0";




    public static final String ENV = "task";

    public static final String openSdkAppid = "YOUR_OPEN_SDK_APP_ID";

    public static final String DOMAIN = "app.example";
    public static final String COS_DOMAIN = "https://cdn.example";

    public static final String ZB_ASSETS_CDN = COS_DOMAIN + "/ctsPublic/assets";

    public static final String ZB_ASSETS = "https://" + DOMAIN + "/assets";

    /**
     * Prefix for every page and data route below. For example, ZB_GET_BANNERS resolves to ZB_BASE
     * followed by "/api/getBanners", so changing DOMAIN moves every endpoint at once.
     */
    public static final String ZB_BASE = "https://" + DOMAIN + "/index.php";

    /**
     * The appWeb* routes sit directly under ZB_BASE, without the "/api" segment that the data
     * endpoints further down use.
     */
    public static final String ZB_SIGNIN_WEB = ZB_BASE + "/appWebSignin";

    /**
     * Ends in a bare '?', so whatever a caller appends is read as the query string.
     */
    public static final String ZB_HELP_WEB = ZB_BASE + "/appWebHelpList?";

    public static final String ZB_INTEGRALDESC_WEB = ZB_BASE + "/appWebIntegralDesc";

    //排行榜连接需要增加时间戳，后面增加
    public static final String ZB_GET_RANK_USER_MONTH = ZB_ASSETS_CDN + "/js/userMonthRank.js?t=" + System.currentTimeMillis();

    public static final String ZB_PRODUCT_APPRAISE = ZB_BASE + "/appWebProductRank/0";

    /**
     * System.currentTimeMillis() here runs once, during class initialization, so every read of
     * this field and of ZB_GET_RANK_USER_MONTH in one process returns the same t value.
     */
    public static final String ZB_GET_RANK_PRODUCT = ZB_ASSETS_CDN + "/js/productRank.js?t=" + System.currentTimeMillis();


    /**
     * From here on, each data endpoint is ZB_BASE + "/api/" + a route name. Renaming a server
     * route means changing only its suffix here.
     */
    public static final String ZB_GET_BANNERS = ZB_BASE + "/api/getBanners";

    public static final String ZB_GET_USERINFO = ZB_BASE + "/api/getUserInfo";

    public static final String ZB_POST_PROFILE = ZB_BASE + "/api/addProfile";

    public static final String ZB_GET_PROFILE = ZB_BASE + "/api/getMyProfile";

    public static final String ZB_GET_COS_SIGN = ZB_BASE + "/api/getCosTempKeys";

    public static final String ZB_GET_TASK = ZB_BASE + "/api/getVersions";

    public static final String ZB_GET_SEARCH_TASK = ZB_BASE + "/api/searchAct";

    public static final String ZB_GET_DYNAMIC = ZB_BASE + "/api/getDynamic";

    public static final String ZB_GET_UNSIGNUP_TASK = ZB_BASE + "/api/getUnsignupTasks";

    public static final String ZB_GET_SIGNUP_TASK = ZB_BASE + "/api/appSignup";

    public static final String ZB_GET_SIGNUP_CANCEL_TASK = ZB_BASE + "/api/cancelSignUp";

    public static final String ZB_GET_SIGNUP_CASE = ZB_BASE + "/api/getActDetail";

    public static final String ZB_GET_RECOMMEND_TASK = ZB_BASE + "/api/getRecommend";

    public static final String ZB_GET_HOT_TASK = ZB_BASE + "/api/getHotasks";

    public static final String ZB_GET_CONFIG = ZB_BASE + "/api/getAppConfig";

    public static final String ZB_GET_PRODUCT_INFO = ZB_BASE + "/api/getProducts";

    public static final String ZB_GET_CASE = ZB_BASE + "/api/getCases";

    public static final String ZB_GET_CASE_FLOW = ZB_BASE + "/api/getReportList";

    public static final String ZB_POST_RESULT = ZB_BASE + "/api/reportResult";

    public static final String ZB_GET_CASES_FEEDBACK = ZB_BASE + "/api/getCasesFeedback";

    public static final String ZB_POST_FEEDBACK = ZB_BASE + "/api/reportFeedback";

    public static final String ZB_GET_FEEDBACK = ZB_BASE + "/api/getFeedBacks";

    public static final String ZB_POST_STATICS = ZB_BASE + "/api/statics";

    public static final String ZB_GET_TASK_INFO = ZB_BASE + "/api/getTaskInfo";

    public static final String ZB_GET_HOT_GIFTS = ZB_BASE + "/api/getHotGifts";

    public static final String ZB_GET_USER_RANK = ZB_BASE + "/api/getIntegralRank";

    public static final String ZB_GET_USER_INTEGRAL_HIST = ZB_BASE + "/api/getIntegralFlow";

    public static final String ZB_GET_GIFT_EXCHANGE = ZB_BASE + "/api/changeGift";

    public static final String ZB_GET_TASK_INTEGRAL = ZB_BASE + "/api/getMyTaskIntegralInfo";

    public static final String ZB_GET_GIFT = ZB_BASE + "/api/getAllGift";

    public static final String ZB_GET_GIFT_MY = ZB_BASE + "/api/getMyGift";

    public static final String ZB_GET_VERSIONCODE = ZB_BASE + "/api/getAppLatestVersion";

    public static final String ZB_EXCELLENT_BUG = ZB_BASE + "/api/getExcellentBugs";

    public static final String ZB_GET_MESSAGE_COUNT = ZB_BASE + "/api/getMyMessageCount";

    public static final String ZB_GET_MESSAGE_DETAIL = ZB_BASE + "/api/getMyMessageDetail";

    public static final String ZB_POST_MESSAGE_READED = ZB_BASE + "/api/setMyMessageReaded";

    public static final String ZB_POST_APPEAL_DETAIL = ZB_BASE + "/api/appealAppraise";

    public static final String ZB_GET_APPEAL_DETAIL = ZB_BASE + "/api/getAppealDetail";

    public static final String ZB_POST_APPEAL_FEEDBACK = ZB_BASE + "/api/reportAppeal";

    public static final String ZB_POST_COLLECT_CHECK_VALID = ZB_BASE + "/api/checkCollectValid";

    public static final String ZB_GET_KEYWORD_EXPLAIN = ZB_BASE + "/api/getKeywordExplain";

    //查询公会创建和加入流水记录
    public static final String ZB_POST_GUILD_CREATE_JOIN_FLOW = ZB_BASE + "/api/getCreateOrJoinFlow";

    //取消创建公会
    public static final String ZB_POST_GUILD_CANCEL_CREATE = ZB_BASE + "/api/cancelCreateGuild";



    //公会列表
    public static final String ZB_POST_GUILD_LIST = ZB_BASE + "/api/getGuildList";

    //公会创建
    public static final String ZB_POST_GUILD_CREATE = ZB_BASE + "/api/createGuild";

    //取消加入公会
    public static final String ZB_POST_GUILD_CANCEL_JOIN = ZB_BASE + "/api/cancelJoinGuild";

    //加入公会
    public static final String ZB_POST_GUILD_JOIN = ZB_BASE + "/api/applyJoinGuild";

    //公会信息
    public static final String ZB_POST_GUILD_INFO = ZB_BASE + "/api/getGuildInfo";

    //公会成员列表
    public static final String ZB_POST_GUILD_MEMBER_LIST = ZB_BASE + "/api/getGuildMemberList";

    //我的公会信息
    public static final String ZB_POST_GUILD_MY_INFO = ZB_BASE + "/api/getMyGuildInfo";

    //会长领取任务
    public static final String ZB_POST_GUILD_DRAW = ZB_BASE + "/api/drawGuildTask";

    //领取数量统计
    public static final String ZB_POST_GUILD_CASE_STATICS = ZB_BASE + "/api/getGuildCaseStatis";

    //退出公会
    public static final String ZB_POST_GUILD_RETREAT = ZB_BASE + "/api/retreatGuild";

    //将成员踢出公会
    public static final String ZB_POST_GUILD_KICKOUT = ZB_BASE + "/api/kickoutGuild";

    //问题反馈审核处理
    public static final String ZB_POST_GUILD_FEEDBACK_AUDIT = ZB_BASE + "/api/auditGuildReportInfo";

    //问题审核列表
    public static final String ZB_POST_GUILD_FEEDBACK_LIST = ZB_BASE + "/api/getGuildFeedback";

    //公会历史任务
    public static final String ZB_POST_GUILD_DRAWED_TASK_CASES = ZB_BASE + "/api/getDrawedTaskCases";

    //公会会员任务统计
    public static final String ZB_POST_GUILD_TASK_STATICS = ZB_BASE + "/api/getGuildTaskStatis";

    //公会奖励流水
    public static final String ZB_POST_GUILD_REWARD_FLOW = ZB_BASE + "/api/getGuildRewardFlow";

    //公会会员成员信息
    public static final String ZB_POST_GUILD_MEMBER_INFO = ZB_BASE + "/api/getGuildMemberInfo";

    //入会申请审核
    public static final String ZB_POST_GUILD_MEMBER_AUDIT = ZB_BASE + "/api/auditJoinGuildApply";

    //公会排名
    public static final String ZB_POST_GUILD_RANK = ZB_BASE + "/appWebGuildRank";

    //公会红点个数
    public static final String ZB_POST_GUILD_REDPOINT_CNT = ZB_BASE + "/api/getGuildRedPointCnt";

    //公会成员排名
    public static final String ZB_POST_GUILD_MEMBER_RANK = ZB_BASE + "/appWebGuildMemberRank";

    //公会规则
    public static final String ZB_POST_GUILD_RULE = ZB_BASE + "/appWebGuildRule";

    //公会简历模板
    public static final String ZB_POST_GUILD_RESUME = ZB_BASE + "/appWebResumeGuide";


    //竞核相关
    public static final String ZB_GET_YELLOW_INFO_LIST = ZB_BASE + "/api/getYellowListByKind";
    /**
     * Unlike the list and rolling fields around it, the detail goes to an appWeb page route, not
     * an /api route.
     */
    public static final String ZB_GET_YELLOW_INFO_DETAIL = ZB_BASE + "/appWebDynamicNotice";
    public static final String ZB_GET_YELLOW_ROLLING = ZB_BASE + "/api/getYellowRolling";

        public static final String ZB_GET_BUG_REPORT_LIST = ZB_BASE + "/api/getMyTaskBugReport";


    /**
     * The package download routes hang off ZB_BASE directly, with no /api segment.
     */
    public static final String ZB_DOWNLOAD_FILE = ZB_BASE + "/downloadTestPkg";

    public static final String ZB_GET_DOWNLOAD_FILE_INFO = ZB_BASE + "/getDownloadPkgInfo";

    public static final String ZB_GET_APP_DOWNLOADURL = ZB_BASE + "/getPackageInfo";

    public static final String ZB_APP_DOWNLOADURL = ZB_BASE + "/checkCrowdTestPkgDownload";
    /**
     * Credit verification codes run 0, 1, 2 in order: none, the middle status, then success.
     */
    public static final int creditVerifyStatusNo = 0;
    public static final int creditVerifyStatus = 1;
    public static final int creditVerifyStatusSuccess = 2;

    /**
     * The codes run opposite to a true/false flag: 0 means a package exists and 1 means it does
     * not.
     */
    public static final int taskStatusPkgYes = 0;//有安装包
    public static final int taskStatusPkgNo = 1;//无安装包

    /**
     * The execution status codes start at 1, not 0, so a 0 from the server matches none of these
     * three.
     */
    public static final int TestExcuteStatusWait = 1;//待测试
    public static final int TestExcuteStatusTesting = 2;//测试中
    public static final int TestExcuteStatusFeedback = 3;//问题跟进中

    /**
     * Signup codes run from -1 to 5 across this group. Code 4 is signupCancelPC further down.
     * Codes 3, 4 and 5 all carry the same cancelled label.
     */
    public static final int unSignupFull = -1;
    public static final String unSignupFullDesc = "体验";
    public static final int unSignup = 0;
    public static final String unSignupDesc = "未报名";

    public static final int signuped = 1;
    public static final String signupedDesc = "已报名";

    public static final int signupCancelVerify = 2;
    public static final String signupCancelVerifyDesc = "取消中";

    public static final int signupCancelConfirmed = 3;
    public static final String signupCancelConfirmedDesc = "已取消";

    public static final int signupRelease = 5;
    public static final String signupReleaseDesc = "已取消";

    /**
     * 任务过期状态
     **/
    public static final int taskUnexpired = 0;
    /**
     * Expiry flag with values 0 and 1. It is separate from taskStautsExpired (2) below, and the
     * two numbers cannot be used in place of each other.
     */
    public static final int taskExpired = 1;


    /* 用例状态 */
    public static final int caseExecuteStatusNo = 0;
    public static final int caseExecuteStatusYes = 1;
    /**
     * These pass and fail labels have no numeric code beside them. They pair with whatever pass
     * flag a caller checks.
     */
    public static final String taskPassStatusPassedDesc = "通过";
    public static final String taskPassStatusFailedDesc = "不通过";

    /* 报名取消状态*/
    public static final int signupCancelPC = 4;
    public static final String signupCancelPCDesc = "已取消";


    //应用包名
    public static final String ZB_PACKAGE_NAME = "com.tencent.zb";

    public static final String ZB_APP_NAME = "zb.apk";

    public static final int ZB_INTERNAL_EXTERNAL = 2;

    /**
     * Resolves at class initialization to the external storage root, then ZB_PACKAGE_NAME, then
     * "log", joined with the platform separator. It calls Environment, so it is not a compile-time
     * constant.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ZB_PACKAGE_NAME + File.separator + "log";

    //服务端下载路径
    public static final String ZB_APP_DOWNLOADDIR = "download";

    /**
     * The shared public Downloads directory, read once from Environment when the class
     * initializes.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();


    /**
     * Uses LOG_DIR, a runtime value, so it has to be declared after LOG_DIR; the result is the
     * crowdtask.log file inside that folder.
     */
    public static final String LOG_PATH = LOG_DIR + File.separator + "crowdtask.log";

    public static final String ZB_SHARED_NAME = "zb";

    /**
     * A far-future time in "year-month-day hour:minute:second" text form. It can stand as an end
     * time that is never reached.
     */
    public static final String longTermTime = "2060-12-31 23:59:59";


    /**
     * An absolute system path to the platform's ANR trace file. It does not depend on the external
     * storage root that LOG_DIR uses.
     */
    public static final String tracelogpath = "/data/anr/traces.txt";


    public static final int ZB_TASK_EXPIRE = 6;


    /* 附件上传的最大值(byte) 10 * 1024 * 1024 */
    public static final int attachmentMaxSize = 10 * 1024 * 1024;

    /**
     * Task kind codes: 0 (instrumented), 1 (noInstrumentTask below) and 2 are the ordinary kinds,
     * while the guide and check-in kinds use 100 and 101.
     */
    public static final int checkinTask = 101;
    public static final int guideTask = 100;
    public static final int instrumentTask = 0;
    public static final int qsTask = 2;

    /*手机环境*/
    public static final int noInstrumentTask = 1;

    /**
     * TaskExecuteTypeAll (-1) is a filter value meaning every type. It is not part of the
     * TaskExecuteTypes array below.
     */
    public static final int TaskExecuteTypeAll      = -1;
    public static final int TaskExecuteTypeTest     = 0;
    public static final int TaskExecuteTypeCollect  = 1;
    public static final int TaskExecuteTypeMark     = 2;
    public static final int TaskExecuteTypeSurvey   = 3;

    /**
     * Each type code equals its index in this array. So TaskExecuteTypesName[code] gives the
     * label: for example, TaskExecuteTypeMark (2) maps to index 2, "标注".
     */
    public static final int[] TaskExecuteTypes = new int[]{TaskExecuteTypeTest, TaskExecuteTypeCollect
            , TaskExecuteTypeMark, TaskExecuteTypeSurvey};

    /**
     * This array must stay in the same order as TaskExecuteTypes. Inserting a type in only one of
     * them shifts every label after it.
     */
    public static final String[] TaskExecuteTypesName = new String[]{"测试", "采集", "标注", "调查问卷"};

    /**
     * These two are non-final and 0 at startup, so any comparison made before they are set sees
     * both versions as 0.
     */
    public static int localVerionCode = 0;
    public static int serverVersionCode = 0;

    //终端类型
    public static final int platform = 0;

    public static final int taskStautsExpired = 2;


    /* COS相关 */

    public static String CosAppID = "YOUR_COS_APP_ID";
    /**
     * The COS region and bucket are mutable statics. Whatever values they hold when an upload
     * client is built are the ones it uses.
     */
    public static String CosRegion = "ap-guangzhou";
    public static String CosBucket = "YOUR_COS_BUCKET";

    /* COS上传的文件夹 */
    public static String CosFileTypeReportImg = "reportImg";
    /**
     * Together with CosFileTypeReportImg these name four upload folders: report images,
     * attachments, logs and guild files.
     */
    public static String CosFileTypeReportAttachment = "attachment";
    public static String CosFileTypeReportLog = "log";
    public static String CosFileTypeguildGuild = "guild";


    /**
     * Collected media kinds use a separate 300-303 range, so they cannot collide with the small
     * task and status codes above.
     */
    public static final int collectImage = 300;
    public static final int collectVideo = 301;
    public static final int collectAudio = 302;
    public static final int collectText = 303;


    /* 积分奖励 */
    public static final String messageTypeDescIntegral = "积分（经验值）奖惩";
    /* 问题反馈回复 */
    public static final String messageTypeDescReply = "反馈回复";


    public static final int collectResultUnproccessed = 0;
    public static final int collectResultInvalid = 0;
    public static final String collectResultInvalidDesc = "不合格";
    /**
     * Collection review codes: 1 and 0 are the outcomes with labels, and 2 marks an item that has
     * been rewarded. collectResultValidChecking is a label only, with no numeric code here.
     */
    public static final int collectResultValid = 1;
    public static final String collectResultValidDesc = "合格";
    public static final int collectResultRewarded = 2;
    public static final int collectResultComputed = 1;
    public static final String collectResultValidChecking = "审核中";

    /**
     * The yes/no requirement flags in this group follow one pattern: 1 means yes, 0 means no.
     */
    public static final int needCheckRealNameIdCardYes = 1;
    public static final int needCheckRealNameIdCardNo = 0;

    public static final int needExecuteIntegralYes = 1;
    public static final int needExecuteIntegralNo = 0;

    /* 用例 */
    public static final int testCase = 1;
    /**
     * Case kinds: 1 is a test case and 2 a study case.
     */
    public static final int studyCase = 2;
    public static final int caseExecuteFinished = 2;


    /* 日志上传文件夹分隔符标识 */
    public static final String logDirSplit = ";";

    /**
     * Together with caseExecuteFinished (2) above, these form the execution progression: 0 not
     * run, 1 running, 2 finished.
     */
    public static final int caseExecuteStatusUnExecute = 0;
    public static final int caseExecuteStatusExecuting = 1;

    public static final int feedbackIsclearNo = 0;
    public static final int feedbackIsclearYes = 1;

    /**
     * Feedback follow-up codes are listed in reverse: 1 processing, 2 confirmed, 3 refused. Each
     * is paired with its label.
     */
    public static final int feedbackRefused = 3;
    public static final String feedbackRefusedDesc = "已拒绝";

    public static final int feedbackConfirmed = 2;
    public static final String feedbackConfirmedDesc="已确认";

    public static final int feedbackProcessing = 1;
    public static final String feedbackProcessingDesc="跟进中";


    /**
     * Guild identity codes are 0 (none), 1 (president) and 2 (member). Each has a Desc noun and an
     * Action verb used to build the "created" and "joined" wording.
     */
    public static final int guildIdentityPresident = 1;
    public static final int guildIdentityMember = 2;
    public static final int guildIdentityEmpty = 0;

    public static final String guildIdentityPresidentDesc = "会长";
    public static final String guildIdentityPresidentAction = "创建";
    public static final String guildIdentityMemberDesc = "会员";
    public static final String guildIdentityMemberAction = "加入";
    public static final String guildIdentityEmptyDesc = "未加入公会";
    public static final String guildIdentityEmptyAction = "";


    /**
     * Feedback processing states run from 0 to 9, each with a display label. States 7 to 9 trace
     * an appeal: it starts as appealing, then ends as succeeded or failed.
     */
    public static final int feedbackisProcessedUnProcess = 0;
    public static final String feedbackisProcessedUnProcessDesc = "未处理";

    public static final int feedbackisProcessedTransTapd = 1;
    public static final String feedbackisProcessedTransTapdDesc = "已转单";

    public static final int feedbackisProcessedRefused = 2;
    public static final String feedbackisProcessedRefusedDesc = "已拒绝";

    public static final int feedbackisProcessedProcessTimeOut = 3;
    public static final String feedbackisProcessedProcessTimeOutDesc = "超时未处理";

    public static final int feedbackisProcessedCannotExeComfirmed = 4;
    public static final String feedbackisProcessedCannotExeComfirmedDesc = "确认无法执行";

    public static final int feedbackisProcessedSignupCancleComfirmed = 5;
    public static final String feedbackisProcessedSignupCancleComfirmedDesc = "同意取消报名";

    public static final int feedbackisProcessedQuestionComfirmed = 6;
    public static final String feedbackisProcessedQuestionComfirmedDesc = "确认问题";

    public static final int feedbackisProcessedAppealing = 7;
    public static final String feedbackisProcessedAppealingDesc = "申诉中";

    public static final int feedbackisProcessedAppealSuccessed = 8;
    public static final String feedbackisProcessedAppealSuccessedDesc = "申诉成功";

    public static final int feedbackisProcessedAppealFailed = 9;
    public static final String feedbackisProcessedAppealFailedDesc = "申诉失败";

    /**
     * Flag for whether a feedback item is a question: 1 yes, 0 no.
     */
    public static final int isQuesFeedbackYes = 1;
    public static final int isQuesFeedbackNo = 0;


    /* 反馈结果 */
    public static final int feedbackResultNoProblem = 0;
    public static final String feedbackResultDescNoProblem = "未发现问题";

    /**
     * Feedback result codes 0 to 3: no problem found, problem found, could not execute, and cancel
     * signup, each with its label.
     */
    public static final int feedbackResultHasProblem = 1;
    public static final String feedbackResultDescHasProblem = "发现问题";

    public static final int feedbackResultCanNotExecute = 2;
    public static final String feedbackResultDescCanNotExecute = "无法执行";

    public static final int feedbackResultCancleSignup = 3;
    public static final String feedbackResultDescCancleSignup = "取消报名";


    /* 审核结果 */
    public static final int reportChecking = 10;
    public static final String reportCheckingDesc = "审核中";

    /**
     * Review result codes step by ten: 10 under review, 20 rejected, 30 passed.
     */
    public static final int reportFail = 20;
    public static final String reportFailDesc = "不通过";

    public static final int reportSuc = 30;
    public static final String reportSucDesc = "已通过";


    /* 测试过程触发动态类型 */
    public static final int dynamicKindNotice = 1;

    /**
     * Dynamic kinds run from 1 to 4: notice, excellent, valid, and other rewards or penalties.
     */
    public static final int dynamicKindExcellent = 2;

    public static final int dynamicKindValid = 3;

    public static final int dynamicKindOtherRewardPunishment = 4;


    /* 礼品 */
    public static final int giftKindMaterial = 1;
    /**
     * Gift kinds run from 1 to 4. Material gifts take code 1, above this line.
     */
    public static final int giftKindQB = 2;
    public static final int giftKindJd = 3;
    public static final int giftKindHongbao = 4;

    /* 礼品状态 */
    public static final int giftStatusNo = 0;
    /**
     * Gift delivery codes 0 to 2 (not sent, sent, rejected) match the three labels that follow.
     */
    public static final int giftStatusYes = 1;
    public static final int giftStatusReject = 2;

    public static final String giftStatusDescNo = "未发放";
    public static final String giftStatusDescYes = "已发放";
    public static final String giftStatusDescReject = "发放驳回";

    /* cos临时密钥过期时间(second) */
    public static final int expired_interval = 60 * 60 * 24;

    public static final int ongoing_yes = 1;
    public static final int ongoing_no = 0;
    public static final int maxPerPage = 1000;

    /* 消息 */
    public static final int messageTypeReply = 1;
    /**
     * With messageTypeReply (1), these make three message kinds. The reply and integral kinds have
     * display text in messageTypeDescReply and messageTypeDescIntegral above.
     */
    public static final int messageTypeIntegral = 2;
    public static final int messageTypeGuildFeedback = 3;

    /**
     * The task list filter codes are 0 for all, 1 for not passed and 2 for passed. The two page
     * codes below select the home or square screen.
     */
    public static final int taskShowTypeAll = 0;
    public static final int taskShowTypeNoPass = 1;
    public static final int taskShowTypePass = 2;

    public static final int taskShowPageHome = 0;
    public static final int taskShowPageSquare = 1;

    /**
     * 60000 ms is 60 seconds. The field is non-final, so the value can be changed at runtime.
     */
    public static long millisecondsBeforeStart = 60000L;

    /* log里debug 级别 替换tag前后 */
    public static String logCrowdTag = "ravendiff";
    public static String logCrowdTagReplace = "revendiff";

    /**
     * Guild reward flow types. Only 101 (bug reward) and 103 (punishment) are named here.
     */
    public static final int guildRewardTypeBugReward = 101;
    public static final int guildRewardTypePunishment = 103;

    /* 公会状态 */
    public static final int guildStatusReceived = 1;
    /**
     * Whether a guild task has been received: 1 received, 0 not received.
     */
    public static final int guildStatusUnreceive = 0;



    /**
     * -1 is a filter meaning every guild status. Creation statuses run from 0 to 4: pending,
     * passed, rejected, frozen, cancelled.
     */
    public static final int guildStatusAll = -1;
    public static final int guildStatusCreateAudit = 0;
    public static final String guildStatusCreateAuditDesc = "待审核";

    public static final int guildStatusCreatePass = 1;
    public static final String guildStatusCreatePassDesc = "审核通过";

    public static final int guildStatusCreateReject = 2;
    public static final String guildStatusCreateRejectDesc = "驳回";

    public static final int guildStatusCreateFrozen = 3;
    public static final String guildStatusCreateFrozenDesc = "冻结";

    public static final int guildStatusCreateCanceled = 4;
    public static final String guildStatusCreateCanceledDesc = "取消";

    /**
     * Join-request statuses reuse 0 to 2 with the same labels as creation, then add 3 retreat, 4
     * kick-out and 5 cancel. A bare 3 therefore means "frozen" for a guild but "retreat" for a
     * membership, and the reading depends on which record it came from.
     */
    public static final int guildStatusMemberJoinAudit = 0;
    public static final String guildStatusMemberJoinAuditDesc = "待审核";

    public static final int guildStatusMemberJoinPass = 1;
    public static final String guildStatusMemberJoinPassDesc = "审核通过";

    public static final int guildStatusMemberJoinReject = 2;
    public static final String guildStatusMemberJoinRejectDesc = "驳回";

    public static final int guildStatusMemberJoinRetreat = 3;
    public static final String guildStatusMemberJoinRetreatDesc = "退出";

    public static final int guildStatusMemberJoinKickout = 4;
    public static final String guildStatusMemberJoinKickoutDesc = "踢出";

    public static final int guildStatusMemberJoinCanceled = 5;
    public static final String guildStatusMemberJoinCanceledDesc = "取消";

    /* 公会处理状态 */
    public static final int guildStatusFeedbackHandled = 1;
    /**
     * Guild feedback handling uses 1 for handled and 0 for unhandled. The result codes below use 0
     * unhandled, 1 valid, 2 invalid.
     */
    public static final int guildStatusFeedbackUnhandled = 0;

    public static final int guildFeedbackResultUnHanled = 0;
    public static final int guildFeedbackResultValid = 1;
    public static final int guildFeedbackResultInvalid = 2;

    /**
     * 0 means the feedback needs no processing, 1 means it does. The two mode codes below choose
     * handling (1) or showing only (2).
     */
    public static final int guildFeedbackNeedProcessNo = 0;
    public static final int guildFeedbackNeedProcessYes = 1;

    public static final int guildFeedbackHandle = 1;
    public static final int guildFeedbackShow = 2;

    /* 周任务 */
    public static final int guildStaitcTypeWeek = 1;
    /* 月任务 */
    public static final int guildStaticTypeMonth = 0;

    /* 加入公会的状态 */
    public static final int isGuildMemberNo = 0;
    /**
     * Guild membership and creation eligibility flags: 1 means yes, 0 means no.
     */
    public static final int isGuildMemberYes = 1;

    /* 创建公会的条件是否达成 */
    public static final int guildCreateEnableNo = 0;
    public static final int guildCreateEnableYes = 1;


    //1，创建公会，2，加入公会
    public static final int guildMemberTypeCreate = 1;
    /**
     * Member type codes match the existing comment above: 1 create, 2 join. The labels that follow
     * are declared join first, then create.
     */
    public static final int guildMemberTypeJoin = 2;

    public static final String guildMemberTypeDescJoin = "加入公会";
    public static final String guildMemberTypeDescCreate = "创建公会";

    /**
     * Task query scope: 0 is the common list and 1 the guild list.
     */
    public static final int queryTaskTypeCommon = 0;
    public static final int queryTaskTypeGuild = 1;


    /**
     * Package download modes run from 0 to 3: no download needed, by product, by version, or by
     * MD5.
     */
    public static final int pkgDownloadNoNeed = 0;
    public static final int pkgDownloadProduct = 1;
    public static final int pkgDownloadVersion = 2;
    public static final int pkgDownloadMd5 = 3;

}
