package melrelor.activity;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finishes the activity a crashed launch or lifecycle message is about, on API 24 and 25.
 */
public class MessageFixerApi24 implements MessageHandler {

    @Override
    public void handleTokenMessage(Message message) {
        // Reads the private "token" field of obj. The other message kinds cast obj to IBinder
        // directly.
        try {
            Object obj = message.obj;
            Field tokenField = obj.getClass().getDeclaredField("token");
            tokenField.setAccessible(true);
            IBinder iBinder = (IBinder) tokenField.get(obj);
            this.finishActivity(iBinder);
        } catch (Exception throwable) {
            // Failures are only printed. The message is left as is and no activity is finished.
            throwable.printStackTrace();
        }
    }

    @Override
    public void handleActivityMessage(Message message) {
        try {
            IBinder iBinder = (IBinder) message.obj;
            this.finishActivity(iBinder);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void handleDestroyMessage(Message message) {
        try {
            IBinder iBinder = (IBinder) message.obj;
            this.finishActivity(iBinder);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void handleFinishMessage(Message message) {
        try {

            IBinder iBinder = (IBinder) message.obj;
            this.finishActivity(iBinder);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }

    }


    private void finishActivity(IBinder iBinder) throws Exception {
        Class<?> mActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        Method getDefaultMethod = mActivityManagerNative.getDeclaredMethod("getDefault");
        Object mIActivityManager = getDefaultMethod.invoke(null);
        // From API 24 the fourth argument is an int: 0 keeps the task when the activity finishes.
        Method finishActivityMethod = mIActivityManager.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class);
        finishActivityMethod.invoke(mIActivityManager, iBinder, 0, null, 0);
    }

}
