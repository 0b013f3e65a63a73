// Stand-in for the Tiny image compressor (com.zxy.tiny, not served by the registries this build reaches): names are the ones the app calls.
package com.zxy.tiny.b;

import android.graphics.Bitmap;

/** Answer of a batch compression to files: the bitmaps and the files written, in the order of the sources. */
public interface h {
    void a(boolean isSuccess, Bitmap[] bitmap, String[] outfile, Throwable t);
}
