/*
 * Shows a product's combo offers as a count line and a horizontal list. Every constructor ends in
 * initView, which inflates the layout, creates a ComboAdapter and attaches it to the RecyclerView
 * with a horizontal LinearLayoutManager. setData makes the view visible, stores the list, writes
 * the count text and passes the list to the adapter. It also sets a click handler on the whole
 * view that opens the first combo's activityUrl through HybridClient.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.ComboAdapter;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 店铺套餐(商品Item)
 */

public class ShopPacketView extends LinearLayout {

    /**
     * Replaced by each setData call. The click handler reads this field when clicked rather than
     * capturing it, so it always sees the most recently set list.
     */
    private List<ItemInfoResponse.Combo> comboList = new ArrayList<>();

    ComboAdapter comboAdapter;

    TextView countView;

    RecyclerView packageRecycle;

    public ShopPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public ShopPacketView(Context context) {
        this(context, null);
    }

    public ShopPacketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Vertical orientation stacks the children inflated into this LinearLayout.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_package_horizontal_ll, this);
        countView = findViewById(R.id.package_num_tv);
        packageRecycle = findViewById(R.id.package_content_rv);
        comboAdapter = new ComboAdapter();
        packageRecycle.setAdapter(comboAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        packageRecycle.setLayoutManager(linearLayoutManager);
    }

    public void setData(List<ItemInfoResponse.Combo> comboList) {
        // Made visible on every call. An empty list does not hide the view; it only shows a count
        // of 0.
        setVisibility(View.VISIBLE);
        this.comboList = comboList;
        // comboList must be non-null. Its size is placed in the message, so three combos give
        // 该商品共有3个优惠套餐.
        countView.setText("该商品共有" + comboList.size() + "个优惠套餐");
        // Gives the adapter the same list reference that this view stores.
        comboAdapter.setCombos(this.comboList);
        // A tap opens the first combo's activityUrl, and does nothing while the list is empty.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至套餐列表
                if (ShopPacketView.this.comboList.isEmpty()) {
                    return;
                }
                HybridClient.request(v.getContext(), ShopPacketView.this.comboList.get(0).activityUrl);
            }
        });
    }


}
