package com.jalnelix.android.lib.media.mediakit.core.codec.format;

public class CodecFormatBuilder  {
}
