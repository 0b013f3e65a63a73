package melrelor.receiver;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

/**
 * On Huawei and Honor systems an app that registers many broadcast receivers is stopped unless it
 * is on the system's receiver white list; this puts the app's package on that list. Systems without
 * the list are left alone.
 */
public final class ReceiverPatch {

    private ReceiverPatch() {
    }

    @SuppressWarnings("unchecked")
    public static void patch(Application application) {
        try {
            Context base = application.getBaseContext();
            Field packageInfoField = Class.forName("android.app.ContextImpl").getDeclaredField("mPackageInfo");
            packageInfoField.setAccessible(true);
            Object loadedApk = packageInfoField.get(base);
            Field resourceField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceiverResource");
            resourceField.setAccessible(true);
            Object receiverResource = resourceField.get(loadedApk);
            if (receiverResource == null) {
                return;
            }
            Field whiteListField = receiverResource.getClass().getDeclaredField("mWhiteList");
            whiteListField.setAccessible(true);
            Object whiteList = whiteListField.get(receiverResource);
            if (whiteList instanceof List) {
                List<String> list = (List<String>) whiteList;
                String packageName = application.getPackageName();
                if (!list.contains(packageName)) {
                    list.add(packageName);
                }
            }
        } catch (Throwable ignored) {
            // not a system with a receiver white list
        }
    }
}
