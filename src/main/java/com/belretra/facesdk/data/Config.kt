/*
 * Mutable settings holder: strings default to empty, both flags to false, and compareType to
 * "idCard".
 */
package com.belretra.facesdk.data

data class Config (
    var key:String="",
    var license:String="",
    var language:String="",
    var color:String="",
    var isRecordVideo:Boolean=false,
    var isPlayVoice:Boolean=false,
    var tipLive: String="",
    var tipUpload: String="",
    var longTip:String="",
    var compareType:String="idCard",
    var ytModelLoc:String="",
)
