/*
 * Holds the photo-editing state: a list of assets and two lists of fragment keys taken from each
 * fragment's toString(). All three lists start empty in init, and the !! reads in the methods rely
 * on that.
 */
package melrelor.photoedit

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset

class PhotoViewModel : ViewModel() {
    val assets = MutableLiveData<MutableList<EditPhotoAsset>>()
    val fragmentTags = MutableLiveData<MutableList<String>>()
    val hiddenFragmentTags = MutableLiveData<MutableList<String>>()
    init {
        assets.value = mutableListOf()
        fragmentTags.value = mutableListOf()
        hiddenFragmentTags.value = mutableListOf()
    }

    fun addAsset(asset: EditPhotoAsset) {
        assets.value!!.add(asset)
        // Posting the changed list again notifies observers; the tag methods below change their
        // lists without notifying anyone.
        assets.postValue(assets.value)
    }

    fun addFragmentTag(fragment: Fragment) {
        if (!fragmentTags.value!!.contains(fragment.toString())) {
            fragmentTags.value!!.add(fragment.toString())
        }
    }

    fun addHiddenFragmentTag(fragment: Fragment) {
        if (!hiddenFragmentTags.value!!.contains(fragment.toString())) {
            hiddenFragmentTags.value!!.add(fragment.toString())
        }
    }
}
