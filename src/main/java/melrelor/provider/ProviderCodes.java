package melrelor.provider;

/**
 * 定义所有与 provider 响应绑定的 code
 */
class ProviderCodes {

    /** 请求成功 */
    public static final int CODE_SUCCESS = 2000;
    /** 关闭 */
    public static final int CODE_CLOSE = 3001;
    /** 请求参数错误 */
    public static final int CODE_BAD_REQUEST = 4001;
    /** 无权限 */
    public static final int CODE_UNAUTHORIZED = 4002;
    /** 请求被禁止 */
    public static final int CODE_FORBIDDEN = 4003;
    /** 时间戳错误，响应中带有服务器时间戳 */
    public static final int CODE_TIMESTAMP_ERROR = 4004;
    /** 未找到 */
    public static final int CODE_NOT_FOUND = 4005;
    /** 服务器内部错误 */
    public static final int CODE_INTERNAL_ERROR = 5000;
    /** 服务器依赖错误 */
    public static final int CODE_SERVER_DEPENDS_ERROR = 5001;
}
