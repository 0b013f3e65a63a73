package com.jalnelix.android.wdb.backuser.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;

import java.util.ArrayList;
import java.util.List;

import melrelor.backuser.GoodsAdapter;

/**
 * The goods the buyer bought from one shop, shown over the write list; each row opens its goods'
 * detail.
 */
public class RecentBoughtGoodsPopWindow extends DialogFragment {

    private static final String KEY_SHOP = "shop";
    private static final String KEY_GOODS = "goods";

    public static RecentBoughtGoodsPopWindow newInstance(BackUserFamiliarResponse.ShopInfo shop,
                                                         List<BackUserFamiliarResponse.GoodInfo> goods) {
        RecentBoughtGoodsPopWindow dialog = new RecentBoughtGoodsPopWindow();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SHOP, shop);
        args.putSerializable(KEY_GOODS, new ArrayList<>(goods));
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_backuser_recent_bought_goods, container, false);
        BackUserFamiliarResponse.ShopInfo shop =
                (BackUserFamiliarResponse.ShopInfo) requireArguments().getSerializable(KEY_SHOP);
        List<BackUserFamiliarResponse.GoodInfo> goods =
                (List<BackUserFamiliarResponse.GoodInfo>) requireArguments().getSerializable(KEY_GOODS);
        ((TextView) view.findViewById(R.id.bought_goods_title)).setText(
                String.format("在%s买过的商品", shop.shopName));
        RecyclerView list = view.findViewById(R.id.bought_goods_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        GoodsAdapter adapter = new GoodsAdapter();
        adapter.setShopId(shop.shopId);
        list.setAdapter(adapter);
        adapter.setNewData(goods);
        return view;
    }
}
