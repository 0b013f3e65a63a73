/*
 * Base class for engine plugins. It forwards the engine's attach and detach callbacks to the
 * subclass's onSafe hooks, printing and swallowing any Throwable so the engine never sees it. It
 * also inherits guarded method-call handling.
 */
package melrelor.flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public abstract class SafeFlutterPlugin extends SafeMethodCallHandler implements FlutterPlugin {
    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        try {
            onSafeAttachedToEngine(binding);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        try {
            onSafeDetachedFromEngine(binding);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public abstract void onSafeAttachedToEngine(FlutterPluginBinding binding);
    public abstract void onSafeDetachedFromEngine(FlutterPluginBinding binding);
}
