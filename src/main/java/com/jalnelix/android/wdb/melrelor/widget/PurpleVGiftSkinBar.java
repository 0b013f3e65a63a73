/*
 * Builds a horizontal row of capsule views, one per skin option, and hides itself when there are
 * no options. Each setRow call throws away the previous capsules and inflates new ones. The
 * selected highlight and member badge come from the option flags at that moment. A tap only passes
 * the option to the listener, so the highlight changes only when setRow is called again.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.purple.GiftSkinSelector;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Horizontal row of gift skin capsules.
 */
public class PurpleVGiftSkinBar extends LinearLayout {

    /**
     * Capsules read this field when clicked, so a listener set after setRow still gets clicks from
     * capsules already built.
     */
    @Nullable
    private OnSkinClickListener skinClickListener;

    public PurpleVGiftSkinBar(Context context) {
        this(context, null);
    }

    public PurpleVGiftSkinBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurpleVGiftSkinBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnSkinClickListener(@Nullable OnSkinClickListener listener) {
        this.skinClickListener = listener;
    }

    public void setRow(@Nullable GiftSkinSelector.SkinOptions row) {
        // The old capsules are removed first, so a null or empty row leaves the bar both empty and
        // hidden.
        removeAllViews();
        if (row == null || !row.hasOptions()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final GiftSkinSelector.SkinOption option : row.getOptions()) {
            View itemView = createSkinView(inflater, option);
            // getChildCount() before addView is this capsule's index, so only the first capsule
            // has no left margin.
            addView(itemView, createLayoutParams(getChildCount()));
        }
    }

    private View createSkinView(LayoutInflater inflater, final GiftSkinSelector.SkinOption option) {
        // The bar is passed for layout params without attaching; setRow attaches it with params
        // from createLayoutParams.
        View root = inflater.inflate(R.layout.wdb_live_purple_gift_skin_capsule, this, false);
        View card = root.findViewById(R.id.purple_gift_skin_card);
        TextView nameText = root.findViewById(R.id.purple_gift_skin_name);
        WdImageView icon = root.findViewById(R.id.purple_gift_skin_icon);
        ImageView badge = root.findViewById(R.id.purple_gift_skin_badge);
        nameText.setText(option.getName());
        icon.load(option.getImage());
        card.setBackgroundResource(option.isSelected()
                ? R.drawable.wdb_live_purple_gift_skin_selected_bg
                : R.drawable.wdb_live_purple_gift_skin_bg);
        badge.setVisibility(option.isMemberExclusive() ? VISIBLE : GONE);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skinClickListener != null) {
                    skinClickListener.onSkinClick(option);
                }
            }
        });
        return root;
    }

    private LayoutParams createLayoutParams(int index) {
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (index > 0) {
            // A gap between neighbouring capsules, e.g. 18px at density 3.
            params.leftMargin = dpToPx(6);
        }
        return params;
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSkinClickListener {
        void onSkinClick(GiftSkinSelector.SkinOption option);
    }
}
