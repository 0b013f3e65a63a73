package com.jalnelix.flutter.buyer_base.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;

/**
 * Builds the intent that opens a Flutter route in the given activity class.
 */
public class IntentBuilder<T extends IntentBuilder<T>> {
    private final Class<? extends Activity> activityClass;
    private FlutterRouteOptions routeOptions;

    public IntentBuilder(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    @SuppressWarnings("unchecked")
    public T routeOptions(FlutterRouteOptions routeOptions) {
        this.routeOptions = routeOptions;
        return (T) this;
    }

    /** A context that is no activity starts the page in a new task. */
    public Intent build(Context context) {
        Intent intent = new Intent(context, activityClass);
        if (routeOptions != null) {
            intent.putExtras(routeOptions.toBundle());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
