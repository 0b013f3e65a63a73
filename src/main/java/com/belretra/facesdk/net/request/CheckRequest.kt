package com.belretra.facesdk.net.request

/**
 *sdk 初始化检测接口请求参数
 */
data class CheckRequest (

    /**
     * pituToken 取值
     */
    var  pituLicense: String?,

    /**
     * 应用的bundleId
     */
    var bundleId: String?,

    /**
     * 应用所属的平台：AppStore、Android等。
     */
    var platform: String?,

    /**
     * 当前设备的时间戳，毫秒
     */
    var timestamp: String?,

    /**
     * 表示设备唯一性
     */
    var deviceId: String?,

    /**
     * 签名
     */
    var signature: String?,

    /**
     * sdk版本号
     */
    var sdkVersion: String = "1.0.0"

)
