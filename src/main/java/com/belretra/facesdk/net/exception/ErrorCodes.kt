package com.belretra.facesdk.net.exception

/**
 * Only defaultCode is const and inlined; the others are static fields read at run time.
 */
object ErrorCodes{
    /**
     * 默认异常状态码,服务繁忙，请稍后重试
     */
     const val defaultCode=0

    /**
     * 1002	errorBiz	参数错误
     */
    @JvmField
    val errorCode1002=1002

    /**
     * 1003	errorAccess	环境异常
     */
    @JvmField
    val errorCode1003=1003

    /**
     * 1004	bizError	业务异常
     */
    @JvmField
    val errorCode1004=1004


    /**
     * 1005	operationAlarm	操作不当引起的告警
     */
    @JvmField
    val errorCode1005 =1005
}
