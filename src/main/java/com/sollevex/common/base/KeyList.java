/*
 * Holds the string constants that the rest of the program uses as keys for stored settings, plus
 * three intent action strings for pay results. The class has only static fields and no methods, so
 * nothing here runs or keeps state beyond these values. The string value, not the field name, is
 * what identifies a stored entry, so a field can be renamed freely but changing its value leaves
 * anything saved under the old string unreachable. Unlike the rest, the three WEI_XIN_PAY strings
 * are static but not final, so an assignment anywhere would change them for every reader.
 */
package com.sollevex.common.base;

/****************
 * 保存各种存储用的key
 */
public class KeyList {
	/**
	 * 用户免费使用时间
	 */
	public static final String PKEY_INT_TIME_FOR_FREE = "PKEY_INT_TIME_FOR_FREE";

    /**
     * Unlike most neighbours, this name carries no type tag such as INT, BOOL or STRING, so the
     * type of the stored value is fixed only by the code that reads and writes it.
     */
    public static final String PKEY_IS_CAN_AUTO_ANSWER = "PKEY_IS_CAN_AUTO_ANSWER";

	/**
	 * 老版本数据库的版本
	 */
	public static final String PKEY_INT_OLD_DATABASE_VERSION = "PKEY_INT_OLD_DATABASE_VERSION";
	/**
	 * This string differs from PKEY_VOICE_SHAKE_IS_OPEN further down, so the two shake flags are
	 * separate entries and writing one never changes the other.
	 */
	public static final String PKEY_BOOL_OPEN_VOICE360_BY_SHAKE = "PKEY_BOOL_OPEN_VOICE360_BY_SHAKE";
	/**
	 * 录音方式的key
	 */
	public static final String PKEY_INT_RECORD_TYPE = "PKEY_INT_RECORD_TYPE";
	
	/**通话记录条数key */
	public static final String PKEY_INT_LEAVE_RECORDS_COUNT = "TalkRecordCount";
	/**录音格式*/
	public static final String PKEY_VOICE_AUDIO_FORMAT = "PKEY_VOICE_AUDIO_FORMAT";
	/**
	 * 音频文件格式
	 */
	public static final String PKEY_INT_AUDIO_FORMAT = "PKEY_INT_AUDIO_FORMAT";
	/**
	 * 手机录音音频源
	 */
	public static final String PKEY_INT_RECORD_AUDIO_SOUCE = "PKEY_INT_RECORD_AUDIO_SOUCE";

	/******应用推送设置***/
	public static final String PKEY_STRING_SETTING_APP_PUSH = "PKEY_STRING_SETTING_APP_PUSH";
	/**录音模式**/
public static final String PKEY_VOICE_RECORD_MODE = "PKEY_VOICE_RECORD_MODE";
	/**录音暂停模式，自动，手动**/
	public static final String PKEY_VOICE_ALARM_RUN = "PKEY_VOICE_ALARM_RUN";
	/**自动录音提示音**/
	public static final String PKEY_VOICE_AUTO_SENDER_NOTICE = "PKEY_VOICE_AUTO_SENDER_NOTICE";

