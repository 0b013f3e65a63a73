package com.jalnelix.transaction.cart.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.vap.cart.model.CartTagsRespDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's tabs ("all" is the plain cart, others filter it, e.g. price drops). Until the tabs
 * arrive, the plain cart is the current tab.
 */
public class CartTabView extends LinearLayout {

    public static final String TAB_ALL = "all";

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    private final List<CartTagsRespDTO.CartTab> tabs = new ArrayList<>();
    private TabSelectListener listener;
    private int currentIndex;

    public CartTabView(Context context) {
        super(context);
        init();
    }

    public CartTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the tabs of the answer; the selected one (else the first) becomes current.
     */
    public void setData(CartTagsRespDTO dto) {
        tabs.clear();
        removeAllViews();
        currentIndex = 0;
        if (dto == null || dto.cartTabList == null) {
            return;
        }
        tabs.addAll(dto.cartTabList);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).selected) {
                currentIndex = i;
            }
            final int index = i;
            TextView tab = new TextView(getContext());
            CartTagsRespDTO.CartTab item = tabs.get(i);
            tab.setText(item.count > 0 ? item.tabName + " " + item.count : item.tabName);
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(tab);
        }
        refreshStyles();
    }

    private void select(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        refreshStyles();
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    private void refreshStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean current = i == currentIndex;
            tab.setTextColor(current ? Color.parseColor("#E4393C") : Color.parseColor("#333333"));
            tab.getPaint().setFakeBoldText(current);
            tab.invalidate();
        }
    }

    public String getCurrentTabKey() {
        if (currentIndex < tabs.size() && !TextUtils.isEmpty(tabs.get(currentIndex).tabKey)) {
            return tabs.get(currentIndex).tabKey;
        }
        return TAB_ALL;
    }

    public String getCurrentTabName() {
        if (currentIndex < tabs.size() && tabs.get(currentIndex).tabName != null) {
            return tabs.get(currentIndex).tabName;
        }
        return "";
    }

    /**
     * True while the plain cart (not a filtered tab) is shown.
     */
    public boolean isCartTab() {
        return TAB_ALL.equals(getCurrentTabKey());
    }
}
