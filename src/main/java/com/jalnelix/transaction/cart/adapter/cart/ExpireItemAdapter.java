/*
 * Shows the cart's expired items as one vlayout sub-adapter, backed by a caller-owned list of cart
 * models and the shared cart response. When the response's fold flag is set and there are at least
 * two items, only the first row shows, with an expand control. Tapping that control clears the
 * flag and rebinds every row. Each row opens the item detail on tap, and on long press offers
 * delete or find-similar. The header's clear button asks for confirmation, then deletes every
 * listed id in one request. Deletions change the shared list and response, and once nothing is
 * left the adapter removes itself from the parent DelegateAdapter.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.jalnelix.transaction.util.nav.ItemNavigator;
import com.jalnelix.transaction.util.ui.LongClickDialog;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.DeleteCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ExpireItemAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the rest of the cart: this class reads and writes its isExpireFold and
     * invalidItems fields.
     */
    protected QueryCartProxyRespDTO2 cartResponse;
    protected DelegateAdapter delegateAdapter;
    /**
     * The caller's list reference, stored without a copy, so removals made here also change the
     * caller's list.
     */
    protected List<ItemCartModel2> items;
    /**
     * Set only by showDeleteDialog; dismissDialog dereferences it, so that method must run only
     * after the dialog was built.
     */
    private AlertDialog dialog;

    public ExpireItemAdapter(QueryCartProxyRespDTO2 cartProxyRespDTO2, DelegateAdapter adapter, List<ItemCartModel2> expireItems) {
        this.cartResponse = cartProxyRespDTO2;
        this.delegateAdapter = adapter;
        this.items = expireItems;
    }


    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // Gives the section an 8dp top margin, converted to pixels with the application context
        // from WdTransaction.
        linearLayoutHelper.setMarginTop((int)DestinyUtil.dpToPx(WdTransaction.getInstance().getContext(), 8f));
        return linearLayoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_transaction_cart_expire_item, parent, false);
        return new ViewHolderExpireHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Folding needs at least two items, so a single item ignores the flag. With 3 items
        // folded, getItemCount is 1 and only position 0 is bound.
        boolean isFoldExpire = items.size() > 1 && cartResponse.isExpireFold;
        final ViewHolderExpireHolder expireHolder = (ViewHolderExpireHolder) holder;
        // Because && binds tighter than ||, a row is hidden when it is folded and not first, or
        // when the list is empty.
        if (isFoldExpire && position != 0 || items.isEmpty()) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        final ItemCartModel2 model = items.get(position);
        updateItemBackground(expireHolder.expireItemView, position == items.size() - 1);

        // The expand control shows only on the first row while folded. Clearing the flag on the
        // shared response makes getItemCount return the full size, so notifyDataSetChanged lays
        // out every row.
        expireHolder.contentBottom.setVisibility(position == 0 && isFoldExpire ? View.VISIBLE : View.GONE);
        expireHolder.contentBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartResponse.isExpireFold = false;
                notifyDataSetChanged();
            }
        });

        // The header, with its title and clear button, belongs to the first row only.
        expireHolder.contentTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        expireHolder.contentTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This overrides the background set by updateItemBackground, using getItemCount instead of
        // items.size(). Folded with 3 items, updateItemBackground gives position 0 white (0 != 2),
        // then this gives it the rounded drawable (0 == 1 - 1), while its bottom padding stays 0.
        expireHolder.expireItemView.setBackgroundResource(position == getItemCount() - 1 ?
                R.drawable.lib_transaction_bg_white_bottom_radiu :
                R.color.lib_transaction_white);
        int size=items.size();
        // The count is the full list size, including rows hidden by folding.
        expireHolder.topText.setText("失效商品"+size+"件");
        expireHolder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清空失效商品
                TransactionUtil.commitClickEvent("cart_clear");
                // Collects the ids of every item, not just the visible rows, so clearing also
                // removes folded-away items.
                ArrayList<String> idList = new ArrayList<>();
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    idList.add(i, items.get(i).id);
                }

                clearExpiredItems(expireHolder, idList, view.getContext());
            }
        });
        expireHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Logs the shop and item ids when a model is present, then opens a dialog offering
                // delete or find-similar.
                HashMap<String,String> kvp=new HashMap<String, String>(3);
                if(model!=null){
                    kvp.put("shopId",model.shopId);
                    kvp.put("itemId",model.itemId);
                }
                TransactionUtil.commitClickEvent("cart_similar",kvp);
                LongClickDialog dialog = new LongClickDialog(v.getContext());
                dialog.setListener(new LongClickDialog.ItemLongClickListener() {
                    @Override
                    public void onDelete(View view) {
                        // Deleting from the long-press menu sends the request straight away,
                        // without a confirmation dialog.
                        deleteItem(model);
                    }

                    @Override
                    public void onFindSimilar(View view) {
                        String itemId = model.itemId;
                        HashMap<String,String> map=new HashMap<>(1);
                        map.put("itemId",itemId);
                        TransactionUtil.commitClickEvent("cart_uneffect_similar",map);
                        // The similar-items screen receives the expired item's itemId under the
                        // "expire_item_id" extra.
                        Intent intent = new Intent(view.getContext(), FindSimilarItemActivity.class);
                        intent.putExtra("expire_item_id",itemId);
                        view.getContext().startActivity(intent);
                    }
                });
                dialog.show();
                return true;
            }
        });
        expireHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,String> map=new HashMap<>();
                map.put("itemId",model.itemId);
                TransactionUtil.commitClickEvent("cart_uneffect_item",map);
                // Opens the detail page by itemId, after logging the tap.
                ItemNavigator.openItemDetail(model.itemId);
            }
        });
        expireHolder.expireItemView.setGoodsModel(model);
    }


    /**
     * The last row gets the rounded-bottom drawable and 27dp bottom padding. Other rows get a
     * plain white background and zero bottom padding. Left, top and right padding are kept as they
     * are.
     */
    public void updateItemBackground(ExpireGoodsItemView expireItemView, boolean isLastItem) {
        expireItemView.setBackgroundResource(
                isLastItem ? R.drawable.lib_transaction_bg_white_bottom_radiu :
                        R.color.lib_transaction_white);
        expireItemView.setPadding(expireItemView.getPaddingLeft(), expireItemView.getPaddingTop(),
                                  expireItemView.getPaddingRight(),
                                  isLastItem ? TransactionUtil.DpUtil.dpToPx(27.0F) : 0);
    }

    /**
     * Nothing is shown for an empty id list. Only the dialog's confirm disables the clear button.
     */
    private void clearExpiredItems(final ViewHolderExpireHolder expireHolder, final ArrayList<String> idList, final Context context) {
        if (idList == null || idList.size() == 0) {
            return;
        }
        // The confirmation dialog takes over from here: it re-enables or disables the clear button
        // and starts the bulk delete.
        String message = context.getResources().getString(R.string.lib_transaction_cart_expire_item_clean);
        showClearConfirmDialog(message, expireHolder, idList, context);
    }

    /**
     * Builds a confirmation dialog from the no-title layout: cancel dismisses it, and confirm
     * calls deleteItem and then dismisses it. The dialog is kept in the field so that
     * dismissDialog can reach it.
     */
    private void showDeleteDialog(final ItemCartModel2 item, final Context context) {

        View dialog = LayoutInflater.from(context).inflate(R.layout.lib_transaction_dialog_no_title_layout, null);
        TextView dialogMsg=dialog.findViewById(R.id.dialog_msg);
        dialogMsg.setText(R.string.lib_transaction_cart_item_del);
        TextView cancelText = dialog.findViewById(R.id.dialog_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        TextView dialogYesText=dialog.findViewById(R.id.dialog_yes);
        dialogYesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItem(item);
                ExpireItemAdapter.this.dialog.dismiss();
            }
        });


        this.dialog = new AlertDialog.Builder(context).setView(dialog, 40, 0, 40, 0).create();

        this.dialog.show();

    }


    /**
     * Sends a one-id delete request. The list and adapter change only when the success callback
     * runs.
     */
    private void deleteItem(final ItemCartModel2 item) {
        if (item == null) {
            return;
        }
        ArrayList<String> list = new ArrayList<>(1);
        list.add(item.id);
        DeleteCartProxyReqDTO2 deleteRequest = new DeleteCartProxyReqDTO2();
        deleteRequest.idList = list;
        // A plain ThorCallback, not bound to a view's lifecycle as the bulk clear is.
        ThorService.getCartThorServer().deleteCart(deleteRequest, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                onDeleted(thorStatus, (Boolean) o);
            }

            public void onFailure(ThorException e) {
                TransactionUtil.showToast("删除失败");
            }

            public void onDeleted(ThorStatus thorStatus, Boolean aBoolean) {
                // The item is looked up again when the response arrives, since the list may have
                // changed meanwhile. If it is already gone, indexOf returns -1 and nothing
                // changes.
                int pos = items.indexOf(item);
                if (pos < 0) {
                    return;
                }
                items.remove(pos);
                // Removing the last item empties invalidItems and detaches this adapter. Otherwise
                // every row is rebound, so positions, the header count and the last-row background
                // are all refreshed.
                if (CollectionUtil.isEmpty(items)) {
                    cartResponse.invalidItems = Collections.emptyList();
                    delegateAdapter.removeAdapter(ExpireItemAdapter.this);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
        // The analytics event fires as soon as the request is sent, whatever the outcome, with
        // type "1".
        HashMap<String,String> map=new HashMap<>(3);
        if(item!=null){
            map.put("shopId",item.shopId);
            map.put("itemId",item.itemId);
        }
        map.put("type","1");
        TransactionUtil.commitClickEvent("cart_delete",map);
    }

    /**
     * Cancel re-enables the clear button. Confirm disables it and starts deleteAllItems. Tapping
     * outside also closes the dialog.
     */
    public void showClearConfirmDialog(String message, final ViewHolderExpireHolder holder, final ArrayList<String> idList, final Context context) {
        CommonDialog.newInstance().isShowLeftButton(true).setBodyText(message)
                .setBodyTextColor(context, Color.parseColor("#333333"))
                .setLeftButtonText("取消")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.clearButton.setEnabled(true);
                    }
                })
                .setLeftButtonTextColor(Color.parseColor("#333333"))
                .setCommonButtonText("确定")

                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button blocks repeat clears while the request is pending;
                        // the failure callback enables it again.
                        holder.clearButton.setEnabled(false);
                        deleteAllItems(holder, idList);

                    }
                })
                .setCommonButtonTextColor(Color.parseColor("#FF1F50"))
                .setCanQuitClickOut(true)
                .showDialog(context);

    }

    private void deleteAllItems(final ViewHolderExpireHolder holder, final ArrayList<String> idList) {
        DeleteCartProxyReqDTO2 deleteReq = new DeleteCartProxyReqDTO2();
        deleteReq.idList = idList;

        // The callback is tied to the row's itemView through ThorLifecycleCallback.
        ThorService.getCartThorServer().deleteCart(deleteReq, new ThorLifecycleCallback(holder.itemView) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                onCleared(thorStatus, (Boolean) o);
            }

            public void onFailureWithLifecycle(ThorException e) {
                holder.clearButton.setEnabled(true);
                TransactionUtil.showToast("清空失败");
            }

            // On success, invalidItems is emptied and the whole adapter is removed without
            // touching the items list, so the clear button is never re-enabled.
            public void onCleared(ThorStatus thorStatus, Boolean aBoolean) {
                TransactionUtil.showToast("清空成功");
                cartResponse.invalidItems = Collections.emptyList();
                delegateAdapter.removeAdapter(ExpireItemAdapter.this);
            }
        });
    }

    private void dismissDialog() {
        dialog.dismiss();
    }

    @Override
    public int getItemCount() {
        // With 4 items folded the count is 1, and unfolded it is 4. With 1 item it is 1 either
        // way, and an empty list gives 0.
        boolean isExpireFold = items.size() > 1 && cartResponse.isExpireFold;
        return isExpireFold ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same fixed view type, so all rows share ViewHolderExpireHolder.
        return 300;

    }

    /**
     * Caches the row's child views and sets up the arrow icon's glyph, 12 size and color once,
     * when the holder is created.
     */
    public static class ViewHolderExpireHolder extends RecyclerView.ViewHolder {
        public ExpireGoodsItemView expireItemView;
        private View contentTop;
        private View contentBottom;
        private TextView clearButton;
        private TextView topText;
        private VIcon arrowIcon;

        public ViewHolderExpireHolder(View itemView) {
            super(itemView);
            this.expireItemView = itemView.findViewById(R.id.expire_item);
            this.contentTop = itemView.findViewById(R.id.content_top);
            this.contentBottom = itemView.findViewById(R.id.content_bottom);
            this.clearButton = itemView.findViewById(R.id.tv_clear_expire_item);
            this.topText=itemView.findViewById(R.id.tv_top);
            this.arrowIcon=itemView.findViewById(R.id.iv_arrow_icon);
            arrowIcon.setIconData("&#xe733;");
            arrowIcon.setSize(12.0F);
            arrowIcon.setColor(Color.parseColor("#2B7CDB"));
        }
    }
}
