/*
 * Handles the game module. Exit finishes the current host activity and frameRendered runs a
 * listener; each then sends a success reply with a null result, and any other method gets
 * E_METHOD_NOT_FOUND. The current activity and launch parameters come from suppliers. By default
 * these read VDGameEngineManager.INSTANCE at call time rather than being captured at construction.
 */
package com.cocos.lib.jalnelix.jsb;

import android.app.Activity;
import android.os.Build;

import com.cocos.lib.jalnelix.VDGameEngineManager;

import java.util.function.Supplier;

import org.json.JSONObject;

public class GameHandler implements JsbModuleHandler {

    private final Supplier<Activity> activityProvider;
    private final Supplier<JSONObject> launchParamsProvider;
    private final Runnable frameRenderedListener;

    public GameHandler(Activity activity) {
        this(
                activity,
                () -> VDGameEngineManager.INSTANCE.currentActivity(),
                () -> VDGameEngineManager.INSTANCE.currentLaunchParams());
    }

    public GameHandler(Activity activity, Runnable frameRenderedListener) {
        this(
                activity,
                () -> VDGameEngineManager.INSTANCE.currentActivity(),
                () -> VDGameEngineManager.INSTANCE.currentLaunchParams(),
                frameRenderedListener);
    }

    public GameHandler(Activity activity,
            Supplier<Activity> activityProvider,
            Supplier<JSONObject> launchParamsProvider) {
        // Defaults the frame listener to a no-op so frameRendered still replies.
        this(activity, activityProvider, launchParamsProvider, () -> {});
    }

    /**
     * All constructors end here; the activity to finish is taken from activityProvider at exit
     * time.
     */
    public GameHandler(Activity activity,
            Supplier<Activity> activityProvider,
            Supplier<JSONObject> launchParamsProvider,
            Runnable frameRenderedListener) {
        this.activityProvider = activityProvider;
        this.launchParamsProvider = launchParamsProvider;
        this.frameRenderedListener = frameRenderedListener;
    }

    @Override
    public void handle(String method, String requestId, JSONObject params) {
        switch (method) {
            case "exit":
                handleExit(requestId, params);
                break;
            case "frameRendered":
                // The listener runs before the reply is queued, on the thread that called handle.
                frameRenderedListener.run();
                JsbDispatcher.sendSuccess(requestId, null);
                break;
            default:
                JsbDispatcher.sendError(requestId, "E_METHOD_NOT_FOUND",
                        "game has no method: " + method);
                break;
        }
    }

    private void handleExit(String requestId, JSONObject params) {
        // Below API 24 no provider lookup happens and hostActivity stays null, so exit reports
        // E_NO_ACTIVITY on those releases.
        Activity hostActivity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? activityProvider.get()
                : null;
        if (hostActivity == null) {
            JsbDispatcher.sendError(requestId, "E_NO_ACTIVITY", "no current game activity");
            return;
        }

        hostActivity.finish();
        // Success is sent once finish() has been requested; the activity itself finishes later in
        // its lifecycle.
        JsbDispatcher.sendSuccess(requestId, null);
    }
}
