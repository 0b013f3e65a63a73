/*
 * Shows a dialog fragment listing the item groups of a SeperateBuyResp and refreshes each group's
 * promotion data from the server. onCreateView inflates the layout and sets up a vertical list;
 * onViewCreated reads the response and the selected items from the arguments, fills
 * SeparateBuyGroupAdapter, and sends one request carrying every group's item ids. The answer is
 * matched to the groups by position and stored on them before the adapter is told to redraw.
 */
package com.jalnelix.transaction.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionReq;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyResp;

import java.util.ArrayList;
import java.util.List;

import melrelor.separatebuy.SeparateBuyGroupAdapter;

public class SeparateBuyDialogFragment extends BaseDialogFragment {
    private ImageView closeButton;
    private TextView tipText;
    private RecyclerView contentList;

    /**
     * Read from the arguments in onViewCreated; the promotion callback writes responses into its
     * groups.
     */
    private SeperateBuyResp buyInfo;
    private ArrayList<RefreshCartPromotionResp.SelectedItem> selectedItems;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent and returned as the fragment's view.
        View view = inflater.inflate(R.layout.lib_transaction_dialog_fragmet_select_goods_balance, null);
        closeButton = view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        tipText = view.findViewById(R.id.tip_tv);
        contentList = view.findViewById(R.id.content_rlv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(contentList.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentList.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // The keys separateBuyInfo and selShopChangeItemList must match what the caller puts in
        // the bundle; without buyInfo the dialog is dismissed before any request is sent.
        buyInfo = (SeperateBuyResp) bundle.getSerializable("separateBuyInfo");
        selectedItems = (ArrayList<RefreshCartPromotionResp.SelectedItem>) bundle.getSerializable("selShopChangeItemList");
        if (buyInfo == null) {
            dismissDialog();
            return;
        }
        tipText.setText(buyInfo.desc);

        final SeparateBuyGroupAdapter adapter = new SeparateBuyGroupAdapter();
        // The adapter receives the groups, the selected items and this fragment.
        adapter.setData(buyInfo.groups, selectedItems, SeparateBuyDialogFragment.this);
        // request thor and refresh promotions
        RefreshCartPromotionReq req = new RefreshCartPromotionReq();
        // groupedIds holds one id list per group in group order; groups with items a, b and c give
        // [[a, b], [c]], so the response list can be matched back by index.
        req.groupedIds = new ArrayList<>();
        for (SeperateBuyResp.Group group : buyInfo.groups) {
            List<String> localIds = new ArrayList<>();
            for (SeperateBuyResp.Item item : group.items) {
                localIds.add(item.id);
            }
            req.groupedIds.add(localIds);
        }
        // The lifecycle callback is tied to this fragment through its constructor argument.
        ThorService.getCartThorServer().refreshCartPromotion(req, new ThorLifecycleCallback<List<RefreshCartPromotionResp>>(SeparateBuyDialogFragment.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, List<RefreshCartPromotionResp> refreshCartPromotionResps) {
                handleRefreshResult(thorStatus, refreshCartPromotionResps);
            }

            public void handleRefreshResult(ThorStatus thorStatus, final List<RefreshCartPromotionResp> refreshCartPromotionResps){
                // Responses are applied only when both lists are non-empty and the same length,
                // since the response at index i is taken to belong to group i.
                if (CollectionUtil.isEmpty(refreshCartPromotionResps) || CollectionUtil.isEmpty(buyInfo.groups)) {
                    return;
                }
                if (refreshCartPromotionResps.size() != buyInfo.groups.size()) {
                    return;
                }
                for (int i=0; i < refreshCartPromotionResps.size(); i++) {
                    RefreshCartPromotionResp resp = refreshCartPromotionResps.get(i);
                    buyInfo.groups.get(i).refreshCartPromotionResp = resp;
                }
                adapter.notifyDataSetChanged();
            }

            // A failure leaves the groups without refreshed promotion data and changes nothing on
            // screen.
            @Override
            public void onFailureWithLifecycle(ThorException e) {

            }
        });
        // The adapter is attached after the request is sent; the success handler redraws it
        // through notifyDataSetChanged.
        contentList.setAdapter(adapter);

    }
}
