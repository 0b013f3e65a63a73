/*
 * Shows one shop's gift cards in two tabs, available and unavailable, paged by
 * GiftCardPagerAdapter inside a NoScrollViewPager. The constructor registers the instance with
 * WDMessager, and an "update_gift_card" message dismisses the dialog. onCreate reads the
 * ShopDiscount and shop index from the arguments. onViewCreated builds tab titles with counts,
 * passes data to the adapter and binds the tabs. It then gives each tab a custom view and restyles
 * it as it is selected or unselected.
 */
package com.jalnelix.transaction.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.order.adapter.GiftCardPagerAdapter;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class GiftCardDialogFragment extends BaseDialogFragment {

    /**
     * Argument key for the serialized ShopDiscount; it must be present, since onViewCreated reads
     * its option lists directly.
     */
    public static final String DISCOUNT_ITEM_KEY = "discount_item";

    /**
     * Argument key for the shop's index; getInt returns 0 when it is absent.
     */
    public static final String SHOP_INDEX_KEY = "shop_index";

    private NoScrollViewPager viewPager;

    private TabLayout tabLayout;

    private ShopDiscount shopDiscount;

    private int shopIndex;

    private List<String> tabTitles;

    private View closeButton;

    public GiftCardDialogFragment() {
        try {
            tabTitles = new ArrayList<>(2);
        } finally {
            // Registration happens at construction, so the subscriber method below can receive
            // messages before the dialog is shown.
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopDiscount = (ShopDiscount) getArguments().getSerializable(DISCOUNT_ITEM_KEY);
        shopIndex = getArguments().getInt(SHOP_INDEX_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lib_transaction_dialog_gift_card_layout, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        closeButton = rootView.findViewById(R.id.close_btn);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        GiftCardPagerAdapter adapter = new GiftCardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Example: options whose isDiscountLine values are 1, 0 and 2 give "可用卡(2)"; a null
        // unavailable list gives "不可用卡(0)".
        tabTitles.add("可用卡(" + countAvailableOptions(shopDiscount.getOptionList()) + ")");
        tabTitles.add("不可用卡(" + (shopDiscount.getUnOptionList() == null ? 0 : shopDiscount.getUnOptionList().size()) + ")");
        adapter.setData(shopDiscount, tabTitles, shopIndex);

        // The tabs are created from the adapter here, so setupTabViews must run after this call,
        // and only after the adapter has its data.
        tabLayout.setupWithViewPager(viewPager, true);
        setupTabViews();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on setupTabViews having given every tab a custom view with tab_tv and
                // tab_item_indicator.
                View view = tab.getCustomView();
                TextView tv = view.findViewById(R.id.tab_tv);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(Color.parseColor("#222222"));
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                view.findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv = view.findViewById(R.id.tab_tv);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setTextColor(Color.parseColor("#737373"));
                tv.setTypeface(Typeface.DEFAULT);
                view.findViewById(R.id.tab_item_indicator).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    private void setupTabViews() {
        // Assumes the pager made one tab per title; a missing tab would be null at getTabAt.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(tabTitles.get(i)));
        }
    }

    private View createTabView(String text) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_gift_card_tab, null);
        TextView tv = view.findViewById(R.id.tab_tv);
        tv.setText(text);
        return view;
    }

    /**
     * Counts options whose isDiscountLine is non-zero; a null list counts as 0.
     */
    private int countAvailableOptions(List<Option> optionList) {
        if (optionList == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).isDiscountLine != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 有礼品卡切换接收消息，弹窗dismiss
     */
    @WDSubscribe(route = "update_gift_card")
    public void giftCardChange(WDMessage wdMessage) {
        // Any gift-card change message closes the dialog through dismiss() rather than
        // dismissDialog().
        dismiss();
    }
}
