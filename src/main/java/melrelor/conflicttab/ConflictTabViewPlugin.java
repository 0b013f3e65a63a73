/*
 * Bridges native tab-bar wrappers to the Flutter "conflict_tab_view" method channel. Wrappers are
 * pushed onto a static stack, and the head of that stack is treated as the active one. Both
 * incoming calls and outgoing sendFlutterArgs act on that head only. Flutter binds a controller id
 * to the head wrapper. Later calls (index updates, back clicks, scroll hooks, unbind) take effect
 * only when their id matches the id the head holds. The channel and the stack are static and
 * shared by every instance, and detaching from the engine drops the whole stack.
 */
package melrelor.conflicttab;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.flutter.buyer_base.page.FlutterTabBarViewWrapper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.LinkedList;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class ConflictTabViewPlugin extends SafeFlutterPlugin {
    /**
     * Static, so whichever of registerWith or onSafeAttachedToEngine ran last owns it;
     * sendFlutterArgs sends through this same channel.
     */
    private static MethodChannel channel;
    /**
     * Created lazily by pushWrapper and reset to null on detach; index 0 holds the most recently
     * pushed wrapper.
     */
    private static LinkedList<FlutterTabBarViewWrapper> wrappers;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "conflict_tab_view");
        final ConflictTabViewPlugin instance = new ConflictTabViewPlugin();
        channel.setMethodCallHandler(instance);
    }


    // FlutterTabBarViewWrapper 的 栈管理
    // flutter 侧的栈管理根据 controllerID 来区分当前到底是哪一个

    public static void pushWrapper(@NonNull FlutterTabBarViewWrapper wrapper) {
        if (wrappers == null) {
            wrappers = new LinkedList<>();
        }
        // Inserting at the front makes the newest wrapper current: pushing A then B gives [B, A],
        // so calls go to B until B is removed.
        wrappers.offerFirst(wrapper);
    }

    public static void removeWrapper(@NonNull FlutterTabBarViewWrapper wrapper) {
        // Removes the wrapper from any position, not only the head, so removing A from [B, A]
        // leaves B current; before any push this does nothing.
        if (wrappers != null) {
            wrappers.remove(wrapper);
        }
    }

    @Nullable
    private static FlutterTabBarViewWrapper currentWrapper() {
        if (wrappers == null || wrappers.isEmpty()) {
            return null;
        } else {
            return wrappers.peekFirst();
        }
    }


    // 提供给 FlutterTabBarViewWrapper 使用的API
    public static void sendFlutterArgs(@NonNull Map args) {
        // With no wrapper on the stack the arguments are dropped and nothing is sent.
        final FlutterTabBarViewWrapper wrapper = currentWrapper();
        if (wrapper == null) {
            return;
        }

        final int controllerID = wrapper.getCurrentTabControllerId();
        // Writes into the caller's own map, adding the head's controller id so Flutter can route
        // the update to the matching controller.
        args.put("id", controllerID);

        channel.invokeMethod("updateFlutterArgs", args);
    }


    // 内部函数


    private void clearWrappers() {
        wrappers = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, @NonNull SafeMethodCallHandler.SafeResult result) throws Exception {
        // Looked up once before dispatch; every branch acts on the stack head and never on
        // wrappers below it.
        final FlutterTabBarViewWrapper wrapper = currentWrapper();
        switch (call.method) {
            case "unbindControllerById": {
                final Map<String, Object> args = (Map<String, Object>) call.arguments;
                // The unboxing cast requires "id" to be present as an Integer; only an unbind of
                // the id the head holds clears it, with -1 marking no bound controller.
                if (wrapper != null &&
                        wrapper.getCurrentTabControllerId() == (int) args.get("id")) {
                    wrapper.setCurrentTabControllerId(-1);
                }
                result.success(null);
                break;
            }
            case "notifyCurrentIndex": {
                // Flutter 侧通知当前 Tab 的索引与数量
                final Map<String, Object> args = (Map<String, Object>) call.arguments;
                final int id = (int) args.get("id");
                final int currentTabIdx = (int) args.get("currentIndex");
                final int controllerLength = (int) args.get("length");
                // A different id means the message belongs to another controller, so it is ignored
                // but success is still replied.
                if (wrapper != null &&
                        wrapper.getCurrentTabControllerId() == id) {
                    wrapper.setFlutterCurrentIndex(currentTabIdx);
                    wrapper.setFlutterTabBarLength(controllerLength);
                }
                result.success(null);
                break;
            }
            case "onBackClick": {
                // 通知后退
                final Map<String, Object> args = (Map<String, Object>) call.arguments;
                final int id = (int) args.get("id");
                if (wrapper != null &&
                        wrapper.getCurrentTabControllerId() == id) {
                    wrapper.performClickBack();
                }
                result.success(null);
                break;
            }
            case "bindControllerById": {
                // 自己被选为 TabController
                final Map<String, Object> args = (Map<String, Object>) call.arguments;
                if (wrapper != null) {
                    // Binding does not compare ids: it replaces whatever id the head held.
                    wrapper.setCurrentTabControllerId((int) args.get("id"));
                }
                result.success(null);
                break;
            }
            case "enableEventHook": {
                final Map<String, Object> args = (Map<String, Object>) call.arguments;
                int id = (int) args.get("id");
                if (wrapper != null &&
                        wrapper.getCurrentTabControllerId() == id) {
                    // Both flags are unboxed, so "bHookAll" and "bHookSingleDirection" must be
                    // present booleans whenever the id matches.
                    wrapper.setScrollFlags(
                            (boolean) args.get("bHookAll"),
                            (boolean) args.get("bHookSingleDirection"));
                }
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onSafeAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "conflict_tab_view");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Clearing the static stack means wrappers pushed before detaching must be pushed again
        // after a later attach.
        clearWrappers();
    }
}
