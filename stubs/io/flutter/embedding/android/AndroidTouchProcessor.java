// Stand-in for the Flutter engine (io.flutter), which can't run here: hands a FlutterView's touches to its engine (which has no UI here to receive them).
package io.flutter.embedding.android;

import android.view.MotionEvent;

import io.flutter.embedding.engine.FlutterEngine;

public class AndroidTouchProcessor {
    private final FlutterEngine engine;

    public AndroidTouchProcessor(FlutterEngine engine) {
        this.engine = engine;
    }

    /** A touch counts as taken while an engine is attached. */
    public boolean onTouchEvent(MotionEvent event) {
        return engine != null;
    }
}
