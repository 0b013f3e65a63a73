/*
 * Holds image-edit state shared by fragments: a list of assets and two lists of fragment tags,
 * each wrapped in LiveData. The lists are seeded empty in init, which is what keeps the non-null
 * assertions in the add methods from throwing. Adding an asset appends to the list and then
 * reposts that same list so observers are notified. The fragment adders skip duplicates and change
 * their list in place without notifying observers.
 */
package com.jalnelix.android.lib.media.image.ui.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalnelix.android.lib.media.image.data.EditPhotoAsset

class ImageEditSharedViewModel : ViewModel() {

    private val assets = MutableLiveData<MutableList<EditPhotoAsset>>()
    private val resumedFragmentTags = MutableLiveData<MutableList<String>>()
    private val hiddenFragmentTags = MutableLiveData<MutableList<String>>()

    init {
        assets.value = mutableListOf()
        resumedFragmentTags.value = mutableListOf()
        hiddenFragmentTags.value = mutableListOf()
    }

    fun getAssets(): MutableLiveData<MutableList<EditPhotoAsset>> {
        return assets
    }

    fun getResumedFragmentTags(): MutableLiveData<MutableList<String>> = resumedFragmentTags

    fun getHiddenFragmentTags(): MutableLiveData<MutableList<String>> = hiddenFragmentTags

    fun addAsset(asset: EditPhotoAsset) {
        assets.value!!.add(asset)
        // The same list instance is posted back, so observers see the appended asset once the
        // posted value is delivered on the main thread.
        assets.postValue(assets.value)
    }

    fun addResumedFragment(fragment: Fragment) {
        // Fragments are matched by their toString text, so adding the same fragment twice leaves a
        // single entry.
        if (!resumedFragmentTags.value!!.contains(fragment.toString())) {
            resumedFragmentTags.value!!.add(fragment.toString())
        }
    }

    fun addHiddenFragment(fragment: Fragment) {
        if (!hiddenFragmentTags.value!!.contains(fragment.toString())) {
            hiddenFragmentTags.value!!.add(fragment.toString())
        }
    }

}
