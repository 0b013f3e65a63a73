/*
 * Finishes the activity named by a token message through ActivityManager.getService(), calling
 * finishActivity with four arguments, the last an int. Only the token callback does any work. It
 * tries three ways in turn to get the token from message.obj: cast it to ActivityTokenHolder, call
 * its getActivityToken method, or read its mActivityToken field. Each later way runs only when the
 * one before it threw. The other three callbacks are empty.
 */
package melrelor.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import melrelor.token.ActivityTokenHolder;

public class MessageFixerApi28 implements MessageHandler {

    @Override
    public void handleTokenMessage(Message message) {
        try {
            // A ClassCastException here, when obj is not an ActivityTokenHolder, moves on to the
            // method route. Because Throwable is caught, errors also trigger the fallback.
            this.finishViaTokenHolder(message);
        } catch (Throwable throwable) {
            throwable.printStackTrace();


            try {
                this.finishViaMethod(message);
            } catch (Throwable ee) {
                ee.printStackTrace();

                try {
                    this.finishViaField(message);
                } catch (Throwable eee) {
                    eee.printStackTrace();
                }
            }
        }

    }

    /**
     * No-op for this message kind on this handler.
     */
    @Override
    public void handleActivityMessage(Message message) {

    }

    @Override
    public void handleDestroyMessage(Message message) {

    }

    @Override
    public void handleFinishMessage(Message message) {

    }


    private void finishViaTokenHolder(Message message) throws Throwable {

        ActivityTokenHolder mTransactionItem = (ActivityTokenHolder) message.obj;

        this.finishActivity(mTransactionItem.getToken());

    }

    private void finishViaField(Message message) throws Throwable {

        Object launchActivityItem = message.obj;

        Class<?> mClientCls = launchActivityItem.getClass();

        Field tokenField = mClientCls.getDeclaredField("mActivityToken");
        tokenField.setAccessible(true);
        IBinder iBinder = (IBinder) tokenField.get(launchActivityItem);

        finishActivity(iBinder);
    }


    private void finishViaMethod(Message message) throws Throwable {

        Object launchActivityItem = message.obj;

        Class<?> mClientCls = launchActivityItem.getClass();

        // The method is invoked without setAccessible, so an inaccessible method throws
        // IllegalAccessException and handleTokenMessage falls through to the field route.
        Method getTokenMethod = mClientCls.getDeclaredMethod("getActivityToken");

        IBinder iBinder = (IBinder) getTokenMethod.invoke(launchActivityItem);

        finishActivity(iBinder);

    }


    private void finishActivity(IBinder iBinder) throws Exception {

        Class<?> mActivityManagerCls = ActivityManager.class;
        Method getService = mActivityManagerCls.getDeclaredMethod("getService");
        Object mIActivityManager = getService.invoke(null);

        // finishActivity(IBinder, int, Intent, int) 4个参数
        Method finishActivity = mIActivityManager.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class);
        // Made accessible before invoke so a non-public implementation method can still be called.
        finishActivity.setAccessible(true);
        // Arguments are result code 0, a null result Intent and 0 for the final int.
        finishActivity.invoke(mIActivityManager, iBinder, 0, null, 0);
    }
}
