/*
 * Exposes a Flutter method channel that creates numbered music-effect instances, each with its own
 * BufferedEventSink and event channel, and routes later calls to one shared MusicEffectHandler by
 * the "eventKeyId" argument. "create" must run first: it lazily builds the handler, registers a
 * sink under a fresh key and returns that key. Other methods look the key up in effectPlayers
 * before forwarding. "dispose" removes one key and releases the handler once no keys remain, while
 * "init" and engine detach end every stream and drop all state.
 */
package melrelor.music;

import android.util.Log;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.flutter.vd_video_player.BufferedEventSink;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * One MusicEffectHandler serves all created keys. Each key has its own BufferedEventSink and its own
 * event channel.
 */
public class CreationMusicPlugin extends SafeFlutterPlugin {

    private static final String TAG = "creationMusicPlugin";

    /**
     * Created lazily by the first "create" and shared by every key; nulled when the last key is
     * disposed or everything is released.
     */
    private MusicEffectHandler handler;
    /**
     * Set on attach and cleared on detach; "create" reads its messenger and application context.
     */
    private FlutterPlugin.FlutterPluginBinding binding;

    /**
     * Maps each key returned by "create" to the sink that feeds that key's event channel.
     */
    private Map<Long, BufferedEventSink> effectPlayers = new HashMap<>();

    /**
     * Last key handed out; it is incremented before use, so the first key is 1.
     */
    private long nextEventKeyId = 0;

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.jalnelix.flutter/creationMusic");
        Log.i(TAG, " register with invoked: ");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Ends every sink's stream and releases the handler before the binding is dropped.
        releaseResources();
        this.binding = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        switch (call.method) {
            case "create":
                final BufferedEventSink effectPlayer = new BufferedEventSink();
                // Only the first created sink is passed to the handler's constructor; every key's
                // sink reaches it later as an argument from dispatchToEffect.
                if (handler == null) {
                    handler = new MusicEffectHandler(effectPlayer, binding.getApplicationContext());
                }
                // Increment, then wrap: when the counter reaches Long.MAX_VALUE it restarts at 1,
                // so 0 is never handed out. Example: Long.MAX_VALUE - 1 increments to
                // Long.MAX_VALUE and becomes 1.
                nextEventKeyId++;
                if (nextEventKeyId >= Long.MAX_VALUE) {
                    nextEventKeyId = 1;
                }
                final long eventKeyId = nextEventKeyId;

                // The sink is registered before the reply, so calls made with the returned key
                // find it.
                effectPlayers.put(eventKeyId, effectPlayer);
                // The channel name ends with the key, e.g. key 3 gives ".../effectEvents3", so the
                // Dart side builds the same name from the returned eventKeyId.
                EventChannel eventChannel =
                        new EventChannel(
                                binding.getBinaryMessenger(),
                                "com.jalnelix.flutter/creation_music/effectEvents" + nextEventKeyId);
                eventChannel.setStreamHandler(
                        new EventChannel.StreamHandler() {
                            // Listening or cancelling only changes where this sink forwards; the
                            // sink stays registered under its key until "dispose".
                            @Override
                            public void onListen(Object o, EventChannel.EventSink sink) {
                                effectPlayer.setEventSink(sink);
                            }

                            @Override
                            public void onCancel(Object o) {
                                effectPlayer.setEventSink(null);
                            }
                        });
                // effectId is optional; the material lookup runs asynchronously and the reply
                // below does not wait for it.
                if (call.hasArgument("effectId")) {
                    Number effectID = call.argument("effectId");
                    if (effectID != null) {
                        long longEffectID = effectID.longValue();
                        MaterialBoxManager.getInstance().getMaterialDetail("7", longEffectID, new MaterialResourceCallback<MusicMaterial>() {
                            @Override
                            public void onSuccess(MusicMaterial await) {
                            
                                loadMaterial(await);
                            }                

                            public void loadMaterial(MusicMaterial await) 
                            {
                            }
                            
                            @Override
                            public void onFail(int code, String msg) {
                            }
                        });
                    }
                }

                Map<String, Object> map = new HashMap<>();
                map.put("eventKeyId", eventKeyId);
                // Replies with {"eventKeyId": n}; the caller needs n to name the event channel and
                // to address every later call.
                result.success(map);

                Map<String, Object> initEvent = new HashMap<>();
                initEvent.put("event", "initialized");
                effectPlayer.success(initEvent);
                break;
            case "init":
                // Releases the handler, ends every stream and clears the map; the counter is not
                // reset, so new keys continue from the last value.
                releaseAll();
                result.success(null);
                break;
            default:
                // Any other method needs a key argument and a live handler; before the first
                // "create" or after the last "dispose" it answers with an error.
                if (call.hasArgument("eventKeyId") && handler != null) {
                    dispatchToEffect(call, result);
                } else {
                    result.error("effectPlayer == null", "No video player associated call.method:" + call.method, null);
                }

        }
    }

    private void dispatchToEffect(MethodCall call, MethodChannel.Result result) {
        // Dart integers may arrive as Integer or Long, so the key is read through Number.
        final long eventKeyId = ((Number) call.argument("eventKeyId")).longValue();
        final BufferedEventSink effectPlayer = effectPlayers.get(eventKeyId);
        // Unknown or already disposed keys get an error instead of reaching the handler.
        if (effectPlayer == null) {
            result.error("effectPlayer == null", "No video player associated call.method:" + call.method, null);
            return;
        }
        switch (call.method) {
           case "prepare":
               // handler is non-null here because onSafeMethodCall checked it before dispatching.
               handler.prepare(call, result, effectPlayer);
               break;
            case "play":
                if (handler != null) {
                    handler.loadSource(call, result, effectPlayer);
                } else {
                    Map<String, Object> errorResult = new HashMap<>();
                    errorResult.put("errorCode", "400");
                    errorResult.put("errorMessage", "Unknown effectId : No effect associated with effectId " + " call.method:" + call.method);
                    result.success(errorResult);
                }
                break;
            case "pause":
                // Pauses the handler's single shared player, whichever key is passed.
                if(handler != null) {
                    handler.pause();
                }
                result.success(null);
                break;
            // Ends this key's stream; once the map is empty the shared handler and its player are
            // released, so the next "create" builds a new handler.
            case "dispose":
                effectPlayer.endOfStream();
                effectPlayers.remove(eventKeyId);
                if(effectPlayers.size() == 0) {
                    if(handler != null) {
                        handler.release();
                        handler = null;
                    }
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    
    private void releaseResources() {
        releaseAll();
    }

    /**
     * Releases the handler first, then ends each remaining stream; exceptions are printed and
     * swallowed so they do not propagate to detach or "init".
     */
    private void releaseAll() {
        try {
            if (handler != null) {
                handler.release();
                handler = null;
            }
            if(effectPlayers != null) {
                for (BufferedEventSink effectPlayer : effectPlayers.values()) {
                    if(effectPlayer != null) {
                        effectPlayer.endOfStream();
                    }
                }
                effectPlayers.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
