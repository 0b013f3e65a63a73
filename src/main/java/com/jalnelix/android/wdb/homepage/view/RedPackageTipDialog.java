/*
 * A full-screen dialog that tells the user a red packet was stored or can still be upgraded, with
 * amounts from a HomeCouponUpgradeModel. The nested manager keeps one instance in a static field,
 * creates or replaces it per activity, and runs show and dismiss on the main thread. Each dialog
 * observes its FragmentActivity's lifecycle. On destroy it clears the manager's reference and
 * dismisses itself, and any dismissal removes the observer. onCreate sizes the coupon image, the
 * margins and the window padding from the screen width and height.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeCouponUpgradeModel;

public class RedPackageTipDialog extends Dialog implements DialogInterface.OnDismissListener, LifecycleEventObserver {

    HomeCouponUpgradeModel upgradeModel;
    WDImageView couponImage;
    TextView titleView;
    TextView subtitleView;
    TextView redNumView;
    TextView redLabel;
    RelativeLayout contentLayout;
    LinearLayout textLayout;


    /**
     * This constructor is package-private; instances are created through
     * RedPackageTipDialogManager.show. With a context that is not a FragmentActivity, no lifecycle
     * observer is registered and only the manager or the user can dismiss the dialog.
     */
    RedPackageTipDialog(Context context, HomeCouponUpgradeModel upgradeModel) {
        super(context);
        this.upgradeModel = upgradeModel;
        //设置点击窗体外可否消失,true为可以消失
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (context instanceof FragmentActivity) {
            registerLifecycle((FragmentActivity) context);
        }
        setOnDismissListener(this);
    }

    private void registerLifecycle(FragmentActivity fragmentActivity) {
        Lifecycle lifecycle = fragmentActivity.getLifecycle();
        lifecycle.addObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background, with the full-screen attributes set below, lets the
        // dialog layout draw over the whole screen.
        getWindow().setBackgroundDrawableResource(R.color.wdb_homepage_transparent);
        setContentView(R.layout.wdb_homepage_dialog_redpackage2);
        couponImage = findViewById(R.id.coupon_background);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        redNumView = findViewById(R.id.tvRedNum);
        redLabel = findViewById(R.id.tvRed);
        contentLayout = findViewById(R.id.layout_content);
        textLayout = findViewById(R.id.layout_text);

        if (upgradeModel != null) {
            // The non-upgrade case shows the max-level image and an empty title. The upgrade case
            // shows the click count and the top amount, for example a fullReduce of 2000 formatted
            // from 20.0.
            if (!upgradeModel.continueToUpgrade) {
                couponImage.setImageResource(R.drawable.wdb_homepage_coupon_update_max);
                titleView.setText("");
                subtitleView.setText("红包已放入卡券包");
            } else {
                couponImage.setImageResource(R.drawable.wdb_homepage_coupon_update);
                titleView.setText(String.format("点击%s个红包商品可升级红包", upgradeModel.clickNum));
                subtitleView.setText(String.format("最高%s元", PriceUtil.getPriceString(upgradeModel.fullReduce / 100.)));
            }

            // Shows the reduce-to-maxReduce range in both cases. For example, 500 and 1500 are
            // passed as 5.0 and 15.0.
            redNumView.setText(PriceUtil.getPriceString(upgradeModel.reduce / 100.) + "-" + PriceUtil.getPriceString(upgradeModel.maxReduce / 100.));
            redNumView.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(redNumView.getContext()));
            redLabel.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(redNumView.getContext()));
        }

        // Tapping the content routes through the manager, which dismisses the dialog and also
        // clears its static reference.
        findViewById(R.id.dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPackageTipDialogManager.dismiss2();
            }
        });

        int width = AppUtil.getScreenWidth(getContext());
        int height = AppUtil.getScreenHeight(getContext());
        // Proportions of the screen. On a 1080x1920 screen, the text margin is 213 px, the title
        // margin 28 px, the square coupon 924 px, and the top window padding below 524 px.
        final double textTopMargin = height * 0.11125;
        final double titleTopMargin = height * 0.015;
        final double couponSize = width * 0.856;

        // The layout-param changes are posted to each view's queue, so they apply once the
        // inflated views are attached. The image resource is set again after the resize.
        couponImage.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponImage.getLayoutParams();
                params.width = (int) couponSize;
                params.height = (int) couponSize;
                couponImage.setLayoutParams(params);
                if (upgradeModel != null) {
                    if (!upgradeModel.continueToUpgrade) {
                        couponImage.setImageResource(R.drawable.wdb_homepage_coupon_update_max);
                    } else {
                        couponImage.setImageResource(R.drawable.wdb_homepage_coupon_update);
                    }
                }
            }
        });

        textLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
                params.topMargin = (int) textTopMargin;
                textLayout.setLayoutParams(params);
            }
        });

        titleView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                params.topMargin = (int) titleTopMargin;
                titleView.setLayoutParams(params);
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(p);
        // The top padding pushes the whole content down to just over a quarter of the screen
        // height.
        dialogWindow.getDecorView().setPadding(0, (int) (height * 0.273125), 0, 0);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // On destroy, the observer is removed before dismiss, and any failure is only logged. The
        // manager's static reference is cleared here when it still points at this dialog.
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The identity check keeps a newer dialog, created for another activity, from losing
            // its reference when this one's activity is destroyed.
            if (RedPackageTipDialogManager.dialogInstance == this) {
                RedPackageTipDialogManager.dialogInstance = null;
            }
            try {
                Context context = getContext();
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().removeObserver(this);
                }
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            Context context = getContext();
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).getLifecycle().removeObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class RedPackageTipDialogManager {


        /**
         * Volatile so that the unsynchronized null checks see writes made on other threads. lock
         * guards only the first creation.
         */
        private volatile static RedPackageTipDialog dialogInstance;

        private static Object lock = new Object();

        public static void showForFragment(Fragment fragment, HomeCouponUpgradeModel upgradeModel) {
            // Shows only while the fragment is attached to an activity.
            if (null != fragment && fragment.isAdded()) {
                show(fragment.getActivity(), upgradeModel);
            }
        }

        public static void show(FragmentActivity activity, HomeCouponUpgradeModel upgradeModel) {
            // Double-checked creation for the first dialog. If an instance for the same activity
            // already exists, it is reused and keeps the model it was built with.
            if (dialogInstance == null) {
                synchronized (lock) {
                    if (dialogInstance == null) {
                        dialogInstance = new RedPackageTipDialog(activity, upgradeModel);

                    }
                }
            } else if (dialogInstance.getContext() != activity) {
                //dismiss old and reset
                dismissOld(dialogInstance);
                dialogInstance = new RedPackageTipDialog(activity, upgradeModel);
            }
            // Dialog calls are made on the main thread. From other threads, the call is handed to
            // VExecutorManager's main() executor.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showOnMain();
            } else {
                VExecutorManager.INSTANCE.main().execute(new Runnable() {
                    @Override
                    public void run() {
                        showOnMain();
                    }
                });
            }
        }

        private static void showOnMain() {
            try {
                // Showing is skipped when the dialog is already visible, so repeated show calls do
                // not stack. Exceptions from show are only logged.
                if (dialogInstance != null && !dialogInstance.isShowing()) {
                    dialogInstance.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void dismiss2() {
            // With no instance, there is nothing to dismiss and no thread switch happens.
            if (dialogInstance == null) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dismissOnMain();
            } else {
                VExecutorManager.INSTANCE.main().execute(new Runnable() {
                    @Override
                    public void run() {
                        dismissOnMain();
                    }
                });
            }
        }

        /**
         * Dismisses a replaced dialog without touching dialogInstance, which by then points to, or
         * is about to point to, the new one.
         */
        private static void dismissOld(final RedPackageTipDialog old) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (old.isShowing()) {
                            old.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                VExecutorManager.INSTANCE.main().execute(task);
            }
        }

        private static void dismissOnMain() {
            try {
                if (dialogInstance != null && dialogInstance.isShowing()) {
                    dialogInstance.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reference is cleared even when the dialog was not showing or dismiss threw
                // an exception, so the next show builds a fresh dialog.
                dialogInstance = null;
            }
        }
    }

}
