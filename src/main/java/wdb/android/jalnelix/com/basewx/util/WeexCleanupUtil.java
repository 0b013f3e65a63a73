package wdb.android.jalnelix.com.basewx.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wdb.android.jalnelix.com.basewx.extension.module.NavModule;

/**
 * The open Weex pages by bundle path, so script can close one by its URL (NavModule.popWithUrl);
 * a page is registered when it is made and removed when it goes.
 */
public class WeexCleanupUtil {
    private static final List<HashMap<String, WeakReference<NavModule.WeexNavEvent>>> sNavEvents = new ArrayList<>();

    public static synchronized void onPageCreate(NavModule.WeexNavEvent page, String path) {
        if (page == null || path == null) {
            return;
        }
        HashMap<String, WeakReference<NavModule.WeexNavEvent>> entry = new HashMap<>();
        entry.put(path, new WeakReference<>(page));
        sNavEvents.add(entry);
    }

    public static void onPageCreated(NavModule.WeexNavEvent page, String path) {
        onPageCreate(page, path);
    }

    /**
     * Drops the entries of path, and those whose page is gone.
     */
    public static synchronized void cleanup(String path) {
        for (int i = sNavEvents.size() - 1; i >= 0; i--) {
            HashMap<String, WeakReference<NavModule.WeexNavEvent>> entry = sNavEvents.get(i);
            WeakReference<NavModule.WeexNavEvent> ref = path == null ? null : entry.get(path);
            boolean gone = true;
            for (WeakReference<NavModule.WeexNavEvent> value : entry.values()) {
                if (value != null && value.get() != null) {
                    gone = false;
                }
            }
            if (ref != null || gone) {
                sNavEvents.remove(i);
            }
        }
    }

    public static void onPageDestroyed(String path) {
        cleanup(path);
    }

    public static synchronized List<HashMap<String, WeakReference<NavModule.WeexNavEvent>>> getNavEventList() {
        return new ArrayList<>(sNavEvents);
    }
}
