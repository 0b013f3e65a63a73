/*
 * Loads the device's albums in chunks of at most 900 and exposes them through LiveData for the
 * picker pages. Construction starts the first load. Every success publishes the album list, points
 * the current album at its instance in the new list, then asks the loader for the next chunk with
 * the same callback until the gap is no longer positive. The asset getters read whichever album is
 * current at call time.
 */
package com.jalnelix.android.lib.media.choose.ui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.choose.data.MediaLoader
import com.jalnelix.android.lib.media.choose.data.PickerAsset
import melrelor.album.Album
import melrelor.album.AlbumList

internal class ChooseViewModel : ViewModel() {

    val albumListLiveData = MutableLiveData<AlbumList>()
    val currentAlbumLiveData = MutableLiveData<Album>()
    val albumLoader = MediaLoader(SdkContext.getContext())
    private lateinit var loadCallback: MediaLoader.LoadCallback

    init {
        // Captured once, so each logged time is measured from construction, not from the latest
        // chunk.
        val currentTime = System.currentTimeMillis()
        loadCallback = object : MediaLoader.LoadCallback {
            override fun onLoadSuccess(albumList: AlbumList) {
                // Example: a total of 2000 and an offset of 900 give a gap of 1100, so 900 more
                // are requested; an offset of 1800 gives 200, which is requested as is; a gap of 0
                // or less ends the chain.
                val gap = albumLoader.getTotalCount() - albumLoader.getOffset()
                Log.i(
                    TAG,
                    " size: " + albumLoader.getTotalCount() + " position: " + albumLoader.getOffset() + " album list size: " + albumList.first().size + " consume time" + (System.currentTimeMillis() - currentTime) + " thread: " + Thread.currentThread()
                )
                // Setting value directly requires this callback to run on the main thread.
                albumListLiveData.value = albumList
                val current = currentAlbumLiveData.value
                // Matches with indexOf against the new list's first entry; if the current album is
                // not found, currentAlbumLiveData keeps its old value.
                val index = albumList.first().indexOf(current)
                if (index >= 0) {
                    currentAlbumLiveData.value = albumList.first()[index]
                    Log.i(
                        TAG,
                        " current album size: " + currentAlbumLiveData.value?.getAssets()?.size + " name: " + currentAlbumLiveData.value?.getName()
                    )
                }
                Log.i(TAG, " current gap: $gap")
                if (gap > 0) {
                    if (gap > 900) {
                        albumLoader.load(loadCallback, 900)
                    } else {
                        albumLoader.load(loadCallback, gap)
                    }
                }
            }
        }
        albumLoader.load(loadCallback, 900)
    }

    fun getCurrentAlbumName() = currentAlbumLiveData.value?.getName()

    fun getImageAndGifAssets(): List<PickerAsset> {

        val result = ArrayList<PickerAsset>()
        // With no current album or no assets, the list stays empty and so does the filtered
        // result.
        currentAlbumLiveData.value?.getAssets()?.let { result.addAll(it) }
        return result.filter { it.isImage() || it.isGif() }
    }

    fun getVideoAssets(): List<PickerAsset> {
        val result: ArrayList<PickerAsset> = ArrayList()
        currentAlbumLiveData.value?.getAssets()?.let { result.addAll(it) }
        return result.filter { it.isVideo() }
    }

    companion object {
        const val TAG = "ChooseViewModel"
    }

}
