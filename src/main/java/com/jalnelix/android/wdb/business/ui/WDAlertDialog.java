/*
 * Sets the text colour of the positive button to #333333 after the dialog is created. It reads the
 * appcompat AlertDialog's private mAlert controller by reflection and then that controller's
 * mButtonPositive field. If either field name is absent or access fails, the error is printed or
 * swallowed and the button keeps its theme colour.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import android.widget.Button;

import java.lang.reflect.Field;

public class WDAlertDialog extends AlertDialog{

    /**
     * The constructors are protected, so instances come from subclasses or from code in this
     * package.
     */
    protected WDAlertDialog(@NonNull Context context) {
        super(context);
    }

    protected WDAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected WDAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // These private field names must exist in the appcompat version in use; lookups go by
            // exact name.
            Field alertControllerField = AlertDialog.class.getDeclaredField("mAlert");
            alertControllerField.setAccessible(true);
            Object alertController = alertControllerField.get(this);
            Field mButtonPositive = alertController.getClass().getDeclaredField("mButtonPositive");
            mButtonPositive.setAccessible(true);
            Button button = (Button) mButtonPositive.get(alertController);
            button.setTextColor(Color.parseColor("#333333"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception exception){

        }
    }
}
