/*
 * Shows an item's delivery details as rows built from the Bundle arguments: one same-city row, one
 * restricted-area row and one row for each shop address. onViewCreated hides the whole container
 * when all three inputs are empty. Otherwise it appends rows in that fixed order through addRow
 * and addShopAddress.
 */
package com.fenvolin.qualator.buyer.goodsdetail.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.ArrayList;

/**
 * 配送说明
 */
public class DeliveryDetailDialogInGood extends DetailPageDialogInGood {
    private Button cancelButton;
    private LinearLayout container;
    private ArrayList<String> sameCityList;
    private String restrictedArea;
    private ArrayList<GoodsDetailResponse.ShopAddress> shopAddressList;
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_detail_dialog_delivery_in_good, null);
        this.container = (LinearLayout) view.findViewById(R.id.ll_delivery_detail);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Arguments must not be null. Missing keys leave the lists and restrictedArea null, and
        // null is treated the same as empty.
        arguments = getArguments();
        // getSerializable results are cast without a check; a stored value of another type throws
        // ClassCastException.
        sameCityList = (ArrayList<String>) arguments.getSerializable("sameCity");
        shopAddressList = (ArrayList<GoodsDetailResponse.ShopAddress>) arguments.getSerializable("shopaddress");
        restrictedArea = arguments.getString("restrictedArea");
        if (((sameCityList == null || sameCityList.size() == 0)
                && TextUtils.isEmpty(restrictedArea)
                && (shopAddressList == null || shopAddressList.size() == 0))) {
            this.container.setVisibility(View.GONE);
        } else {
            this.container.setVisibility(View.VISIBLE);
            // Same-city entries are joined with no separator, e.g. ["A", "B"] gives "AB". A list
            // holding only empty strings gives "", so no row is added even though the container
            // stays visible.
            String str = "";
            for (int i = 0; sameCityList != null && i < sameCityList.size(); i++) {
                str += sameCityList.get(i);
            }
            if (!TextUtils.isEmpty(str)) {
                addRow("同城", str);
            }
            if (!TextUtils.isEmpty(restrictedArea)) {
                addRow("限地区", restrictedArea);
            }
            for (int i = 0; shopAddressList != null && i < shopAddressList.size(); i++) {
                // Only the first address row shows its title. Later rows set it INVISIBLE, which
                // keeps its space so the rows line up. Example: with 3 addresses the title appears
                // once, above the first.
                if (i == 0) {
                    addShopAddress(true, shopAddressList.get(i));
                } else {
                    addShopAddress(false, shopAddressList.get(i));
                }
            }
        }
    }

    private void addRow(String title, String content) {
        // Inflating with the container and false applies the container's layout params without
        // attaching the view; addView then attaches it, so each call appends one row at the end.
        View view = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.view_detail_dialog_delivery_item, container, false);
        TextView tvTextRight = (TextView) view.findViewById(R.id.tv_title);
        TextView tvText = (TextView) view.findViewById(R.id.tv_content);
        tvTextRight.setText(title);
        tvText.setText(content);
        container.addView(view);
    }

    /**
     * The street goes into the name field and the address into the address field; the business
     * time is shown after a fixed Chinese label.
     */
    private void addShopAddress(boolean isFirst, GoodsDetailResponse.ShopAddress shopAddress) {
        View addressView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.view_detail_dialog_delivery_shop_address_item, container, false);
        TextView name = (TextView) addressView.findViewById(R.id.tv_shop_address_name);
        TextView address = (TextView) addressView.findViewById(R.id.tv_shop_address_address);
        TextView time = (TextView) addressView.findViewById(R.id.tv_shop_address_time);
        TextView title = (TextView) addressView.findViewById(R.id.tv_title);
        title.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);
        name.setText(shopAddress.getStreet());
        address.setText(shopAddress.getAddress());
        time.setText("营业时间：" + shopAddress.getBusinessTime());
        container.addView(addressView);
    }
}
