/*
 * Loads a material through a coroutine on the main dispatcher and hands the result to the
 * request's callback. fetchMaterial returns a new FilterMaterial directly and does not use the
 * cache-backed repository built at construction.
 */
package com.jalnelix.android.lib.media.materialbox.source

import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.materialbox.model.Material
import melrelor.archive.CacheImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MaterialLoader {

    /**
     * Wraps the network source with a cache built on the SDK context; each loader builds its own.
     */
    private val repository = CacheMaterialSource(
        NetMaterialSource(),
        CacheImpl(SdkContext.getContext())
    )

    fun loadMaterial(sourceSpec: MaterialRequest) {
        // GlobalScope ties the coroutine to no lifecycle, and a null callback discards the result.
        GlobalScope.launch(Dispatchers.Main) {
            //当中如果是异步过程，会挂起，直至拿到了异步方法执行结果
            val result = fetchMaterial()
            //可以直接在UI线程操作UI了
            sourceSpec.callback?.onSuccess(result)
        }
    }

    //挂起函数，suspend关键字
    suspend fun fetchMaterial():Material {
        return FilterMaterial()
    }
}
