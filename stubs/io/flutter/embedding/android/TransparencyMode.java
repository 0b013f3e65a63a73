// Stand-in for the Flutter engine (io.flutter), which can't run here: whether a FlutterView is see-through.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque, transparent
}
