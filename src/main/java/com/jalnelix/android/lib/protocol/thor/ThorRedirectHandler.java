/*
 * Declares onRedirect for a ThorStatus, plus a DEFAULT that opens a URL carried in the status
 * inside the current app. DEFAULT acts only when the sub-code equals ThorCode.REDIRECT_H5's. It
 * parses the status data as JSON, reads its "redirect" field, and starts an ACTION_VIEW intent
 * restricted to the app's own package. Any other input makes it return without doing anything.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.fenvolin.nav.Nav;

import org.json.JSONObject;

public interface ThorRedirectHandler {

    void onRedirect(Context context, String url, String versionName, String channel, ThorStatus status);

    ThorRedirectHandler DEFAULT = new ThorRedirectHandler() {

        @Override
        public void onRedirect(Context context, String url, final String versionName, final String channel, ThorStatus status) {
            if (context == null) {
                return;
            }
            if (status == null) {
                return;
            }
            if (status.getSubCode() != ThorCode.REDIRECT_H5.getSubCode()) {
                return;
            }
            Object data = status.getData();
            if (data == null) {
                return;
            }
            try {
                // The data's toString must be a JSON object; a parse failure lands in the catch
                // and nothing opens. optString yields an empty string for a missing key.
                JSONObject jsonObject = new JSONObject(data.toString());
                String urlString = jsonObject.optString("redirect");
                if (urlString == null || urlString.length() == 0) {
                    return;
                }
                Uri uri = Uri.parse(urlString);
                if (uri.getScheme() == null || uri.getScheme().length() == 0) {
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage limits the intent to this app. The method returns early when
                // Nav.resolveActivity finds nothing, rather than letting startActivity fail.
                intent.setPackage(context.getPackageName());
                if (Nav.resolveActivity(context, intent) == null) {
                    return;
                }

                startRedirectIntent(context, intent);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Follows getBaseContext through the ContextWrapper chain until it meets an Activity. It
        // returns null once it reaches a context that is not a wrapper.
        Activity findActivity(Context context) {
            if (context == null) {
                return null;
            }
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        void startRedirectIntent(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            Activity activity = findActivity(context);
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // so the flag is added only on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    };
}
