/*
 * Implements the message callbacks by taking an activity token from a Message and asking the
 * system activity manager to finish that activity, which it reaches by reflection through
 * ActivityManagerNative.getDefault(). The token callback reads a declared "token" field from
 * message.obj, while the other three cast message.obj itself to IBinder. Every callback prints and
 * swallows any exception, so a failed lookup or call leaves the activity running.
 */
package melrelor.activity;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过 ActivityManagerNative 反射结束消息对应的Activity
 */
public class MessageFixerApi15 implements MessageHandler {

    @Override
    public void handleTokenMessage(Message message) {
        try {
            Object obj = message.obj;
            // getDeclaredField searches only the exact runtime class of obj, not its superclasses;
            // a missing field or a null obj throws, and the catch below absorbs it.
            Field token = obj.getClass().getDeclaredField("token");
            token.setAccessible(true);
            //反射获得token
            IBinder iBinder = (IBinder) token.get(obj);
            finishActivity(iBinder);

        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void handleActivityMessage(Message message) {
        try {
            IBinder iBinder = (IBinder) message.obj;
            finishActivity(iBinder);
        } catch (Exception throwable) {
            throwable.printStackTrace();

        }

    }

    @Override
    public void handleDestroyMessage(Message message) {
        try {

            IBinder iBinder = (IBinder) message.obj;
            finishActivity(iBinder);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void handleFinishMessage(Message message) {
        try {
            IBinder iBinder = (IBinder) message.obj;
            finishActivity(iBinder);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }

    }

    private void finishActivity(IBinder iBinder) throws Exception {
        Class<?> mActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        Method getDefaultMethod = mActivityManagerNative.getDeclaredMethod("getDefault");
        Object mIActivityManager = getDefaultMethod.invoke(null);
        // Looks up the three-argument finishActivity(IBinder, int, Intent); if the manager class
        // lacks it, NoSuchMethodException reaches the caller's catch.
        Method finishActivityMethod = mIActivityManager.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class);

        // Passes result code 0 and no result Intent.
        finishActivityMethod.invoke(mIActivityManager, iBinder, 0, null);
    }
}
