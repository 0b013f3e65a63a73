// Stand-in for the Getui push SDK's entry (the push service can't be had): gives this install a client id, keeps its tags and hands
// messages delivered to it (by deliver / deliverNotification, the push server's side) to the registered GTIntentService.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui_standin";
    private static final int MAX_TAGS = 200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private boolean pushOn;
    private int taskCounter;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        pushOn = true;
        deliverClientId();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        initialize(context);
        this.serviceClass = service;
        deliverClientId();
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    /**
     * Replaces this install's tags; the result comes back as command 10009 (code 0, or 20001 for
     * too many tags, 20006 for none).
     */
    public int setTag(Context context, Tag[] tags, final String sn) {
        Set<String> names = new LinkedHashSet<>();
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag != null && tag.getName() != null && !tag.getName().isEmpty()) {
                    names.add(tag.getName());
                }
            }
        }
        final String code = names.isEmpty() ? "20006" : names.size() > MAX_TAGS ? "20001" : "0";
        if ("0".equals(code)) {
            context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putStringSet("tags", names).apply();
        }
        withService(new ServiceCall() {
            @Override
            public void call(GTIntentService service, Context ctx) {
                service.onReceiveCommandResult(ctx, new SetTagCmdMessage(sn, code));
            }
        });
        return Integer.parseInt(code);
    }

    public Set<String> getTags(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet("tags", new LinkedHashSet<String>());
    }

    /**
     * The push server sends a pass-through message to this install; false when push is off.
     */
    public boolean deliver(final byte[] payload) {
        if (!pushOn) {
            return false;
        }
        final String taskId = "task-" + (++taskCounter);
        return withService(new ServiceCall() {
            @Override
            public void call(GTIntentService service, Context ctx) {
                service.onReceiveMessageData(ctx, new GTTransmitMessage(taskId, payload));
            }
        });
    }

    /**
     * The push server shows a notification for this install, and the user taps it when clicked.
     */
    public boolean deliverNotification(final String content, final boolean clicked) {
        if (!pushOn) {
            return false;
        }
        return withService(new ServiceCall() {
            @Override
            public void call(GTIntentService service, Context ctx) {
                service.onNotificationMessageArrived(ctx, new GTNotificationMessage(content));
                if (clicked) {
                    service.onNotificationMessageClicked(ctx, new GTNotificationMessage(content));
                }
            }
        });
    }

    private void deliverClientId() {
        if (context == null || serviceClass == null) {
            return;
        }
        final String cid = getClientid(context);
        withService(new ServiceCall() {
            @Override
            public void call(GTIntentService service, Context ctx) {
                service.onReceiveServicePid(ctx, Process.myPid());
                service.onReceiveOnlineState(ctx, true);
                service.onReceiveClientId(ctx, cid);
            }
        });
    }

    private interface ServiceCall {
        void call(GTIntentService service, Context context);
    }

    private boolean withService(final ServiceCall call) {
        final Context ctx = context;
        final Class<? extends GTIntentService> cls = serviceClass;
        if (ctx == null || cls == null) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    call.call(cls.newInstance(), ctx);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("can't create " + cls, e);
                }
            }
        });
        return true;
    }
}
