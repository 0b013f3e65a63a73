package com.jalnelix.android.lib.media.image.ucrop

/**
 * The crop background page and the crop view model name the crop ratio choices AspectRatio and
 * CropStyle; they are AspectRatio2.
 */
typealias AspectRatio = AspectRatio2

typealias CropStyle = AspectRatio2
