/*
 * Shows a bottom-anchored dialog that itemises a cart settlement: the goods total, one row per
 * promotion discount, a highlighted total discount and the final amount due. The static show()
 * puts the settlement detail and a bottom-bar flag into the fragment arguments. onCreateView reads
 * the flag to size the bottom padding. onViewCreated reads the detail, dismisses at once if it is
 * absent, and otherwise calls fillDetails to rebuild the rows. Both the goods total and the final
 * amount gain a points suffix when totalPoint is neither empty nor "0".
 */
package com.jalnelix.transaction.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;

/**
 * 购物车-优惠详情弹窗
 */
public class CartPromotionDetailDialogFragment extends BaseDialogFragment {
    private ImageView closeButton;
    private LinearLayout promotionContainer;
    private TextView totalPriceNameView;
    private TextView totalPriceView;

    private RefreshCartPromotionResp.CartSettlementDetail settlementDetail;

    /**
     * Set directly by setBottomBarVisible and again from the arguments, so a fragment recreated
     * from its arguments keeps the same value.
     */
    private boolean showBottomBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.lib_transaction_dialog_fragmet_cart_promotion_detail, null);
        if (getArguments() != null) {
            // The current field value is the fallback, so a missing key keeps whatever
            // setBottomBarVisible stored.
            showBottomBar = getArguments().getBoolean("showBottomBar", showBottomBar);
        }
        // Reserves 101dp of bottom space when showBottomBar is true and 50dp otherwise, so the
        // last rows are not covered at the bottom of the screen.
        view.setPadding(0, 0, 0, showBottomBar ? TransactionUtil.Companion.dp2px(101f) : TransactionUtil.Companion.dp2px(50f));
        closeButton = view.findViewById(R.id.close_btn);
        promotionContainer = view.findViewById(R.id.content_promotion);
        totalPriceNameView = view.findViewById(R.id.tv_total_price_name);
        totalPriceView = view.findViewById(R.id.tv_total_price);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The detail is read here rather than in onCreateView, after the views are bound; a null
        // detail leaves nothing to show, so the dialog closes before any listener or row is set
        // up.
        settlementDetail = (RefreshCartPromotionResp.CartSettlementDetail) getArguments().getSerializable("cartSettlementDetail");
        if (settlementDetail == null) {
            dismissDialog();
            return;
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        fillDetails();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // A bottom gravity and a full-screen size with dimAmount 0 leave the area behind the
            // dialog undimmed while the layout decides where the visible panel sits.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public static void show(Context context, RefreshCartPromotionResp.CartSettlementDetail settlementDetail, boolean showBottomBar) {
        CartPromotionDetailDialogFragment dialog = new CartPromotionDetailDialogFragment();
        // The flag is stored both on the field and in the arguments; onCreateView re-reads the
        // argument, which takes precedence.
        dialog.setBottomBarVisible(showBottomBar);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cartSettlementDetail", settlementDetail);
        bundle.putBoolean("showBottomBar", showBottomBar);
        dialog.setArguments(bundle);
        BaseDialogFragment.showFragment(dialog, context);
    }

    private void setBottomBarVisible(boolean visible) {
        showBottomBar = visible;
    }

    /**
     * 填充优惠详情
     */
    private void fillDetails() {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // rows.
        promotionContainer.removeAllViews();
        // Example: totalPrice "99.00" with totalPoint "200" gives "¥99.00+200积分"; with totalPoint
        // empty or "0" it gives "¥99.00".
        if (TextUtils.isEmpty(settlementDetail.totalPoint) || settlementDetail.totalPoint.equals("0")) {
            addRow("商品总价", "¥" + settlementDetail.totalPrice);
        } else {
            addRow("商品总价",
                    "¥" + settlementDetail.totalPrice + "+" + settlementDetail.totalPoint + "积分");
        }

        // A null or empty promotion list adds no per-promotion rows, but the total-discount row
        // below is still shown.
        if (!CollectionUtil.isEmpty(settlementDetail.cartSettlementPromotionViews)) {
            for (RefreshCartPromotionResp.CartSettlementPromotionView promotion : settlementDetail.cartSettlementPromotionViews) {
                addRow(promotion.name, "-¥" + promotion.discountFee);
            }
        }
        addRowWithColor("共优惠", "-¥" + settlementDetail.totalDiscountFee, 0xFFF2263F);
        totalPriceNameView.setText("合计：");
        // The same points rule as the first row applies, but with promotionPrice, the amount after
        // discounts.
        if (TextUtils.isEmpty(settlementDetail.totalPoint) || settlementDetail.totalPoint.equals("0")) {
            totalPriceView.setText("¥" + settlementDetail.promotionPrice);
        } else {
            totalPriceView.setText(
                    "¥" + settlementDetail.promotionPrice + "+" + settlementDetail.totalPoint + "积分");
        }
    }

    private void addRow(String name, String price) {
        // Plain rows use opaque black for the price text; only the total-discount row passes its
        // own colour.
        addRowWithColor(name, price, 0xff000000);
    }

    private void addRowWithColor(String name, String price, int priceColor) {
        // Inflating with a null parent means the row gets the container's default layout params
        // when it is added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_item_cart_promotion_detail, null);
        promotionContainer.addView(view);
        TextView nameView = view.findViewById(R.id.tv_left);
        TextView priceView = view.findViewById(R.id.tv_right);
        priceView.setTextColor(priceColor);
        nameView.setText(name);
        priceView.setText(price);
    }
}
