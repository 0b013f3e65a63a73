// Stand-in for the Flutter engine (io.flutter), which can't run here: how a FlutterView draws.
package io.flutter.embedding.android;

public enum RenderMode {
    surface, texture, image
}