	/**
	 * 输入耳机按键后设置项目的key
	 */
	public static final String PKEY_VOICE_KEY_SET = "PKEY_VOICE_KEY_SET";
	/** 移动提醒 */
	public static final String VOICE360_BOOLEAN_MOVE_REMINDER = "VOICE360_BOOLEAN_MOVE_REMINDER";
	/** 升级是否正在下载 */
	public static final String VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING = "VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING";
	/** 是否是联网下的录音提示 */
	public static final String PKEY_BOOL_VOICE_TALK_OTHER_NUMBER = "PKEY_BOOL_VOICE_TALK_OTHER_NUMBER";
	/** 打开时使用的密码 */
	public static final String PKEY_STR_PASSWORDS_FOR_OPEN = "PKEY_STR_PASSWORDS_FOR_OPEN";
	/** 密码开关 */
	public static final String PKEY_BOOL_OPEN_PASSWORDS = "PKEY_BOOL_OPEN_PASSWORDS";
	/**
	 * 最新版本信息key
	 */
	public static final String PKEY_NEWEST_VERSION = "PKEY_NEWEST_VERSION";
	/** 录音视图控件状态，最小化与否，暂停与否 */
	public static final String PKEY_RECORD_VIEW_STATUS = "PKEY_RECORD_VIEW_STATUS";
	/** 录音视图控件的位置 */
	public static final String PKEY_RECORD_VIEW_WMPARAMS_X = "PKEY_RECORD_VIEW_WMPARAMS_X";
	/**
	 * This is the partner of the X key above, and each coordinate is its own entry, so a position
	 * change has to write both or a later read pairs a new X with an old Y.
	 */
	public static final String PKEY_RECORD_VIEW_WMPARAMS_Y = "PKEY_RECORD_VIEW_WMPARAMS_Y";
	/**
	 * 录音视图大尺寸时的位置
	 */
	public static final String PKEY_INT_LARGE_PARAMS_X = "PKEY_INT_LARGE_PARAMS_X";
	/**
	 * The large-size Y pairs with PKEY_INT_LARGE_PARAMS_X and is kept apart from the
	 * PKEY_RECORD_VIEW_WMPARAMS pair, because each of the three position pairs has distinct
	 * strings.
	 */
	public static final String PKEY_INT_LARGE_PARAMS_Y = "PKEY_INT_LARGE_PARAMS_Y";
	/**
	 * 录音视图小尺寸时的位置
	 */
	public static final String PKEY_INT_SMALL_PARAMS_X = "PKEY_INT_SMALL_PARAMS_X";
	/**
	 * The small-size pair is the third independent position pair, so switching the view between
	 * sizes can restore each size's own last coordinates rather than sharing one.
	 */
	public static final String PKEY_INT_SMALL_PARAMS_Y = "PKEY_INT_SMALL_PARAMS_Y";

