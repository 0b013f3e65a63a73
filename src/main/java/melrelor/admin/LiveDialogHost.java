/*
 * Declares what a dialog host offers the live room. It shows dialogs against a fragment manager, a
 * context or an activity, several of them taking listener callbacks from LiveDialogController or
 * GoodsAdapter. It also dismisses dialogs and handles a bitmap or a path, with each handle method
 * returning a boolean.
 */
package melrelor.admin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;

import melrelor.adapter2.GoodsAdapter;

public interface LiveDialogHost {
    void dismissAll();

    void showAnchorView(Context context, View view);

    void showWithListener(Context context, LiveDialogController.ReconnectListener listener);

    void showDialog2(FragmentManager fm);

    void showDialogInContext(FragmentManager fm, Context context);

    void showActivityDialog(FragmentManager fm, FragmentActivity fragmentActivity);

    void showActivityDialogWithCallback(FragmentManager supportFragmentManager, FragmentActivity liveActivity, LiveDialogController.ShareOptionListener shareOptionListener);

    void showCouponDialog(FragmentManager supportFragmentManager, LiveCouponBean item);

    void showGoodsDialog(FragmentManager supportFragmentManager, LiveGoodsBean item);

    void showTimedDialog(FragmentManager fm, String startedAt, long timeStamp, long systemTime);

    void showLiveDialog(FragmentManager supportFragmentManager, GoodsAdapter.GoodsSelectListener listener);

    void showCallbackDialog(FragmentManager fm, LiveDialogController.BoostRushListener listener);

    /**
     * The meaning of the boolean these three handle methods return is left to each implementation.
     */
    boolean handleBitmap(Bitmap bitmap);

    boolean handleUrl(String path);

    boolean handleUrlInContext(String path, Context context);

    /**
     * Unlike dismissAll, which takes no argument, this one targets the dialogs of the given
     * fragment manager.
     */
    void dismissDialog(FragmentManager supportFragmentManager);

    void showCouponFullDialog(FragmentManager supportFragmentManager, LiveCouponBean item);
}
