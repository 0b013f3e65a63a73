package com.fenvolin.payment.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for the payment pages: the page's action, aimed at its activity in this app.
 */
public class IntentUtils {

    public static Intent createIntent(Context context, String action, Class<?> activityClass) {
        Intent intent = new Intent(action);
        intent.setClass(context, activityClass);
        return intent;
    }

    public static Intent create(Context context, String action, Class<?> activityClass) {
        return createIntent(context, action, activityClass);
    }
}
