/*
 * Turns a raw integer code and message string from the face liveness step into a FaceErrorCode
 * holding 0 or a code from 5000 up, plus a Chinese user-facing message. wrapError logs every
 * input, branches on the code, and within most codes branches again on an exact message match.
 * Anything unmatched becomes SYSTEM_ERROR_CODE with the generic system error text.
 */
package com.qualator.lib.face;

import com.fenvolin.lib.log.LoggerFactory;

/**
 * face 封装错误码
 */
public class FaceErrorCode {
    /**
     * Holds 0 on success, otherwise SYSTEM_ERROR_CODE or one of the specific 5001 to 5101 values
     * chosen below; both fields are public and mutable.
     */
    public int errorCode;
    public String errorMessage;

    /**
     * Fallback for every unmatched code or message. An input of 5000 keeps this same value unless
     * its message is NETWORK_TIME_OUT.
     */
    public final static int SYSTEM_ERROR_CODE = 5000;

    public FaceErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Message matching is exact and case-sensitive, and a null message matches nothing, so (6000,
     * null) returns 5000. For example, (4200, "MOBILE_PHONE_NOT_SUPPORT") returns 5002.
     */
    public static FaceErrorCode wrapError(int errorCode, String message) {

        // Runs before the switch, so every input, including 1000, is logged at error level.
        LoggerFactory.getDefaultLogger().e("wrapErrorCode:" + errorCode + " message:" + message);

        switch (errorCode) {
            // This case ignores the message entirely.
            case 1000:
                // 成功
                return new FaceErrorCode(0, "成功");
            case 4200:
                if("BIZ_TOKEN_DENIED".equals(message)) {
                    // biz_token无效
                    return new FaceErrorCode(5001, "传入的 biz_token 不符合要求");
                }
                if("MOBILE_PHONE_NOT_SUPPORT".equals(message)) {
                    return new FaceErrorCode(5002, "手机不在支持列表里");
                }
                return new FaceErrorCode(SYSTEM_ERROR_CODE, "系统错误");
            case 5000:
                if("NETWORK_TIME_OUT".equals(message)) {
                    // 网络超时
                    return new FaceErrorCode(5005, "网络请求超时");
                }
                return new FaceErrorCode(SYSTEM_ERROR_CODE, "系统错误");
            case 6000:
                if("NO_CAMERA_PERMISSION".equals(message)) {
                    // 相机权限不足
                    return new FaceErrorCode(5003, "APP没有获取相机权限，请开启权限后重试");
                }
                if("DEVICE_NOT_SUPPORT".equals(message)) {
                    // 没有相机设备
                    return new FaceErrorCode(5004, "APP未找到可用的相机设备，请确认摄像头功能完好");
                }
                if("NETWORK_ERROR".equals(message)) {
                    // 连不上网络
                    return new FaceErrorCode(5006, "连不上互联网，请检查网络连接状态");
                }
                if("USER_CANCEL".equals(message)) {
                    // 用户取消
                    return new FaceErrorCode(5007, "用户取消活体检测");
                }
                if("FACE_INIT_FAIL".equals(message)) {
                    // sdk 初始化失败
                    return new FaceErrorCode(5008, "SDK活体检测启动失败");
                }
                if("NO_WRITE_EXTERNAL_STORAGE_PERMISSION".equals(message)) {
                    // 存储权限不足
                    return new FaceErrorCode(5101, "无法读取写SD卡的权限，请开启权限后重试");
                }
                return new FaceErrorCode(SYSTEM_ERROR_CODE, "系统错误");
            case 4300:

                if("REQUEST_FREQUENTLY".equals(message)) {
                    // 并发请求过多
                    return new FaceErrorCode(5100, "同一台设备同时存在多次调用时，第一次调用正常运行，其他次调用返回此类错误");
                }
                return new FaceErrorCode(SYSTEM_ERROR_CODE, "系统错误");
            case 9000:
                if("LIVENESS_TIME_OUT".equals(message)) {
                    // 操作超时
                    return new FaceErrorCode(5011, "操作超时，由于用户在长时间没有进行操作");
                }
                return new FaceErrorCode(SYSTEM_ERROR_CODE, "系统错误");
            default:
                return new FaceErrorCode(SYSTEM_ERROR_CODE, "系统错误");
        }
    }
}
