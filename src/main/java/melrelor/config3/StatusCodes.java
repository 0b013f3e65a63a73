/*
 * Holds integer status and error codes as public constants with no logic: RESULT_OK is 1, and the
 * error codes are grouped in the 1000, 2000 and 4000 ranges.
 */
package melrelor.config3;

/**
 * 响应状态和错误码定义
 */
public class StatusCodes {

    public static final int RESULT_OK = 1;

    public static final int ERROR_TIMEOUT = 1010;
    public static final int ERROR_AUTH = 1006;
    public static final int ERROR_SERVER = 1007;

    public static final int ERROR_PARAM = 2001;
    public static final int ERROR_PARSE = 2101;
    public static final int ERROR_DATA = 2201;

    public static final int ERROR_RETRY = 4002;
    public static final int ERROR_LIMIT = 4003;
    public static final int ERROR_CANCEL = 4004;
}
