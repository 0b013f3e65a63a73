/*
 * Shows a user's collected shop groups in one list whose rows are chosen by each item's groupType.
 * Type 0 is bound by ShopGroupViewHolder, 1 by InvalidGroupViewHolder and 999 by
 * InvalidTitleViewHolder; -1 gets a create-group prompt and any other value an empty View.
 * getDefItemViewType feeds onCreateDefViewHolder, which builds the holder, and convert then passes
 * the item to bindGroup, which casts the holder by the same type. setInvalidStartIndex must be
 * given the data index where the invalid section starts before the clear button on the title row
 * is used, because that button removes every item from that index to the end. Types 1 and 999 span
 * the whole row, while types 0 and -1 take one column.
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

public class CollectGroupAdapter extends BaseQuickAdapter<BaseShopGroup> {


    /**
     * Handed to every shop group row through setUserId; a new value from setSourceTag only reaches
     * rows bound after it.
     */
    private String sourceTag;
    private int pageType;
    /**
     * Data index of the first item of the invalid section. The clear action removes from here to
     * the end of mData, so with the default 0 it would empty the whole list.
     */
    private int invalidStartIndex;

    public CollectGroupAdapter(String sourceTag, int pageType) {
        super();
        this.sourceTag = sourceTag;
        this.pageType = pageType;
        this.invalidStartIndex = 0;
    }


    public void setInvalidStartIndex(int startIndex) {
        invalidStartIndex = startIndex;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, BaseShopGroup item, int
            position) {
        bindGroup(viewHolder, item, position);
    }

    protected void bindGroup(BaseViewHolder baseHolder, BaseShopGroup item, int
            position) {
        // Each holder was built in onCreateDefViewHolder for this same view type, so the casts
        // match. Type -1 needs no branch here because CreateGroupViewHolder sets its click action
        // in its constructor.
        if (baseHolder.getItemViewType() == 0) {
            ShopGroupViewHolder holder = (ShopGroupViewHolder)baseHolder;
            holder.setCollectType(pageType);
            holder.bind(item);
            holder.setUserId(sourceTag);
        } else if (baseHolder.getItemViewType() == 1) {
            InvalidGroupViewHolder holder = (InvalidGroupViewHolder)baseHolder;
            boolean isBottom = false;
            // indexOf matches by equals, so only the last item is marked as bottom. If a later
            // item equals an earlier one, it gets the earlier index and is not counted as the
            // bottom.
            int currentIndex = mData.indexOf(item);
            if (currentIndex == mData.size() - 1) {
                isBottom = true;
            }
            holder.bindInvalidGroup((InvalidGroups.InvalidGroup)item, isBottom);
        } else if (baseHolder.getItemViewType() == 999) {
            InvalidTitleViewHolder holder = (InvalidTitleViewHolder)baseHolder;
            holder.bindTitle((InvalidGroupTitleBean)item);
        }

    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // groupType comes straight from the data, so it has to be one of the values
        // onCreateDefViewHolder handles for the row to show content.
        return mData.get(position).groupType;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ShopGroupViewHolder(getItemView(R.layout.wdb_my_collect_item, parent));
        } else if (viewType == 1) {
            return new InvalidGroupViewHolder(getItemView(R.layout.wdb_my_invalid_item, parent));
        }else if (viewType == 999) {
            return new InvalidTitleViewHolder(getItemView(R.layout.wdb_my_invalid_title_item, parent));
        }else if(viewType == -1){
            return new CreateGroupViewHolder(getItemView(R.layout.wdb_my_tip_create_group, parent));
        }else {
            return new BaseViewHolder(new View(mContext));
        }
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Positions past the data, such as footer or load-more rows, always span the full width.
        if (position >= mData.size()) {
            return true;
        } else {
            int itemType = getDefItemViewType(position);
            return itemType == 1 || itemType == 999;
        }
    }


    /**
     * Not static, because the clear action uses the adapter's mData, mContext, invalidStartIndex
     * and notify methods.
     */
    public class InvalidTitleViewHolder extends BaseViewHolder {
        public TextView invalidNumText;
        public TextView clearInvalidButton;

        public InvalidTitleViewHolder(View view) {
            super(view);
            invalidNumText = view.findViewById(R.id.invalid_num);
            clearInvalidButton = view.findViewById(R.id.clear_invalid);
        }

        public void bindTitle(InvalidGroupTitleBean bean) {
            // With no bean or a count of zero or less, the view is left untouched, so a recycled
            // view keeps its earlier text and click listener.
            if (bean == null || bean.invalidNum <= 0) {
                return;
            }

            StringBuilder build = new StringBuilder();
            // For a count of 3 the text reads "失效店集(3)".
            build.append("失效店集").append("(").append(bean.invalidNum).append(")");
            invalidNumText.setText(build);
            clearInvalidButton.setOnClickListener(new View.OnClickListener() {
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
                                    // This only starts the server request. The rows are removed at
                                    // once without waiting for the result, and a failure only
                                    // shows a toast, so the removed rows stay removed.
                                    deleteInvalidGroups();
                                    int removedCount = mData.size() - invalidStartIndex;
                                    // Removes from the end back to invalidStartIndex so that
                                    // indices still to be removed do not shift. For example, with
                                    // 10 items and invalidStartIndex 6, indices 9, 8, 7 and 6 are
                                    // removed and removedCount is 4.
                                    for (int i = mData.size() - 1; i >= invalidStartIndex; i--) {
                                        mData.remove(i);
                                    }
                                    // Adapter positions count header views before the data, so the
                                    // header count is added to the data index.
                                    notifyItemRangeRemoved(invalidStartIndex + getHeaderLayoutCount(), removedCount);
                                }
                            })
                            .showDialog(mContext);
                }
            });
        }

        private void deleteInvalidGroups() {
            ThorManager.getInstance().getService(AresService.class).delFailureCollectGroup(new ThorCallback<BoolSuccessResult>() {
                @Override
                public void onSuccess(ThorStatus status, BoolSuccessResult data) {
                    onDeleteResult(status, data);
                }

                @Override
                public void onFailure(ThorException e) {
                    ToastManager.appDefaultToast(mContext, e.getDescription());
                }

                public void onDeleteResult(ThorStatus status, BoolSuccessResult data) {

                }
            });
        }
    }

    /**
     * Static, since binding only reads the group passed in.
     */
    public static class InvalidGroupViewHolder extends BaseViewHolder {
        public TextView invalidAttributeText;
        public TextView categoryNameText;
        public TextView toPersonalText;

        public InvalidGroupViewHolder(View view) {
            super(view);
            invalidAttributeText = view.findViewById(R.id.invalid_attribute);
            categoryNameText = view.findViewById(R.id.category_name);
            toPersonalText = view.findViewById(R.id.to_personal);
        }

        public void bindInvalidGroup(final InvalidGroups.InvalidGroup group, boolean isNeedBg) {
            if (group == null) {
                return;
            }
            invalidAttributeText.setText(group.getInvalidAttribute());
            if (!TextUtils.isEmpty(group.groupName)) {
                categoryNameText.setText(group.groupName);
            } else {
                // Sets empty text explicitly so a recycled view does not keep the previous group's
                // name.
                categoryNameText.setText("");
            }

            if (!TextUtils.isEmpty(group.groupUserId)) {
                toPersonalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", group.groupUserId);
                        WDUT.commitClickEvent("me_collect_group_clean_user", params);
                        WDBRoute.personalProfile(v.getContext(), group.groupUserId, "2");
                    }
                });
            } else {
                // Clearing the listener stops a recycled view from opening the profile of the
                // group it showed before.
                toPersonalText.setOnClickListener(null);
            }

            // isNeedBg is true only for the last item of the data, which gets the bottom
            // background drawable; every other invalid row gets a flat color.
            if (isNeedBg) {
                itemView.setBackgroundResource(R.drawable.wdb_my_invalid_title_bg_bottom);
            } else {
                itemView.setBackgroundColor(Color.parseColor("#4DCBCDD3"));
            }
        }
    }

    public static class CreateGroupViewHolder extends BaseViewHolder{

        public CreateGroupViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row is the click target; a tap opens the classify-creation route
                    // with null and 1, then records the click event.
                    WDBRoute.createClassify(v.getContext(), null, 1);
                    WDUT.trackClickEvent("collect_create_group");
                }
            });
        }
    }
}
