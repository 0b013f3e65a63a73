/*
 * A popup tip that closes itself 5 seconds after it is shown. The constructor builds a Runnable
 * that writes false under KEY_SHOW_SHOP_TIP with FileUtil.saveBoolean and then dismisses the popup
 * if it is still visible. show posts it on the content view, and dismiss removes it and nulls the
 * field. Because of this, only a timed close writes the flag, and once dismissed the same instance
 * schedules no timer on later shows.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.view.View;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.ui.view.popup.BasePopup;

public class ShopTipPopup extends BasePopup<ShopTipPopup> {

    View tipView;

    public static ShopTipPopup create(Context context) {
        return new ShopTipPopup(context);
    }

    Runnable dismissTask;
    /**
     * Key under which the timer stores false.
     */
    public static final String KEY_SHOW_SHOP_TIP = "SP_KEY_SHOW_SHOP_TIP";

    public ShopTipPopup(Context context) {
        setContext(context);
        setFocusAndOutsideEnable(false);
        this.dismissTask = new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.saveBoolean(AppUtil.getAppContext(), KEY_SHOW_SHOP_TIP, false);
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onCreateContent() {
        // The popup uses this layout, accepts outside touches and leaves the background undimmed.
        setContentView(R.layout.wdb_im_pop_tips);
        setOutsideTouchable(true);
        setBackgroundDimEnable(false);
    }

    @Override
    protected void onContentViewReady(final View contentView, final ShopTipPopup popup) {
        tipView = contentView.findViewById(R.id.ll_tips);
    }

    @Override
    public void show(View anchor, int xOff, int yOff, int gravity, int dm) {
        // No window means no show and no timer.
        if (getPopupWindow() == null) {
            return;
        }
        // Failures while showing are printed and swallowed, and the timer is posted only after
        // super.show returns normally.
        try {
            super.show(anchor, xOff, yOff, gravity, dm);
            // 设置5秒后自动消失
            if (dismissTask != null) {
                // 5 * 1000 = 5000 ms.
                getContentView().postDelayed(dismissTask, 5 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissTask != null) {
            // Removing the callback stops a pending timer from writing the flag after a manual
            // dismiss; nulling the field also skips the timer on any later show.
            getContentView().removeCallbacks(dismissTask);
            dismissTask = null;
        }
    }
}
