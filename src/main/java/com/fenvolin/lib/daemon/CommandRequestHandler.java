package com.fenvolin.lib.daemon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Answers the local command server's requests: the cross-app call (path /call, parameter url)
 * opens the link in this app, as a cross-app call broadcast does; any other path is unknown.
 */
final class CommandRequestHandler {

    private final Context context;

    CommandRequestHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The answer's JSON text; its status is 0 when the command ran. */
    String handle(String path, Map<String, String> params) {
        if ("/call".equals(path)) {
            String url = params.get("url");
            if (TextUtils.isEmpty(url)) {
                return "{\"status\":1,\"message\":\"url missing\"}";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                return "{\"status\":2,\"message\":\"no page for url\"}";
            }
            return "{\"status\":0}";
        }
        return "{\"status\":404,\"message\":\"unknown command\"}";
    }
}
