/*
 * Reports the screen width measured in the display's unrotated orientation. getDisplayRect reads
 * the current display size and its rotation, swapping the two sides when the screen is turned a
 * quarter, and getScreenWidth takes the width of that rectangle.
 */
package com.fenvolin.lib.wdpermission;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class DisplayUtils {
    public static Logger logger = LoggerFactory.getLogger("WDPermission");


    public static final int getScreenWidth(Context context) {
        return getDisplayRect(context).width();
    }

    private static final Rect getDisplayRect(Context context) {
        WindowManager wm= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Rect outRect = new Rect();
        Point point = new Point();
        display.getSize(point);
        // At ROTATION_90 or ROTATION_270 the sides are swapped, so a current size of 2340x1080
        // gives a rectangle 1080 wide and 2340 tall; at 0 or 180 the size is kept as read.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            outRect.bottom = point.y;
            outRect.right = point.x;
        } else {
            outRect.bottom = point.x;
            outRect.right = point.y;
        }
        return outRect;
    }

}