	/**
	 * 多选通话记录存储key
	 */
	public static final String PKEY_RECORD_MUTI_SELECT_LIST = "PKEY_RECORD_MUTI_SELECT_LIST";
	/**
	 * 下载内容的长度
	 */
	public static final String PKEY_DOWNLOAD_CONTENT_LENGTH = "PKEY_DOWNLOAD_CONTENT_LENGTH";
	/**
	 * 下载状态控制，正在下载或者下载完成
	 */
	public static final String PKEY_DOWNLOAD_STATE = "PKEY_DOWNLOAD_STATE";
	/**
	 * 下载来源
	 */
	public static final String PKEY_DOWNLOAD_WHERE = "PKEY_DOWNLOAD_WHERE";
	/**
	 * 听筒模式
	 */
	public static final String PKEY_INT_EARPICEC_MODE = "PKEY_INT_EARPICEC_MODE";
	/**
	 * 拒接时的挂断方式
	 */
	public static final String PKEY_STRING_REFUSER_HANG_UP_WAY = "PKEY_STRING_REFUSER_HANG_UP_WAY";
	/**
	 * 拒接的来电方式
	 */
	public static final String PKEY_STRING_REFUSER_INCOMING_WAY = "PKEY_STRING_REFUSER_INCOMING_WAY";
	/**
	 * 拒接后回复短信开关
	 */
	public static final String PKEY_STRING_REFUSER_REPLY_SMS_OPEN = "PKEY_STRING_REFUSER_REPLY_SMS_OPEN";
	/**
	 * 设置回复短信
	 */
	public static final String PKEY_STRING_REFUSER_REPLY_SMS = "PKEY_STRING_REFUSER_REPLY_SMS";
	/**
	 * 拒接黑名单
	 */
	public static final String PKEY_STRING_REFUSER_BLACK_LIST = "PKEY_STRING_REFUSER_BLACK_LIST";
	/**
	 * 开始时间
	 */
	public static final String PKEY_INTEGER_REFUSER_START_TIME = "PKEY_INTEGER_REFUSER_START_TIME";
	/**
	 * 结束时间
	 */
	public static final String PKEY_INTEGER_REFUSER_END_TIME = "PKEY_INTEGER_REFUSER_END_TIME";
    /**
     * 微信支付取消的intent
     */
    public static String WEI_XIN_PAY_CANCEL = "com.yitai.phonerecord.WEI_XIN_PAY_CANCEL";
    /**
     * 微信支付失败的intent
     */
    public static String WEI_XIN_PAY_FAILED = "com.yitai.phonerecord.WEI_XIN_PAY_FAILED";
    /**
     * 微信支付成功的intent
     */
    public static String WEI_XIN_PAY_SUCCESS = "com.yitai.phonerecord.WEI_XIN_PAY_SUCCESS";
	/**
	 * 设置拒接时间
	 */
	public static final String PKEY_STRING_REFUSER_SET_TIME = "PKEY_STRING_REFUSER_SET_TIME";
	/**
	 * 时间段设置
	 */
	public static final String PKEY_CALLMSG_SET_TIME_FIELD = "PKEY_CALLMSG_SET_TIME_FIELD";
	/**
	 * Like most keys here, each PKEY_CALLMSG_ entry is stored under a string identical to its
	 * field name, so a key found in stored data maps straight back to its constant.
	 */
	public static final String PKEY_CALLMSG_OPEN_FUNC = "PKEY_CALLMSG_OPEN_FUNC";
	/**
	 * The value "PKEY_CALLMSG_SET_DROP_MSG" is distinct from the other CALLMSG strings, so it
	 * reads and writes its own entry.
	 */
	public static final String PKEY_CALLMSG_SET_DROP_MSG = "PKEY_CALLMSG_SET_DROP_MSG";
	public static final String PKEY_CALLMSG_CLOSE_VOL = "PKEY_CALLMSG_CLOSE_VOL";
	/**
	 * PKEY_CALLMSG_REMAIN_ON and PKEY_CALLMSG_REMAIN_REP_MSG below share a prefix but not a full
	 * string, so they are two unrelated entries.
	 */
	public static final String PKEY_CALLMSG_REMAIN_ON = "PKEY_CALLMSG_REMAIN_ON";
	public static final String PKEY_CALLMSG_SET_HANGUP = "PKEY_CALLMSG_SET_HANGUP";
	/**
	 * PKEY_CALLMSG_SET_REP_MSG and PKEY_CALLMSG_REP_SMS below are different strings, so code must
	 * pick the right one; mixing them reads an entry that was never written.
	 */
	public static final String PKEY_CALLMSG_SET_REP_MSG = "PKEY_CALLMSG_SET_REP_MSG";
	/**
	 * 电话短信回复
	 */
	public static final String PKEY_CALLMSG_SET_SEND_SMS = "PKEY_CALLMSG_SET_SEND_SMS";
	/**
	 * This one stands apart from PKEY_CALLMSG_SET_SEND_SMS above, since the two strings differ and
	 * each holds its own value.
	 */
	public static final String PKEY_CALLMSG_REP_SMS = "PKEY_CALLMSG_REP_SMS";
	/**
	 * 电话回复短信
	 */
	public static final String PKEY_CALLMSG_REMAIN_REP_MSG = "PKEY_CALLMSG_REMAIN_REP_MSG";
	/**
	 * Unknown-number and missed-call replies get separate keys, so each case can hold a different
	 * stored message.
	 */
	public static final String PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG = "PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG";
	/**
	 * As with its neighbours, the stored key is exactly the field name, which keeps lookups by
	 * name and by value in step.
	 */
	public static final String PKEY_CALLMSG_MISS_CALL_REP_MSG = "PKEY_CALLMSG_MISS_CALL_REP_MSG";
	/**
	 * 在常用联系人中的选择位置
	 */
	public static final String PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER = "PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER";
	/**
	 * 在常用联系人中的选择内容
	 */
	public static final String PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST = "PKEY_STRING_VOICE_TALK_FILTRATION_NUMBER_LIST";
	/**
	 * 标记是不是归宿地的key
	 */
	public static final String VOICE_BOOLEAN_IS_COMEINTO = "VOICE_BOOLEAN_IS_COMEINTO";
	/**
	 * 标记vip的有效性
	 */
	public static final String VERIFICATION_IS_OPEN = "VERIFICATION_IS_OPEN";
	/**
	 * 标记vip的有效性的过期时间，
	 */
	public static final String VERIFICATION_TIME = "VERIFICATION_TIME";
	/**
	 * 标记开通是否成功的原因，
	 */
	public static final String VERIFICATION_ACTIVATION_INFO_IS_SUCCESS = "VERIFICATION_ACTIVATION_INFO_IS_SUCCESS";
	/**
	 * 标记vip是否第一次发送验证
	 */
	public static final String VERIFICATION_IS_SEND = "VERIFICATION_IS_SEND";
	/**
	 * 用户验证的电话号码
	 */
	public static final String VERIFICATION_STRING_PHONENUM = "VERIFICATION_STRING_PHONENUM";
	/** 账号激活信息 */
	public static final String PKEY_ACCOUNT_ACTIVITION_STR = "activition";
	/** 用户的电话号码 */
	public static final String UKEY_STRING_PHONE = "voice360_phone";
	/**
	 * 用户首次安装的标识
	 */
	public static final String PKEY_BOOL_VOICE_FIRST_INSTALL = "PKEY_BOOL_VOICE_FIRST_INSTALL";
	/**
	 * 用户首次启动的标识
	 */
	public static final String PKEY_BOOL_VOICE_FIRST_RUNING = "PKEY_BOOL_VOICE_FIRST_RUNING";
	/**
	 * 获取归宿地数据库已经录好的版本信息
	 */
	public static final String PKEY_INT_LOGO_COUNT = "PKEY_INT_LOGO_COUNT";
	/**
	 * The "2" suffix makes a distinct string, so this count is stored and updated independently of
	 * PKEY_INT_LOGO_COUNT.
	 */
	public static final String PKEY_INT_LOGO_COUNT2 = "PKEY_INT_LOGO_COUNT2";
	/** 邮件相关设置 */
	public static final String PKEY_BOOL_OPEN_EMAIL = "PKEY_BOOL_OPEN_EMAIL";
	/**
	 * The email keys that follow each name one entry; the account, password and send type are
	 * separate values, so saving the email setup means writing each of them.
	 */
	public static final String PKEY_BOOL_EMAI_SEND_GPRS = "PKEY_BOOL_EMAI_SEND_GPRS";
	public static final String PKEY_STR_EMAIL_ACCOUNT = "PKEY_STR_EMAIL_ACCOUNT";
	public static final String PKEY_STR_EMAIL_PASSWORD = "PKEY_STR_EMAIL_PASSWORD";
	public static final String PKEY_STR_EMAIL_SEND_TYPE = "PKEY_STR_EMAIL_SEND_TYPE";
	/**
	 * The BOOL tag marks this as a flag entry like PKEY_BOOL_OPEN_EMAIL, though it is stored under
	 * its own string.
	 */
	public static final String PKEY_BOOL_TELEPHONE_MESSAGE = "PKEY_BOOL_TELEPHONE_MESSAGE";
	/** 获取科大迅飞业务开关 */
	public static final String UKEY_KY_SERVICE_SWITCHER = "ky_service_open";
	/** 获取科大迅飞业务id(引擎参数) */
	public static final String UKEY_KY_SERVICE_IDS = "ky_service_ids";
	/** 获取最新版本号 */
	public static final String UKEY_NEWEST_VERSION = "new_version_code";
	/** 获取强制更新版本号 */
	public static final String UKEY_FORCE_UPGRADE_VERSION = "force_upgrade_version";
	/** 获取强制更新文件url */
	public static final String UKEY_FORCE_UPGRADE_URL = "force_upgrade_url";
	/** 获取强制更新文件的大小和类型等描述 */
	public static final String UKEY_FORCE_UPGRADE_CONTENT = "force_upgrade_content";
	/** 获取新版本详情 */
	public static final String UKEY_NEW_VERSION_DETAIL = "new_version_detail";
	/** 意见反馈后台的url */
	public static final String PKEY_EMAIL_MOBILE_WEB_STR = "PKEY_EMAIL_MOBILE_WEB_STR";
	/**
	 * Like the other UKEY_ fields, this value is a lowercase string that differs from the field
	 * name, so a search of stored data by field name will not find it.
	 */
	public static final String UKEY_VOICE_GIFT = "voice360_gift";
	/** 是否可以根据摇一摇打开主界面 */
	public static final String PKEY_VOICE_SHAKE_IS_OPEN = "PKEY_VOICE_SHAKE_IS_OPEN";
	/** 自动录音时在通知栏显示 */
	public static final String PKEY_BOOL_AUTO_RECORD_SHOW_ON_NOTIFI = "PKEY_BOOL_AUTO_RECORD_SHOW_ON_NOTIFI";
	/** 录音屏幕的显示方式 */
	public static final String PKEY_VOICE360_RECORD_STYLE = "PKEY_VOICE360_RECORD_STYLE";
	/** 是不是打开录音页面就立刻打开密码 */
	public static final String PKEY_VOICE_OPEN_PASSWORD = "PKEY_VOICE_OPEN_PASSWORD";
	/** 设置此录音的密码 */
	public static final String PKEY_VOICE_SET_PASSWORD = "PKEY_VOICE_SET_PASSWORD";
	/**
	 * The STRING tag means callers read and write this entry as text.
	 */
	public static final String VOICE360_STRING_GENERALIZE = "VOICE360_STRING_GENERALIZE";

