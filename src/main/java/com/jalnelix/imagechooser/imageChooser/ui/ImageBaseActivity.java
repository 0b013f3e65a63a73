/*
 * Base activity for the chooser screens. It locks portrait orientation and, on API 19 and up,
 * makes the status bar translucent so StatusBarTintHelper can paint the chooser's status bar color
 * behind it. The ImagePicker singleton's state is written into and read back from the activity's
 * saved-state bundle. The finish and start-activity paths also report this activity to
 * ActivityStore.
 */
package com.jalnelix.imagechooser.imageChooser.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jalnelix.imagechooser.R;
import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.view.StatusBarTintHelper;
import com.vidan.android.navtomain.ActivityStore;

public class ImageBaseActivity extends AppCompatActivity {
    protected StatusBarTintHelper statusBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        // The translucent flag exists only from KITKAT (API 19) on, which matches the
        // @TargetApi(19) on setTranslucentStatus.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // The tint helper is created after the translucent flag is set, and it is kept in a
        // protected field so subclasses can change the tint.
        statusBarHelper = new StatusBarTintHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintResource(R.color.img_chooser_status_bar);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * True only when the permission is currently granted. It does not request the permission.
     */
    public boolean hasPermission(String permission) {
        return (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The ImagePicker singleton is restored from the same bundle that onSaveInstanceState
        // fills below, so the two calls must stay paired.
        ImagePicker.getInstance().restoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ImagePicker.getInstance().saveInstanceState(outState);
    }

    @Override
    public void finish() {
        // ActivityStore is notified only after the platform finish has run.
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {

        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Unlike the other start paths, this one records before delegating, because the call to
        // super returns its boolean result directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
