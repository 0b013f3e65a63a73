/*
 * Says where the check-in photo came from: none, camera or album, with Camera and Album carrying a
 * file path.
 */
package com.jalnelix.android.lib.media.create.mapcheck

sealed class ImageSource {
    object NoImage : ImageSource()
    data class Camera(val imagePath: String) : ImageSource()
    data class Album(val imagePath: String) : ImageSource()

    val isAlbum: Boolean get() = this is Album
    val hasImage: Boolean get() = this !is NoImage

    /**
     * The when covers every sealed subclass, so a new subclass must be added here.
     */
    fun imagePathOrNull(): String? = when (this) {
        is NoImage -> null
        is Camera -> imagePath
        is Album -> imagePath
    }
}
