package framework.tracking;

/**
 * 事件标识符
 *
 */
public class EventCode {
    /** 成功 */
    public static final int STATUS_OK = 1;

    /** 网络失败 */
    public static final int ERROR_NETWORK = 1010;

    /** 超时 */
    public static final int ERROR_TIMEOUT = 1006;

    /** 取消 */
    public static final int ERROR_CANCELLED = 1007;

    /** 页面进入 */
    public static final int EVENT_PAGE_ENTER = 2001;

    /** 页面退出 */
    public static final int EVENT_PAGE_EXIT = 2101;

    /** 自定义事件 */
    public static final int EVENT_CUSTOM = 2201;

    /** 上传失败 */
    public static final int ERROR_UPLOAD = 4002;

    /** 解析错误 */
    public static final int ERROR_PARSE = 4003;

    /** 服务错误 */
    public static final int ERROR_SERVER = 4004;
}
