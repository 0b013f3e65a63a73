package com.jalnelix.android.dance.record

import android.media.MediaCodec
import java.nio.ByteBuffer

/**
 * 待写入的编码数据
 */
internal data class PendingData(
    val buffer: ByteBuffer,
    val bufferInfo: MediaCodec.BufferInfo
)