	/** 录音中的屏幕亮灭 */
	public static final String PKEY_VOICE_SET_SCREEN_PREFERENCE = "PKEY_VOICE_SET_SCREEN_PREFERENCE";

	/**
	 * The four BUY_ keys are separate entries; the start, end and surplus times carry the STRING
	 * tag, so they are stored as text and must be parsed by whoever reads them.
	 */
	public static final String BUY_STRING_START_TIME = "BUY_STRING_START_TIME";
	public static final String BUY_STRING_END_TIME = "BUY_STRING_END_TIME";
	public static final String BUY_STRING_SURPLUS_TIME = "BUY_STRING_SURPLUS_TIME";
	/**
	 * BUY_STRING_TYPE completes the BUY_ group and, like the times, is read and written as text.
	 */
	public static final String BUY_STRING_TYPE = "BUY_STRING_TYPE";
	/**
	 * 测试通道id
	 */
	public static final String CHANNEL_ID = "test_channel_id";

	/**
	 * These UKEY_ values are camelCase strings such as "voiceAssiatant360Url", not the field
	 * names, so the exact spelling in the string is what must match wherever the entry is written.
	 */
	public static final String UKEY_VOICE_ASSISTANT_DOWNLOAD_URL = "voiceAssiatant360Url";
	/**
	 * "lockIsOpen", "lockUrl" and "lockName" are three distinct entries, so each lock setting is
	 * read on its own.
	 */
	public static final String UKEY_VOICE_ASSISTANT_LOCK_IS_OPEN = "lockIsOpen";
	public static final String UKEY_VOICE_ASSISTANT_LOCK_DOWNLOAD_URL = "lockUrl";
	public static final String UKEY_VOICE_ASSISTANT_LOCK_NAME = "lockName";

	/**
	 * "timeForFree" differs from the value of PKEY_INT_TIME_FOR_FREE, so the two free-time keys
	 * name separate entries that can both exist at once.
	 */
	public static final String UKEY_TIME_FOR_FREE = "timeForFree";
}
