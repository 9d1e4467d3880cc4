/*
 * Holds the string tags that label events on the app's event bus; LaiJieAccountActivity posts with
 * GETUI_ALIAS_SET and CODE_LOGIN, and a receiver must use the identical string to match.
 */
package com.belnenia.laijie.rxbus;

public class RxCode {
    /**
     * The download tags use dotted text names rather than numeric strings; they are matched as
     * plain strings like the rest.
     */
    public static final String DOWNLOAD_ON_TASK_COMPLETE_SIZE = "Download.onTaskCompleteSize";
    public static final String DOWNLOAD_ON_TASK_RUNNING_SIZE = "Download.onTaskRunningSize";
    public static final String DOWNLOAD_ON_TASK_UN_COMPLETE_SIZE = "Download.onTaskUnCompleteSize";
    public static final String DOWNLOAD_ON_TASK_RUNNING_SIZE_BOOL = "Download.onTaskRunningSizeBool";
    /**
     * CHANGE_PWD_SUCCESS, COMMENT_SEND_SUCCESS and the login tags use their own names as values
     * rather than numbers.
     */
    public static final String CHANGE_PWD_SUCCESS = "CHANGE_PWD_SUCCESS"; //修改密码成功标记
    public static final String LOGIN_WITH_PWD="LoginWithPwd";
    public static final String LOGIN_WITH_CODE="LoginWithCode";

    /**
     * Compared as a string, so "0X1008" is a separate tag from PUBLISH_DYNAMIC's "1008" even
     * though the digits overlap.
     */
    public static final String LOAN_TAG = "0X1008";

    public static final String COMMENT_SEND_SUCCESS = "COMMENT_SEND_SUCCESS"; //评论发表成功

    /**
     * Numeric tags are strings, not ints; every value in this class is distinct, and a new
     * constant must not reuse one or two unrelated events would reach the same receivers.
     */
    public static final String CODE_SHARE = "1000";
    public static final String CODE_MSG_TAB = "1001";
    public static final String CODE_MSG_NUM = "1002";
    public static final String CODE_LOGIN = "1003";
    public static final String CODE_LOGIN_OUT = "1004";
    public static final String GETUI_ALIAS_SET = "1005";
    public static final String GETUI_ALIAS_CLEAN = "1006";
    public static final String USER_UPDATE_INFO = "1007";

    /** 发布主题讨论动态 */
    public static final String PUBLISH_TOPIC = "1009";
    /** 加入主题讨论 */
    public static final String PUBLISH_JOIN_TOPIC = "1010";
    /** 发布打分动态 */
    public static final String PUBLISH_GRADE = "1011";
    /** 发布动态 */
    public static final String PUBLISH_DYNAMIC = "1008";
    /** 发布动态成功 */
    public static final String PUBLISH_DYNAMIC_SUCCESS = "1012";
    /** 发布动态失败 */
    public static final String PUBLISH_DYNAMIC_FAILED = "1013";

    /** 发布主题讨论动态成功 */
    public static final String PUBLISH_TOPIC_SUCCESS = "1017";
    /** 发布主题讨论动态失败 */
    public static final String PUBLISH_TOPIC_FAILED = "1018";

    /** 发布打分动态成功 */
    public static final String PUBLISH_GRADE_SUCCESS = "1019";
    /** 发布打分动态失败 */
    public static final String PUBLISH_GRADE_FAILED = "1020";
    /** 发布打分动态删除 */
    public static final String PUBLISH_GRADE_DELETE = "1021";

    /** 发表状态 */
    public static final String CODE_PUBLISH_STATE = "1022";
    /** 加入主题讨论状态 */
    public static final String CODE_PUBLISH_JOIN_TOPIC_STATE = "1023";
    /** tag清理 */
    public static final String TAG_CLEAN = "1024";
    /** 关注用户 */
    public static final String TAG_FOLLOW_USER = "1025";
    /** 发表状态 */
    public static final String PUBLISH_DYNAMIC_ARTICLE_STATE = "1026";
    /** 发布文章动态 */
    public static final String PUBLISH_DYNAMIC_ARTICLE = "1027";
}
