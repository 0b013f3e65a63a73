/*
 * Holds lists shared between the screens of a preview page: the selected photo assets, plus string
 * keys for fragments recorded as shown or hidden. The init block gives all three LiveData empty
 * lists, and the non-null assertions in the methods below depend on that.
 */
package framework.photo

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset

/**
 * 预览页共享数据
 */
class PhotoSelectViewModel : ViewModel() {
    val selectedAssets: MutableLiveData<MutableList<EditPhotoAsset>> = MutableLiveData()
    val shownFragments: MutableLiveData<MutableList<String?>> = MutableLiveData()
    val hiddenFragments: MutableLiveData<MutableList<String?>> = MutableLiveData()

    init {
        selectedAssets.value = ArrayList()
        shownFragments.value = ArrayList()
        hiddenFragments.value = ArrayList()
    }

    fun addAsset(asset: EditPhotoAsset) {
        selectedAssets.value!!.add(asset)
        // Posts the same list instance again after the in-place add so that observers are notified
        // of the change.
        selectedAssets.postValue(selectedAssets.value)
    }

    fun addShownFragment(fragment: Fragment) {
        // Fragments are keyed by their toString() value, and a key that is already present is not
        // added a second time.
        if (!shownFragments.value!!.contains(fragment.toString())) {
            shownFragments.value!!.add(fragment.toString())
        }
    }

    fun addHiddenFragment(fragment: Fragment) {
        if (!hiddenFragments.value!!.contains(fragment.toString())) {
            hiddenFragments.value!!.add(fragment.toString())
        }
    }

}
