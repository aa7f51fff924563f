/*
 * Holds fixed Chinese strings and character tables: error message fragments, resource protection
 * level names, characters for writing amounts in capitals, conversion-rule and field-conversion
 * message pieces, date range variables, time unit words, and yes/no words. Where both simplified
 * and traditional forms are needed, each form is a separate constant, so a comparison must check
 * both.
 */
package kd.ai.gai.flow.untrans;

/**
 * 业务上不用翻译的文字，便于程序对文本做值比较
 */

public final class IscAppUntrans {

    /**
     * A query string whose channel_level value is a path of levels separated by "|".
     */
    public static final String ARTICLE_TIPS = "?channel_level=示例云平台|示例云平台|集成服务云|集成管理|社区帖子|社区帖子列表";

    public static final String REMOTE_UNDEPLOY_TIPS = "命令（remote_undeploy）未实现";

    public static final String IERP_INVOKE_ERROR_FOR_AUTH = "error_desc=未经授权的访问。";
    public static final String IERP_INVOKE_ERROR_FOR_LOGIN = "用户名或密码错误";
    public static final String DEPLOY_ERROR_FOR_LOGIN = "密码错误";
    public static final String SOLUTION_FOR_FREE = "免费";

    public static final String MSERVICE_IMPORT_TIPS = "组合值与其他表单重复，请至少修改一项";

    /**
     * This and the next constant are the same message in simplified and traditional script.
     */
    public static final String SESSION_LOST_ZH_CN = "会话信息已丢失";
    public static final String SESSION_LOST_ZH_TW = "會話信息已丟失";

    public static final String DEAD_LOCK_ZH_CN = "死锁";

    public static final String DC_TASK_ERROR_TIPS = "分批失败：未知原因";

    public static final String ENTRY_FLAG = "单据";
	public static final String LOADDATA_ERROR_TIPS = "可能已经被删除";
	public static final String HELP_ITEM_STR = "基本用法";

    // 资源保护级别
    public static final String RES_PRO_LEVEL_READ_ONLY = "只读";
    public static final String RES_PRO_LEVEL_READ_DEFAULT = "默认";
    public static final String RES_PRO_LEVEL_READ_UNPROTECTED = "无保护";

    // 金额大写用字
    public static final String[] rank = {"仟", "佰", "拾", ""};
    /**
     * The index equals the digit value, e.g. digital[5] is '伍' and digital[0] is '零'.
     */
    public static final char[] digital = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    /**
     * Index 0 is the tenths place of the currency unit and index 1 the hundredths place.
     */
    public static final String[] rank2 = {"角", "分"};
    
    public static final String TO_CAPITAL_NEGATIVE = "(负)";
    public static final String TO_CAPITAL_TOO_LARGE = "{太大}";

    // 转换规则提示标识
    public static final String IS_SHOW_VCRULE_FLAG = "转换规则（";
    /**
     * This constant and the next enclose a target field name: A, then the field, then B.
     */
    public static final String VCRULE_EX_FLAG_A = "到目标单字段\"";
    public static final String VCRULE_EX_FLAG_B = "\"转换失败";
    public static final String VCRULE_QUERYDATA_ERROR_TIPS = "数据查询失败";

    // 转换规则异常提示片段
    public static final String VCRULE_EXCP_FLAG_A = "）执行失败，请使用“";
    public static final String VCRULE_EXCP_FLAG_B = "）对源系统字段值（";
    public static final String VCRULE_EXCP_FLAG_C = "）的默认值执行失败，请检查默认值设置";

    // 字段转换提示片段
    public static final String GET_SRC_F_BEGIN = "源字段\"";
    public static final String GET_SRC_F_END = "\"的值为\"";
    public static final String GET_SRC_V_END = "\"，到目标单字段\"";
    public static final String GET_TAR_F_END = "\"转换失败。";
    // 转换结果为“空”，不能作为目标系统字段
    public static final String SET_TAR_V_FLAG = "进行转换的结果为“空”，不能作为目标系统字段";
    public static final String SET_ERROR_MSG_FLAG = "// 原因：";

    // 日期范围变量
    public static final String RANGE_TODAY = "$今天";
    public static final String RANGE_YESTERDAY = "$昨天";
    public static final String RANGE_TOMORROW = "$明天";
    public static final String RANGE_THIS_WEEK_ZH_CN = "$本周";
    public static final String RANGE_THIS_WEEK_ZH_TW = "$本週";
    public static final String RANGE_LAST_WEEK_ZH_CN = "$上周";
    public static final String RANGE_LAST_WEEK_ZH_TW = "$上週";
    public static final String RANGE_NEXT_WEEK_ZH_CN = "$下周";
    public static final String RANGE_NEXT_WEEK_ZH_TW = "$下週";

    public static final String RANGE_THIS_MONTH = "$本月";
    public static final String RANGE_LAST_MONTH = "$上月";
    public static final String RANGE_NEXT_MONTH = "$下月";
    public static final String RANGE_THIS_YEAR = "$今年";
    public static final String RANGE_LAST_YEAR = "$去年";
    public static final String RANGE_NEXT_YEAR = "$明年";
    public static final String RANGE_THIS_QUARTER = "$本季度";
    public static final String RANGE_LAST_QUARTER = "$上季度";
    public static final String RANGE_NEXT_QUARTER = "$下季度";

    public static final String NOW_SYS_VARIABLE = "现在";
    public static final String TODAY_SYS_VARIABLE = "今天";

    /**
     * Several units have a long and a short form, such as 小时 and 时, and each form is a separate
     * constant.
     */
    public static final String DATETOOL_YEARS = "年";
    public static final String DATETOOL_MONTHS = "月";
    public static final String DATETOOL_QUARTERS = "季度";
    public static final String DATETOOL_HALFYEARS = "半年";
    public static final String DATETOOL_DAYS = "天";
    public static final String DATETOOL_DAYS_2 = "日";
    public static final String DATETOOL_WEEKS = "星期";
    public static final String DATETOOL_WEEKS_ZH_CN = "周";
    public static final String DATETOOL_WEEKS_ZH_TW = "週";

    public static final String DATETOOL_HOURS = "小时";
    public static final String DATETOOL_HOURS_2 = "时";
    public static final String DATETOOL_MINUTES = "分钟";
    public static final String DATETOOL_MINUTES_2 = "分";
    public static final String DATETOOL_SECONDS = "秒钟";
    public static final String DATETOOL_SECONDS_2 = "秒";
    public static final String DATETOOL_MILLISECONDS = "毫秒";

    /**
     * FALSE_FLAG_A contains TRUE_FLAG_A as a substring, so a contains-based check that tested the
     * true words first would treat "不同意" as agreement.
     */
    public static final String FALSE_FLAG_A = "不同意";
    public static final String FALSE_FLAG_B = "拒绝";
    public static final String FALSE_FLAG_C = "驳回";
    public static final String FALSE_FLAG_D = "否";
    public static final String TRUE_FLAG_A = "同意";
    public static final String TRUE_FLAG_B = "通过";
    public static final String TRUE_FLAG_C = "是";
    
    public static final String D_TIMEOUT = "超时";
}
