/*
 * Loads a material in a GlobalScope coroutine and passes it to the optional callback on a
 * SourceSpec, while fetchMaterial returns a new FilterMaterial on every call.
 */
package com.jalnelix.android.lib.media.materialbox.source

import com.jalnelix.android.lib.media.base.MediaContext
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.materialbox.model.Material
import framework.store.ContextStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.bf
import kotlinx.coroutines.launch

class MaterialSource {

    private val materialLoader : SourceLoader = SourceLoader(DefaultSourceFetcher(), ContextStore(MediaContext.getContext()))

    fun loadMaterial(sourceSpec: SourceSpec){
        GlobalScope.launch(bf.d()) {
            val material : Material = fetchMaterial()
            // With no callback set, the fetched material is discarded.
            sourceSpec.callback?.onSuccess(material)
        }
    }

    suspend fun fetchMaterial() : Material{
        return FilterMaterial()
    }
}
