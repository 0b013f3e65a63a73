/*
 * Defines the contract that barcode capture screens implement, so shared scanning code can reach
 * the viewfinder, the decode handler and the camera reset without knowing the concrete screen.
 */
package com.fenvolin.jsbridge.zxing.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.Result;
import com.fenvolin.compat.BaseActivity;
import com.fenvolin.jsbridge.zxing.view.ViewfinderView;

public abstract class BaseCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    public abstract ViewfinderView getViewfinderView();
    public abstract Handler getHandler();
    /**
     * Receives the decoded result along with the barcode image.
     */
    public abstract void handleDecode(Result obj, Bitmap barcode);
    public abstract void drawViewfinder();
	public abstract void sendResetCameraMessage();

    /**
     * Action and extra key names for passing the scan result back.
     */
    public static final String ACTION_FINISHED = "finished";
    public static final String RESULT = "result";
}
