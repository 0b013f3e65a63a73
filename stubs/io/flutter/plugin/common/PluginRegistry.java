// Stand-in for the Flutter engine (io.flutter), which can't run here: the v1 plugin registry and what a plugin registers through it.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    boolean hasPlugin(String pluginKey);

    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        TextureRegistry textures();

        PlatformViewRegistry platformViewRegistry();

        Registrar addNewIntentListener(NewIntentListener listener);

        Registrar addActivityResultListener(ActivityResultListener listener);

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
