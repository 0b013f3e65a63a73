/*
 * Describes one model parsed from JSON, choosing its download URL and matching it against
 * reference names.
 */
package com.jalnelix.android.wdb.ar.model

import com.alibaba.fastjson.annotation.JSONField

data class ModelInfo(
        val modelId: String,
        val modelName: String,
        @JSONField(name = "modelUrl")
        val _modelUrl: String,
        val selected: Boolean,
        val androidModelUrl: String?,
        val isRestricted: Boolean?,
        val referenceName: String?,
        val referenceNames: List<String>?,
        val subModelConfig: String?
) {
    /**
     * Uses androidModelUrl unless null or empty, else the JSON modelUrl value.
     */
    val modelUrl: String
        get() = when {
            androidModelUrl.isNullOrEmpty() -> _modelUrl
            else -> androidModelUrl
        }

    fun isReference(name: String?) = when {
        name.isNullOrEmpty() -> false
        referenceName == name -> true
        // Comma list, untrimmed: "a,b" matches "b" but "a, b" does not.
        referenceName?.split(",")?.contains(name) == true -> true
        referenceNames?.contains(name) == true -> true
        else -> false
    }
}
