package com.belretra.facesdk.net.request

/**
 *获取全量流程 请求参数
 *  "queryContext": {
 *     "clientType": "Android",
 *     "esignAppSdkVersion": "1.0.0"
 *    }
 */
data class QueryContext (

    /**
     * sdkVersion
     */
    var esignAppSdkVersion: String?,

    var clientType: String = "Android"

)
