/*
 * Builds an intent for the system settings page of this app and holds a JSON text describing
 * permission groups. If creating the details intent throws, the intent for the list of all apps is
 * returned instead. The JSON is an array of five entries, for camera, contacts, location,
 * microphone and storage; each gives a description, the Android permission names covered, texts
 * for the enabled and disabled states, a title and a prompt title.
 */
package com.fenvolin.lib.wdpermission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionHelper2 {


    /**
     * JvmStatic lets Java callers use it as a static method of PermissionHelper2.
     */
    @JvmStatic
    fun createAppSettingsIntent(context: Context): Intent {
        var intent: Intent
        try {
            // A package-scheme URI with this app's package name makes the details screen open for
            // this app.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = uri
        } catch (e: Exception) {
            // The fallback needs no data URI, as it opens the general app list.
            intent = Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS)
        }
        return intent
    }



    /**
     * A raw string keeps the JSON quotes unescaped; entries listing two permissions share one set
     * of texts for both.
     */
    const val permissionConfig = """
[
    {
        "desc": "我们需要相机权限用于拍摄上传照片、识别条码信息、扫描二维码。",
        "permissions": [
            "android.permission.CAMERA"
        ],
        "open": "已开启",
        "close": "去开启",
        "title": "允许访问相机权限",
        "tipTitle": "需要启用相机权限"
    },
    {
        "desc": "启用后可通过电话号码联系客户、智能补全客户资料。",
        "permissions": [
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS"
        ],
        "open": "已开启",
        "close": "去开启",
        "title": "允许访问通讯录权限",
        "tipTitle": "需要启用通讯录权限"
    },
    {
        "desc": "用于计算你的店铺地址，真实的店铺地址有助于消费者更好地决策下单，并为你推荐本地活动。",
        "permissions": [
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        ],
        "open": "已开启",
        "close": "去开启",
        "title": "允许访问地理位置权限",
        "tipTitle": "需要启用定位权限"
    },
    {
        "desc": "我们需要您的麦克风权限用于语音聊天或拍摄视频。",
        "permissions": [
            "android.permission.RECORD_AUDIO"
        ],
        "open": "已开启",
        "close": "去开启",
        "title": "允许访问麦克风权限",
        "tipTitle": "需要启用麦克风权限"
    },
    {
        "desc": "我们需要您的存储权限，存储图片、语音消息、视频等文件。",
        "permissions": [
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ],
        "open": "已开启",
        "close": "去开启",
        "title": "允许访问手机储存权限",
        "tipTitle": "需要启用手机储存权限"
    }
]
"""

}
