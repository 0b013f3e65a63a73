/*
 * Shows an item's discount package combos as swipeable pages in an IndicatorViewPager with a
 * circle indicator. onViewCreated reads the package preferences and comboH5Url from the arguments
 * and hands the combos and the URL to a ComboAdapter. Paging is enabled only when there are two or
 * more combos. The select button forwards to the adapter, which is stored as the SelectListener.
 */
package com.fenvolin.qualator.buyer.goodsdetail.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.ComboAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.widget.CircleViewPagerIndicatorInGood;
import com.fenvolin.qualator.buyer.goodsdetail.widget.IndicatorViewPager;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.List;

public class DiscountPackageDialogInGood extends DetailPageDialogInGood {
    private Button cancelButton;
    private IndicatorViewPager contentPager;
    private CircleViewPagerIndicatorInGood indicator;
    private Button selectButton;
    private ComboAdapter comboAdapter;
    private SelectListener selectListener;
    private GoodsDetailResponse.ItemPreferences itemPreferences;
    private List<GoodsDetailResponse.Combo> combos;
    /**
     * When arguments exist, this is overwritten by the argument value; a missing comboH5Url key
     * makes Bundle.getString return null, which replaces this empty default.
     */
    private String comboH5Url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_detail_dialog_package_in_good, null);
        contentPager = (IndicatorViewPager) view.findViewById(R.id.content_vp);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        selectButton = (Button) view.findViewById(R.id.select_button);
        indicator = (CircleViewPagerIndicatorInGood) view.findViewById(R.id.indicator);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        // With arguments present, the package key must hold an ItemPreferences, because getCombos
        // is called on it without a null check. Without arguments, combos stays null.
        if (null != arg) {
            itemPreferences = (GoodsDetailResponse.ItemPreferences) arg.getSerializable("package");
            comboH5Url = arg.getString("comboH5Url");
            combos = itemPreferences.getCombos();
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is confirmed and logged as item_package_confirm only when a listener
                // is set; that happens at the end of onViewCreated.
                if (selectListener != null) {
                    selectListener.confirm();
                    WDUT.commitClickEvent("item_package_confirm");
                }
            }
        });
        if (null != combos) {
            indicator.setTotaCicleNum(combos.size());
        }
        contentPager.setIndicator(indicator);
        comboAdapter = new ComboAdapter(getContext());
        comboAdapter.setCombos(combos);
        comboAdapter.setComboH5Url(comboH5Url);
        contentPager.setAdapter(comboAdapter);
        // Example: 0 or 1 combo disables paging, and 3 combos enable it.
        if (combos == null || combos.size() <= 1) {
            contentPager.setPagingEnabled(false);
        } else {
            contentPager.setPagingEnabled(true);
        }
        selectListener = comboAdapter;
    }

    /**
     * ComboAdapter is assigned to this type above, and confirm runs when the select button is
     * pressed.
     */
    public interface SelectListener {
        void confirm();
    }
}
