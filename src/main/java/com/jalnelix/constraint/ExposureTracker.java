package com.jalnelix.constraint;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Enforces the activity limits of a {@link ConstraintConfig}: tracks every created activity,
 * and after an activity has stayed in front, finishes the oldest instances of any class (or tag
 * group, named by an {@link ConstraintConfig.ActivityTagProvider}) that is open more often than
 * its limit. The bookkeeping is {@link ActivityRegistry}'s; tag providers serve as its page name
 * callbacks.
 */
final class ExposureTracker {

    private final ActivityRegistry registry = new ActivityRegistry();

    /** Counts a created activity. */
    void initPage(Activity activity, Map<String, ConstraintConfig.ActivityTagProvider> tagProviders) {
        registry.trackActivity(activity, adapt(tagProviders));
    }

    /** Forgets a destroyed activity. */
    void destroyPage(Activity activity, Map<String, ConstraintConfig.ActivityTagProvider> tagProviders) {
        registry.untrackActivity(activity, adapt(tagProviders));
    }

    /** Finishes the instances over each limit (class name or tag to the number allowed). */
    void checkExposure(Activity activity, Map<String, Integer> limits,
                       Map<String, ConstraintConfig.ActivityTagProvider> tagProviders) {
        registry.enforceConstraints(activity, limits, adapt(tagProviders));
    }

    private static Map<String, Constraints.OnPageNameCallBack> adapt(
            Map<String, ConstraintConfig.ActivityTagProvider> tagProviders) {
        Map<String, Constraints.OnPageNameCallBack> callbacks = new HashMap<String, Constraints.OnPageNameCallBack>();
        if (tagProviders == null) {
            return callbacks;
        }
        for (Map.Entry<String, ConstraintConfig.ActivityTagProvider> entry : tagProviders.entrySet()) {
            final ConstraintConfig.ActivityTagProvider provider = entry.getValue();
            if (provider == null) {
                continue;
            }
            callbacks.put(entry.getKey(), new Constraints.OnPageNameCallBack() {
                @Override
                public String getPageName(Activity activity) {
                    return provider.provideTag(activity);
                }
            });
        }
        return callbacks;
    }
}
