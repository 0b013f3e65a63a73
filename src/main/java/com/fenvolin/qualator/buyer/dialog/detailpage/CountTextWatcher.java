package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * Follows the SKU dialog's count: it becomes the chosen count, and the minus and plus buttons are on
 * only while the count can go down (above one) or up (below the stock shown).
 */
class CountTextWatcher implements TextWatcher {

    private final ProductSKUDialog dialog;

    CountTextWatcher(ProductSKUDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int count = parse(s.toString());
        ProductSKUDialog.selectedCount = count;
        View root = dialog.getView();
        if (root == null) {
            return;
        }
        TextView stockView = root.findViewById(R.id.stock);
        int stock = stockView == null ? Integer.MAX_VALUE : parse(stockView.getText().toString());
        setEnabled((ImageView) root.findViewById(R.id.sub), count > ProductSKUDialog.MIN_COUNT,
                R.drawable.product_add_cart_reduce_black, R.drawable.product_add_cart_reduce_gray);
        setEnabled((ImageView) root.findViewById(R.id.add), count < stock,
                R.drawable.product_add_cart_plus_black, R.drawable.product_add_cart_plus_gray);
    }

    private static void setEnabled(ImageView button, boolean enabled, int onRes, int offRes) {
        if (button != null) {
            button.setClickable(enabled);
            button.setImageResource(enabled ? onRes : offRes);
        }
    }

    private static int parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
