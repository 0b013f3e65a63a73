// Stand-in for the Flutter engine (io.flutter), which can't run here: the engine's native side; nothing is drawn, so there is no frame to read.
package io.flutter.embedding.engine;

import android.graphics.Bitmap;

public class FlutterJNI {
    /** The last rendered frame: null, as nothing renders here. */
    public Bitmap getBitmap() {
        return null;
    }
}
