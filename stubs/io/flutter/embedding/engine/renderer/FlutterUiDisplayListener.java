// Stand-in for the Flutter engine (io.flutter), which can't run here: hears when Flutter UI starts and stops showing.
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
