/*
 * Shows a gift balance as a right-aligned row of capsules. setBalance clears the row and adds one
 * capsule per item from PurpleVGiftBalanceSpec.buildSpec. Each capsule has a label and an icon,
 * and when the item has a link, its clicks go to the listener.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalance;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftBalanceSpec;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PurpleVGiftBalanceBar extends LinearLayout {

    /**
     * Read at click time, so a listener set after setBalance still receives clicks from existing
     * capsules. With no listener set, clicks do nothing.
     */
    private CapsuleClickListener clickListener;

    public PurpleVGiftBalanceBar(Context context) {
        this(context, null);
    }

    public PurpleVGiftBalanceBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurpleVGiftBalanceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    public void setOnCapsuleClickListener(CapsuleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBalance(PurpleVGiftBalance balance) {
        removeAllViews();
        PurpleVGiftBalanceSpec.BalanceItems items = PurpleVGiftBalanceSpec.buildSpec(balance);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PurpleVGiftBalanceSpec.BalanceItem item : items.getItems()) {
            // getChildCount is read before addView, so it equals this capsule's index: the first
            // capsule gets no left margin and each later one gets 4 dp.
            addView(createCapsuleView(inflater, item), createParams(getChildCount()));
        }
    }

    private View createCapsuleView(LayoutInflater inflater, PurpleVGiftBalanceSpec.BalanceItem item) {
        // Inflated against this row for its layout params but not attached; addView attaches it
        // with the params from createParams.
        View capsule = inflater.inflate(R.layout.wdb_live_purple_gift_balance_capsule, this, false);
        TextView textView = capsule.findViewById(R.id.purple_gift_balance_text);
        WdImageView iconView = capsule.findViewById(R.id.purple_gift_balance_icon);
        textView.setText(item.getLabel());
        // Bundled icon chosen by kind, otherwise load the image URL.
        if (item.isImageBlank()) {
            iconView.load(iconForKind(item.getKind()));
        } else {
            iconView.load(item.getImageUrl());
        }
        // Capsules without a link are made non-clickable and get no listener.
        capsule.setClickable(item.hasLink());
        if (item.hasLink()) {
            capsule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCapsuleClick(item);
                    }
                }
            });
        }
        return capsule;
    }

    private int iconForKind(PurpleVGiftBalanceSpec.Kind kind) {
        // V_ELECTRIC gets the electric icon; every other kind falls back to the coin icon.
        return kind == PurpleVGiftBalanceSpec.Kind.V_ELECTRIC
                ? R.drawable.wdb_live_purple_gift_v_electric_icon
                : R.drawable.wdb_live_purple_gift_v_coin_icon;
    }

    private LinearLayout.LayoutParams createParams(int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index > 0) {
            params.leftMargin = dpToPx(4);
        }
        return params;
    }

    /**
     * Rounds half up for positive sizes. Example: 4 dp at density 2.625 gives 10.5, plus 0.5 is 11
     * px.
     */
    private int dpToPx(int dp) {
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    public interface CapsuleClickListener {
        void onCapsuleClick(PurpleVGiftBalanceSpec.BalanceItem item);
    }
}
