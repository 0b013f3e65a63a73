/*
 * Builds a MaterialRequest only for the same four type codes loadMaterial accepts; a null, empty
 * or other type yields null. The id is not checked, so a request with id 0 is returned and only
 * isValid rejects it.
 */
package com.jalnelix.android.lib.media.ugckit

import com.jalnelix.android.lib.media.materialbox.model.Material

class MaterialRequestFactory {

    companion object {
        fun create(materialType: String?, id: Long): MaterialRequest<out Material>? {
            if (materialType.isNullOrEmpty()) {
                return null
            }
            var request: MaterialRequest<out Material>? = null
            when (materialType) {
                "15",
                "1",
                "7",
                "4" -> request = MaterialRequest(materialType, id)
            }
            return request
        }

    }
}
