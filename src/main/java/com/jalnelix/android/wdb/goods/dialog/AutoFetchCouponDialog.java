/*
 * Modal dialog shown after a cash coupon is fetched automatically. It reads the coupon from the
 * "coupon_info" argument in onViewCreated and shows either a min–max range or a single amount,
 * converted from cents. Back presses and outside taps are ignored, so the close button is the only
 * user exit. dismissDialog closes the dialog and then notifies the optional DismissListener. The
 * window is sized to 280dp wide and centred once the activity exists.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.AutoFetchCashCouponResponse;

public class AutoFetchCouponDialog extends DialogFragment {
    private ImageView closeBtn;
    private LinearLayout multiplePriceLayout;
    private LinearLayout singlePriceLayout;
    private TextView lowPriceText;
    private TextView highPriceText;
    private TextView singlePriceText;
    private TextView useConditionText;
    private TextView useTimeView;
    private AutoFetchCashCouponResponse.CashCouponFetch couponInfo;
    private DismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a custom style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.wdb_goods_QRShareDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which has not happened yet when
        // onCreateView runs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.wdb_goods_auto_fetch_cash_coupon_layout, container);
        closeBtn = rootView.findViewById(R.id.close_btn);
        multiplePriceLayout = rootView.findViewById(R.id.multiple_rows_price_ll);
        singlePriceLayout = rootView.findViewById(R.id.single_row_price_ll);
        lowPriceText = rootView.findViewById(R.id.low_price_tv);
        highPriceText = rootView.findViewById(R.id.high_price_tv);
        singlePriceText = rootView.findViewById(R.id.single_price_tv);
        useConditionText = rootView.findViewById(R.id.use_condition_tv);
        useTimeView = rootView.findViewById(R.id.use_time_tv);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With both flags off, only dismissDialog can close the dialog, so the listener is always
        // told when it goes away.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        Bundle data = getArguments();
        // Callers must put the CashCouponFetch under "coupon_info" in the arguments Bundle.
        couponInfo = (AutoFetchCashCouponResponse.CashCouponFetch) data.getSerializable("coupon_info");
        // With no coupon, nothing is bound. The dialog closes at once and still notifies the
        // listener.
        if (couponInfo == null) {
            dismissDialog();
            return;
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // A random coupon shows a range only when both bounds exist and differ. For example, min
        // 500 and max 1500 cents pass 5.0 and 15.0 to PriceUtil. Equal bounds, or only one bound,
        // show a single amount. If both bounds are null, neither price layout is made visible.
        if (couponInfo.random) {
            if (couponInfo.maxAmountCent != null && couponInfo.minAmountCent != null && !couponInfo.maxAmountCent.equals(couponInfo.minAmountCent)) {
                multiplePriceLayout.setVisibility(View.VISIBLE);
                lowPriceText.setText(PriceUtil.getPriceString(Double.valueOf(couponInfo.minAmountCent) / 100));
                highPriceText.setText(PriceUtil.getPriceString(Double.valueOf(couponInfo.maxAmountCent) / 100));
            } else if (couponInfo.maxAmountCent != null) {
                singlePriceLayout.setVisibility(View.VISIBLE);
                singlePriceText.setText(PriceUtil.getPriceString(Double.valueOf(couponInfo.maxAmountCent) / 100));
            } else if (couponInfo.minAmountCent != null) {
                singlePriceLayout.setVisibility(View.VISIBLE);
                singlePriceText.setText(PriceUtil.getPriceString(Double.valueOf(couponInfo.minAmountCent) / 100));
            }
        } else {
            singlePriceLayout.setVisibility(View.VISIBLE);
            // A fixed coupon shows its reduce value, treated as cents like the random bounds.
            singlePriceText.setText(PriceUtil.getPriceString(Double.valueOf(couponInfo.reduce) / 100));
        }
        useConditionText.setText(couponInfo.thresholdText);
        useTimeView.setText(couponInfo.useTimeText);
    }

    /**
     * The listener is called even when the Dialog is already gone, so its callback can run with no
     * dialog to dismiss.
     */
    private void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // The window exists only after onCreateDialog, so its size and position are set here
        // rather than in onCreateView.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 280f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from the fragment transaction is swallowed. The dialog is then
        // simply not shown and the listener is not called.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Must be set before dismissal to receive the callback.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
