package com.fenvolin.payment.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for the payment pages ({@link com.fenvolin.payment.util.IntentUtils}), under the name the
 * password pages use.
 */
public class IntentUtils extends com.fenvolin.payment.util.IntentUtils {

    public static Intent buildIntent(Context context, String action, Class<?> activityClass) {
        return createIntent(context, action, activityClass);
    }
}
