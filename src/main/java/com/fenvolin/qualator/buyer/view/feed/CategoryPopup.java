package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.fenvolin.qualator.buyer.request.FeelFlowRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow page's group menu under its title: "全部" (the all group, id "-1") and the user's
 * groups of collected shops (my.followShops). Choosing one tells the listener the group, its row
 * and the filter in force with its feed types; the menu then closes.
 */
public class CategoryPopup {

    public interface OnCategoryPopupListener {
        void onClick(ShopGroup group, int index, List<Integer> selectedIds, FeelFlowRequest.FilterType filterType);

        void onDismiss();
    }

    private final Context context;
    private final ShopGroup defaultGroup;
    private final List<ShopGroup> groups = new ArrayList<>();
    private final LinearLayout rows;
    private final PopupWindow popup;
    private String selectedGroupId;
    private FeelFlowRequest.FilterType filterType = FeelFlowRequest.FilterType.ALL;
    private OnCategoryPopupListener listener;

    public CategoryPopup(Context context, String groupId) {
        this.context = context;
        this.selectedGroupId = groupId;
        defaultGroup = new ShopGroup();
        defaultGroup.setGroupId(String.valueOf(-1));
        defaultGroup.setGroupName("全部");
        groups.add(defaultGroup);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setOnCategoryPopupListener(OnCategoryPopupListener listener) {
        this.listener = listener;
    }

    public ShopGroup getDefaultGroup() {
        return defaultGroup;
    }

    public void setFilterType(FeelFlowRequest.FilterType filterType) {
        this.filterType = filterType;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismissPopup() {
        popup.dismiss();
    }

    /**
     * Opens under the anchor with the given group marked, then brings the user's groups up to date.
     */
    public void show(View anchor, String groupId, List<Integer> selectedIds) {
        selectedGroupId = TextUtils.isEmpty(groupId) ? defaultGroup.getGroupId() : groupId;
        fillRows();
        popup.showAsDropDown(anchor);
        ThorManager.getInstance().getService(AresService.class).getFollowShops(new ThorCallback<ShopGroups>() {
            @Override
            public void onSuccess(ThorStatus status, ShopGroups result) {
                groups.clear();
                groups.add(defaultGroup);
                if (result != null && result.getGroups() != null) {
                    groups.addAll(result.getGroups());
                }
                fillRows();
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
    }

    private void fillRows() {
        rows.removeAllViews();
        int padding = AppUtil.DensityUtil.dip2px(context, 12);
        for (int i = 0; i < groups.size(); i++) {
            final ShopGroup group = groups.get(i);
            final int index = i;
            TextView row = new TextView(context);
            row.setText(group.getGroupName());
            row.setPadding(padding, padding, padding, padding);
            boolean selected = TextUtils.equals(group.getGroupId(), selectedGroupId);
            row.setTextColor(selected ? 0xFFFE5A4C : 0xFF373C43);
            row.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroupId = group.getGroupId();
                    if (listener != null) {
                        listener.onClick(group, index, FeelFlowRequest.getFilterByType(filterType), filterType);
                    }
                    popup.dismiss();
                }
            });
            rows.addView(row);
        }
    }
}
