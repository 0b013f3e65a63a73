package com.belretra.facesdk.net.request

/**
 *获取认证结果 请求参数
 */
data class FaceResultRequest (

    /**
     * 查询参数
     */
    var faceAuthCode: String?,

    /**
     * 人脸认证的方式，默认：APP_FACE_SDK
     */
    var faceAuthMode: String? = "APP_FACE_SDK",

    /**
     * 扩充字段集合
     */
    var extendedMap: Map<String, String>,

    var clientType: String = "Android"

)
