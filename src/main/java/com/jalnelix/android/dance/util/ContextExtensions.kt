/*
 * Context helpers that read an asset fully into a heap ByteBuffer, report the display size in
 * pixels and convert between px and dp using the display density.
 */
package com.jalnelix.android.dance.util

import android.content.Context
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.channels.Channels

/** Load an asset as a [ByteBuffer]. */
fun Context.loadAsset(assetPath: String): ByteBuffer {
    return this.assets.open(assetPath).use { input ->
        val channel = Channels.newChannel(input)
        // Sized from available(), which the loop below then fills completely.
        val buffer = ByteBuffer.allocate(input.available())
        while (buffer.hasRemaining()) {
            // read may return fewer bytes than remain, so it repeats until the buffer is full.
            channel.read(buffer)
        }
        (buffer as Buffer).rewind()
        // Returned rewound to position 0, ready to be read from the start.
        buffer
    }
}

fun Context.getScreenWidth(): Int {
    return resources.displayMetrics.widthPixels
}

fun Context.getScreenHeight(): Int {
    return resources.displayMetrics.heightPixels
}

/** 将px值转换为dp值 */
fun Context.px2dp(pxValue: Float): Float {
    return pxValue / resources.displayMetrics.density
}

/** 将px值转换为dp值 */
fun Context.px2dp(pxValue: Int): Int {
    // Adds 0.5 before truncating to round: with density 2.75, 100 px gives 36.36 + 0.5, so 36 dp.
    return (pxValue / resources.displayMetrics.density + 0.5f).toInt()
}

/** 将dp值转换为px值 */
fun Context.dp2px(dpValue: Float): Float {
    return dpValue * resources.displayMetrics.density
}

/** 将dp值转换为px值 */
fun Context.dp2px(dpValue: Int): Int {
    // Same rounding: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px; the Float overloads skip it.
    return (dpValue * resources.displayMetrics.density + 0.5f).toInt()
}
