/*
 * Holds one activity's ids, names, poster, share and AR base info, plus its model list; every
 * field is nullable.
 */
package com.jalnelix.android.wdb.ar.model

data class AcActivity constructor(
    val activityId: Long?,
    val activityName: String?,
    val circleId: Long?,
    val tagId: Long?,
    val tagName: String?,
    val circleName: String?,
    val posterInfo: PostInfo?,
    val shareInfo: ShareInfo?,
    val arBaseInfo: ArBaseInfo?,
    val modelList: List<ModelInfo>?
)
