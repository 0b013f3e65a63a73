/*
 * Shows the cart's expired items as one vertical section, with a header on the first row and a
 * fold that collapses several items into one row until the user taps to expand. Items come from
 * the list passed in, and the fold state lives in the shared cart response's isExpireFold flag. A
 * tap on a row opens goods detail, and a long press offers single-item delete or a find-similar
 * screen. The header's clear button asks for confirmation and then deletes every expired id in one
 * request. When the list ends up empty, the adapter resets the response's invalidItems and removes
 * itself from the parent DelegateAdapter.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.cart.ExpireGoodsItemView;
import com.jalnelix.transaction.cart.FindSimilarItemActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.ui.LongClickDialog;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.DeleteCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant.VIEW_TYPE_EXPIRE_ITEM;

/**
 * 该adapter用于展示过期商品
 */
public class ExpireGoodsAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the same list object the constructor received, so deleteItem removes entries from the
     * caller's list in place.
     */
    protected List<ItemCartModel2> expireItems;
    /**
     * Shared cart response: isExpireFold is read on every count and bind and is cleared by the
     * expand tap, and invalidItems is reset here once the section empties.
     */
    protected QueryCartProxyRespDTO2 cartResp;
    private AlertDialog expireDialog;
    /**
     * Parent adapter that this section removes itself from once no expired items remain.
     */
    protected DelegateAdapter delegateAdapter;

    public ExpireGoodsAdapter(QueryCartProxyRespDTO2 cartResp, DelegateAdapter delegateAdapter, List<ItemCartModel2> invalidItems) {
        this.cartResp = cartResp;
        this.delegateAdapter = delegateAdapter;
        this.expireItems = invalidItems;
    }

    @NonNull
    @Override
    public LayoutHelper onCreateLayoutHelper() {

        // Adds an 8dp top margin above the section, converted to pixels with the context held by
        // WdTransaction.
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        linearLayoutHelper.setMarginTop((int) DestinyUtil.dpToPx(WdTransaction.getInstance().getContext(), 8.0f));

        return linearLayoutHelper;
    }


    /**
     * Holds one expired-item row: the item view plus the header (top), the expand footer (bottom),
     * the clear button, the count text and the arrow icon, all looked up once here.
     */
    public static class ExpireViewHolder extends RecyclerView.ViewHolder {
        public ExpireGoodsItemView goodsItemView;
        private View contentTopView;
        private View contentBottomView;
        private TextView clearButton;
        private TextView topText;
        private VIcon arrowIcon;

        public ExpireViewHolder(View view) {
            super(view);

            this.goodsItemView = view.findViewById(R.id.expire_item);
            this.contentTopView = view.findViewById(R.id.content_top);
            this.contentBottomView = view.findViewById(R.id.content_bottom);

            clearButton = view.findViewById(R.id.tv_clear_expire_item);
            topText = view.findViewById(R.id.tv_top);
            arrowIcon = view.findViewById(R.id.iv_arrow_icon);
            // The arrow's glyph, size and color are fixed at creation, so binding never touches
            // them.
            arrowIcon.setIconData("&#xe733;");
            arrowIcon.setSize(12f);
            arrowIcon.setColor(Color.parseColor("#2B7CDB"));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_expire_item, parent, false);
        return new ExpireViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // 如果有多件失效商品，折叠后只显示一行。
        boolean _hasFoldExtra = expireItems.size() > 1 && cartResp.isExpireFold;

        final ExpireViewHolder expireViewHolder = (ExpireViewHolder) holder;
        // A row stays visible only if the list has items and the row is not a folded extra; for
        // example, 3 folded items hide every position except 0.
        if (!(_hasFoldExtra && position != 0) && !expireItems.isEmpty()) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
        // position indexes expireItems directly, so any change to the list must be followed by a
        // notify so the count and the rows stay in step.
        final ItemCartModel2 model = expireItems.get(position);
        // The final list index gets the rounded-bottom background and 27dp of bottom padding. A
        // later line in this method sets the background again from getItemCount, so when folded
        // the single row 0 also gets the rounded background, while its padding still comes from
        // here.
        bindItemBackground(expireViewHolder.goodsItemView, position == expireItems.size() - 1);
        // The expand footer appears only on row 0 while the section is folded.
        expireViewHolder.contentBottomView.setVisibility(position == 0 && _hasFoldExtra ? View.VISIBLE : View.GONE);
        expireViewHolder.contentBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag on the shared response makes getItemCount return the full
                // size, and notifyDataSetChanged rebinds, so 3 folded items go from 1 row to 3.
                cartResp.isExpireFold = false;
                notifyDataSetChanged();
            }
        });

        //限制顶部view的显示，只有在ExpireItem第一个位置时显示
        expireViewHolder.contentTopView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // An empty listener still makes the header clickable, so taps on it are taken by the
        // header and do not reach the row's click listener set below.
        expireViewHolder.contentTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //设置最后一件失效商品所在的itemView的背景
        expireViewHolder.goodsItemView.setBackgroundResource(position == getItemCount() - 1 ? R.drawable.lib_transaction_bg_white_bottom_radiu : R.color.lib_transaction_white);

        // The header counts the whole list even when folded, so 3 folded items still read as
        // three.
        int expireItemSize = expireItems.size();
        //设置顶部提示失效商品条数
        expireViewHolder.topText.setText("失效商品" + expireItemSize + "件");
        expireViewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's confirm disables the button until the clear fails, which blocks
                // repeated taps. On success the whole adapter is removed.
                TransactionUtil.commitClickEvent("cart_clear");
                // Collects every expired row's cart id (the id field, not itemId) in list order
                // for one batch delete.
                ArrayList<String> idList = new ArrayList<>();
                for (int i = 0, len = expireItems.size(); i < len; i++) {
                    idList.add(i, expireItems.get(i).id);
                }
                showClearConfirmDialog(expireViewHolder, idList, v.getContext());
            }
        });
        //设置失效商品item长按事件
        expireViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ItemCartModel2 itemCartModel2 = model;
                // Analytics for the long press; shopId and itemId are added only when the bound
                // model is non-null.
                Map<String, String> eventParam = new HashMap<>(3);
                if (itemCartModel2 != null) {
                    eventParam.put("shopId", itemCartModel2.shopId);
                    eventParam.put("itemId", model.itemId);
                }
                TransactionUtil.commitClickEvent("cart_similar", eventParam);
                // Delete in this menu calls deleteItem directly with no confirmation. Find-similar
                // logs its own event and opens FindSimilarItemActivity with the itemId under the
                // extra expire_item_id.
                LongClickDialog longClickDialog = new LongClickDialog(v.getContext());
                longClickDialog.setListener(new LongClickDialog.OnActionListener() {
                    @Override
                    public void onDelete(View v) {
                        deleteItem(model);
                    }

                    @Override
                    public void onFindSimilar(View v) {
                        String itemId = model.itemId;
                        Map<String, String> eventParam = new HashMap<>(1);
                        eventParam.put("itemId", itemId);
                        TransactionUtil.commitClickEvent("cart_uneffect_similar", eventParam);
                        Intent intent = new Intent(v.getContext(), FindSimilarItemActivity.class);
                        intent.putExtra("expire_item_id", itemId);
                        v.getContext().startActivity(intent);
                    }
                });
                longClickDialog.show();
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
        //跳转商品详情页
        expireViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap logs the item id and opens goods detail by itemId.
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("itemId", model.itemId);
                TransactionUtil.commitClickEvent("cart_uneffect_item", eventParam);
                NavHelper.openGoodsDetail(model.itemId);
            }
        });
        // The item content is set last, after all listeners and backgrounds.
        expireViewHolder.goodsItemView.setGoodsModel(model);
    }

    /**
     * Description: 设置失效商品item 背景样式
     *
     * @param goodsItemView 失效商品item
     * @param isLast        是否为最后一件
     */
    public void bindItemBackground(ExpireGoodsItemView goodsItemView, boolean isLast) {
        // isLast is true for the final list index, not for the final visible row.
        goodsItemView.setBackgroundResource(isLast ? R.drawable.lib_transaction_bg_white_bottom_radiu : R.color.lib_transaction_white);
        goodsItemView.setPadding(goodsItemView.getPaddingLeft(), goodsItemView.getPaddingTop(), goodsItemView.getPaddingRight(), isLast ? TransactionUtil.Companion.dpToPx(27f) : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so one holder kind serves them all.
        return VIEW_TYPE_EXPIRE_ITEM;
    }

    private void showClearConfirmDialog(ExpireViewHolder viewHolder, ArrayList<String> idList, Context context) {
        // With nothing to clear, no dialog is shown and no request is sent.
        if (idList == null || idList.size() == 0) return;
        String title = context.getResources().getString(R.string.lib_transaction_cart_expire_item_clean);
        showCommonDialog(title, viewHolder, idList, context);
    }

    private void showDeleteDialog(final ItemCartModel2 item, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_transaction_dialog_no_title_layout, null);
        TextView msgTV = view.findViewById(R.id.dialog_msg);
        msgTV.setText(R.string.lib_transaction_cart_item_del);

        ((TextView) view.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        ((TextView) view.findViewById(R.id.dialog_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(item);
                expireDialog.dismiss();
            }
        });
        expireDialog = new AlertDialog.Builder(context).setView(view, 40, 0, 40, 0).create();
        expireDialog.show();
    }

    private void deleteItem(final ItemCartModel2 item) {
        // A null item sends no request and logs no analytics event.
        if (item == null) return;
        ArrayList<String> idList = new ArrayList<>(1);
        idList.add(item.id);
        DeleteCartProxyReqDTO2 bean = new DeleteCartProxyReqDTO2();
        bean.idList = idList;
        // This is a plain callback, unlike clearAllExpired's lifecycle callback bound to a view.
        ThorService.getCartThorServer().deleteCart(bean, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                // The Boolean result is only cast and passed on; the removal runs on any success
                // callback.
                handleDeleteResult(status, (Boolean) result);
            }

            public void handleDeleteResult(ThorStatus thorStatus, Boolean aBoolean) {
                // indexOf compares with equals; if the item has already left the list, for example
                // after a clear, nothing changes.
                int index = expireItems.indexOf(item);
                if (index < 0) return;
                expireItems.remove(index);

                // When the last item is gone, the response's invalidItems is emptied and the whole
                // section is removed rather than left as an empty row.
                if (CollectionUtil.isEmpty(expireItems)) {
                    cartResp.invalidItems = Collections.EMPTY_LIST;
                    // 删除当前Adapter
                    delegateAdapter.removeAdapter(ExpireGoodsAdapter.this);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure the list and the rows stay untouched.
                TransactionUtil.showToast("删除失败");
            }
        });
        // Logged right after the request is sent, before its outcome is known; type 1 marks this
        // delete path.
        Map<String, String> eventParam = new HashMap<>(3);
        if (item != null) {
            eventParam.put("shopId", item.shopId);
            eventParam.put("itemId", item.itemId);
        }
        eventParam.put("type", "1");
        TransactionUtil.commitClickEvent("cart_delete", eventParam);
    }

    /**
     * Confirm disables the clear button and sends the clear request for idList. However the
     * dialog is dismissed otherwise, the button stays enabled.
     */
    public void showCommonDialog( final String title,final ExpireViewHolder viewHolder,final ArrayList<String> idList,final Context context) {
        CommonDialog.newInstance()
                .isShowLeftButton(true)
                .setBodyText(title)
                .setBodyTextColor(context, Color.parseColor("#333333"))
                .setLeftButtonText("取消")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.clearButton.setEnabled(true);
                    }
                })
                .setLeftButtonTextColor(Color.parseColor("#333333"))
                .setCommonButtonText("确定")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before the request starts; only clearAllExpired's failure
                        // callback or a later Cancel turns it back on.
                        viewHolder.clearButton.setEnabled(false);
                        clearAllExpired(viewHolder,idList);
                    }
                })
                .setCommonButtonTextColor(Color.parseColor("#FF1F50"))
                .setCanQuitClickOut(true)
                .showDialog(context);
    }

    private void clearAllExpired(final ExpireViewHolder viewHolder, ArrayList<String> idList) {
        DeleteCartProxyReqDTO2 bean = new DeleteCartProxyReqDTO2();
        bean.idList = idList;
        // The WithLifecycle callbacks are bound to the row's itemView.
        ThorService.getCartThorServer().deleteCart(bean, new ThorLifecycleCallback(viewHolder.itemView) {
            @Override
            public void onSuccessWithLifecycle( ThorStatus status, Object result) {
                // Success removes the section whatever the returned Boolean.
                handleClearResult(status, (Boolean) result);
            }

            public void handleClearResult( ThorStatus status, Boolean b) {
                TransactionUtil.showToast("清空成功");
                // Only the response's invalidItems is emptied here; expireItems itself is left as
                // it was, and the section goes away with the adapter.
                cartResp.invalidItems = Collections.EMPTY_LIST;
                delegateAdapter.removeAdapter(ExpireGoodsAdapter.this);
            }

            @Override
            public void onFailureWithLifecycle( ThorException e) {
                // Re-enabled so the user can retry after a failed clear.
                viewHolder.clearButton.setEnabled(true);
                TransactionUtil.showToast("清空失败");
            }
        });
    }

    private void dismissDialog() {
        expireDialog.dismiss();
    }

    @Override
    public int getItemCount() {
        // 如果有多件失效商品，折叠后只显示一行。
        boolean _hasFoldExtra = expireItems.size() > 1 && cartResp.isExpireFold;
        // For example, 3 items with isExpireFold true give 1, a single item gives 1 whatever the
        // flag, and an empty list gives 0.
        return _hasFoldExtra ? 1 : expireItems.size();
    }
}
