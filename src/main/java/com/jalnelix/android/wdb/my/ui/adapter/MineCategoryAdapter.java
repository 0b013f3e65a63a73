/*
 * Shows the user's collected shop groups as a grid, with an optional section of invalid groups at
 * the end, and picks a holder for each row from the group's groupType. Type 0 rows are bound by
 * MineCategoryHolder with the adapter's viewMode and userId. Type 1 rows are invalid groups, 999
 * is the title of the invalid section, and -1 is a prompt to create a group. The title row's clear
 * action sends a delete request and trims every row from invalidStartIndex to the end of mData, so
 * the caller must keep that index pointing at the first row of the invalid section. Invalid rows
 * and their title span the full width, and group rows take one column.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.fenvolin.qualator.buyer.model.collectshop.InvalidGroupTitleBean;
import com.fenvolin.qualator.buyer.model.collectshop.InvalidGroups;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的收藏Adapter逻辑
 */
public class MineCategoryAdapter extends BaseQuickAdapter<BaseShopGroup> {
    /**
     * Given to type 0 holders, which use it as the target user when viewMode is 0.
     */
    private String userId;
    /**
     * Passed to each group holder, where it changes what the card shows and which tracking event
     * it sends.
     */
    private int viewMode;
    /**
     * Index in mData where the invalid section starts; every row from here to the end is removed
     * when the user confirms clearing. It stays 0 until setInvalidStartIndex is called, and at 0 a
     * clear would remove all rows.
     */
    private int invalidStartIndex;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseShopGroup o, int position) {
        bindGroup(baseViewHolder, o, position);
    }

    public MineCategoryAdapter(String userId, int viewMode) {
        this.userId = userId;
        this.viewMode = viewMode;
        invalidStartIndex = 0;
    }

    public void setInvalidStartIndex(int invalidStartIndex) {
        this.invalidStartIndex = invalidStartIndex;
    }

    protected void bindGroup(BaseViewHolder baseViewHolder, final BaseShopGroup baseShopGroup, int position) {
        // The view type comes from getDefItemViewType, so the casts below hold only while
        // groupType 0 rows are ShopGroup, type 1 rows are InvalidGroup and type 999 rows are
        // InvalidGroupTitleBean.
        if (baseViewHolder.getItemViewType() == 0) {
            MineCategoryHolder categoryHolder = (MineCategoryHolder) baseViewHolder;
            categoryHolder.setViewMode(viewMode);
            categoryHolder.bindGroup(baseShopGroup);
            categoryHolder.setUserId(userId);
        } else if (baseViewHolder.getItemViewType() == 1) {
            InvalidCategoryViewHolder invalidCategoryViewHolder = (InvalidCategoryViewHolder) baseViewHolder;
            // Only the last row of the list gets the bottom background. indexOf searches by
            // equality, so the first equal entry decides.
            invalidCategoryViewHolder.bindInvalidGroup((InvalidGroups.InvalidGroup) baseShopGroup, mData.indexOf(baseShopGroup) == mData.size() - 1);
        } else if (baseViewHolder.getItemViewType() == 999) {
            MineCategoryTitleViewHolder categoryViewHolder = (MineCategoryTitleViewHolder) baseViewHolder;
            categoryViewHolder.bindTitle((InvalidGroupTitleBean) baseShopGroup);
        } else {
            baseViewHolder.getItemViewType();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The group's own groupType is the view type, so the data alone decides which holder a row
        // gets.
        return mData.get(position).groupType;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = getItemView(R.layout.wdb_my_collect_item, parent);
            return new MineCategoryHolder(view);
        } else if (viewType == 1) {
            View view = getItemView(R.layout.wdb_my_invalid_item, parent);
            return new InvalidCategoryViewHolder(view);
        } else if (viewType == 999) {
            View view = getItemView(R.layout.wdb_my_invalid_title_item, parent);
            return new MineCategoryTitleViewHolder(view);
        } else if (viewType == -1) {
            View view = getItemView(R.layout.wdb_my_tip_create_group, parent);
            return new TipCategoryViewHolder(view);
        }
        // Any other groupType gets an empty placeholder view.
        return new BaseViewHolder(new View(mContext));
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Positions past the end of mData span the full width.
        if (position < mData.size()) {
            return getDefItemViewType(position) == 1
                    || getDefItemViewType(position) == 999;
        }
        return true;
    }

    /**
     * Static because it needs nothing from the adapter; it binds one invalid group with its
     * reason, its name and a link to the owner's profile.
     */
    public static class InvalidCategoryViewHolder extends BaseViewHolder {
        public TextView invalidAttributeView;
        public TextView categoryNameView;
        public TextView toPersonalView;

        public InvalidCategoryViewHolder(View view) {
            super(view);
            invalidAttributeView = (TextView) view.findViewById(R.id.invalid_attribute);
            categoryNameView = (TextView) view.findViewById(R.id.category_name);
            toPersonalView = (TextView) view.findViewById(R.id.to_personal);
        }

        public void bindInvalidGroup(final InvalidGroups.InvalidGroup group, boolean isAdapterEnd) {
            if (group == null) {
                return;
            }
            invalidAttributeView.setText(group.getInvalidAttribute());
            if (!TextUtils.isEmpty(group.groupName)) {
                categoryNameView.setText(group.groupName);
            } else {
                categoryNameView.setText("");
            }

            // Without an owner id the listener is cleared, so a recycled holder does not open the
            // profile of the group it showed before.
            if (!TextUtils.isEmpty(group.groupUserId)) {
                toPersonalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", group.groupUserId);
                        WDUT.commitClickEvent("me_collect_group_clean_user", params);
                        WDBRoute.personalProfile(v.getContext(), group.groupUserId, "2");
                    }
                });
            } else {
                toPersonalView.setOnClickListener(null);
            }
            // The last row gets a drawable background and the other invalid rows get a fixed
            // translucent color.
            if (isAdapterEnd) {
                itemView.setBackgroundResource(R.drawable.wdb_my_invalid_title_bg_bottom);
            } else {
                itemView.setBackgroundColor(Color.parseColor("#4DCBCDD3"));
            }
        }
    }

    /**
     * Tapping the whole row opens the create-group page with no preset values and records a click
     * event.
     */
    public static class TipCategoryViewHolder extends BaseViewHolder {

        public TipCategoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDBRoute.createClassify(v.getContext(), null, 1);
                    WDUT.trackClickEvent("collect_create_group");
                }
            });
        }

    }

    /**
     * An inner, non-static class because clearing needs the adapter's mData, invalidStartIndex,
     * context and notify methods.
     */
    public class MineCategoryTitleViewHolder extends BaseViewHolder {
        public TextView invalidNumView;
        public TextView clearView;

        public MineCategoryTitleViewHolder(View view) {
            super(view);
            invalidNumView = (TextView) view.findViewById(R.id.invalid_num);
            clearView = (TextView) view.findViewById(R.id.clear_invalid);
        }

        public void bindTitle(final InvalidGroupTitleBean title) {
            // With no title, or with no invalid groups, nothing on the row is set.
            if (title == null || title.invalidNum <= 0) {
                return;
            }
            StringBuilder title1 = new StringBuilder("失效店集(").append(title.invalidNum).append(")");
            invalidNumView.setText(title1);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.commitClickEvent("me_collect_group_clean");
                    CommonDialog.newInstance()
                            .setTitleText("")
                            .setBodyText("确认清空失效店集吗")
                            .setLeftButtonText("取消")
                            .setCommonButtonText("确定")
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WDUT.commitClickEvent("me_collect_group_clean_confirm");
                                    // The request is only sent here; the rows below are removed at
                                    // once, without waiting for the reply.
                                    deleteInvalidGroups();
                                    // Example: 8 rows with invalidStartIndex 5 give removedCount 3
                                    // and remove indices 7, 6 and 5. Removing from the end keeps
                                    // the indices of the rows still to be removed unchanged.
                                    int removedCount = mData.size() - invalidStartIndex;
                                    int index = mData.size() - 1;
                                    while (index >= invalidStartIndex) {
                                        mData.remove(index);
                                        index--;
                                    }
                                    // Adapter positions include header views, so the header count
                                    // is added to the data index.
                                    notifyItemRangeRemoved(invalidStartIndex + getHeaderLayoutCount(), removedCount);
                                }
                            }).showDialog(mContext);
                }
            });
        }

        private void deleteInvalidGroups() {
            ThorManager.getInstance().getService(AresService.class).delFailureCollectGroup(new ThorCallback<BoolSuccessResult>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, BoolSuccessResult boolSuccessResult) {
                    onDeleteResult(thorStatus, boolSuccessResult);
                }

                @Override
                public void onFailure(ThorException e) {
                    // A failed request shows the error's description as a toast.
                    ToastManager.appDefaultToast(mContext, e.getDescription());
                }

                public void onDeleteResult(ThorStatus status, BoolSuccessResult result) {

                }
            });
        }
    }

}
