/*
 * Shows the sold-out items of an order in a dialog and lets the user put the still-available items
 * into the cart. A caller passes a Bundle through setDialogArgs and then calls showDialog, which
 * sets it as the fragment arguments. onCreate reads the two item lists from it, onCreateView sizes
 * the list by the sold-out count and wires the buttons, and the add-to-cart click sends the
 * available items through OrderService. The response decides whether a cart page opens and the
 * dialog closes or a toast is shown, while the spinner serves as a busy flag between click and
 * callback.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.request.MultiAddCartRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerCheckOrderResponse;
import com.jalnelix.android.wdb.order.model.response.CartMultiAddRespDTO;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.List;

import melrelor.order.SellOutAdapter;

public class PartlyCommoditySellOutDialog extends DialogFragment {
    /**
     * Taken from getArguments in onCreate; showDialog fills it from sellOutArgs.
     */
    private Bundle arguments;
    private ImageView loadingView;
    /**
     * Loaded once in onCreate and reused for every add-to-cart click; the linear interpolator
     * keeps the rotation at constant speed.
     */
    Animation loadingAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            // 转型记得检查数据类型
            soldOutItems = (ArrayList<BuyerCheckOrderResponse.CommodityItem>) arguments.getSerializable("soldOutItem");
            usefulItems = (ArrayList<BuyerCheckOrderResponse.CommodityItem>) arguments.getSerializable("usefulItem");
        }
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), // 获取上下文环境
                R.anim.wdb_order_anim_round_rotate);// 定义动作
        LinearInterpolator linearInterpolator = new LinearInterpolator(); //匀速旋转插值器
        loadingAnimation.setInterpolator(linearInterpolator);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();   //获取当前的dialog实例
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  //获取屏幕尺寸
            // 设置窗口大小
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.77), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs before inflation so the window has no title bar, and the transparent background
            // lets the layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
        }

        View view = inflater.inflate(R.layout.wdb_order_dialog_partly_order_sell_out, container);

        loadingView = view.findViewById(R.id.img_loading_circle);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_commodity_content);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(recyclerView.getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // List height depends on the sold-out count, from dp times display density: one item
        // 100dp, two 185dp, three 270dp, any other count, zero included, 282.5dp with scrolling
        // on. At density 3, two items give a 555 px list.
        if (soldOutItems.size() == 1) {
            recyclerView.setNestedScrollingEnabled(false);
            layoutManager.setScrollEnabled(false);
            layoutParams.height = (int) (recyclerView.getContext().getResources().getDisplayMetrics().density * 100f);
            recyclerView.setLayoutParams(layoutParams);
        } else if (soldOutItems.size() == 2) {
            recyclerView.setNestedScrollingEnabled(false);
            layoutManager.setScrollEnabled(false);
            layoutParams.height = (int) (recyclerView.getContext().getResources().getDisplayMetrics().density * 185f);
            recyclerView.setLayoutParams(layoutParams);
        } else if (soldOutItems.size() == 3) {
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVerticalScrollBarEnabled(false);
            layoutParams.height = (int) (recyclerView.getContext().getResources().getDisplayMetrics().density * 270f);
            recyclerView.setLayoutParams(layoutParams);
        } else {
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setVerticalScrollBarEnabled(true);
            layoutParams.height = (int) (recyclerView.getContext().getResources().getDisplayMetrics().density * 282.5);
            recyclerView.setLayoutParams(layoutParams);
        }
        // 初始化Recycler View
        recyclerView.setLayoutManager(layoutManager);
        // Adds 15dp below every row, the last included; that is 45 px at density 3.
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) (recyclerView.getContext().getResources().getDisplayMetrics().density * 15f)));
        SellOutAdapter sellOutAdapter = new SellOutAdapter();

        sellOutAdapter.setItems(soldOutItems);
        recyclerView.setAdapter(sellOutAdapter);

        // 设置监听器
        // 处理取消按钮
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // 处理添加购物车
        view.findViewById(R.id.tv_add_cart).setOnClickListener(v -> {
            // A visible spinner means a request is still in flight, so further taps are ignored
            // until a callback hides it.
            if (loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            // The request carries the available items, not the sold-out ones shown in the list.
            addToCart(buildCartItems(usefulItems), v);


            // The spinner is shown after the request is issued and is hidden again by every
            // callback path.
            if (loadingAnimation != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnimation);
            }
        });
        return view;
    }


    public void showDialog(Context context) {
        if (context == null) {
            return;
        }
        // A context that is not a FragmentActivity shows nothing.
        if (context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Any fragment already under this tag is removed and the removal executed at once, so
            // a second call does not stack a dialog over an earlier one.
            Fragment prev = fragmentManager.findFragmentByTag("oneCommoditySellOutDialog");
            if (prev != null) {
                transaction.remove(prev).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            // Set before show so onCreate can read it; setDialogArgs therefore has to be called
            // before showDialog.
            setArguments(sellOutArgs);
            show(fragmentManager, "oneCommoditySellOutDialog");
        }
    }

    /**
     * Replaced wholesale by setDialogArgs, which keeps the caller's Bundle object itself.
     */
    private Bundle sellOutArgs = new Bundle();

    public void setDialogArgs(Bundle bundle) {
        sellOutArgs = bundle;
    }

    /**
     * Replaced in onCreate by the argument lists; the sold-out list feeds the adapter and the
     * available list feeds the cart request.
     */
    ArrayList<BuyerCheckOrderResponse.CommodityItem> soldOutItems = new ArrayList<>();
    ArrayList<BuyerCheckOrderResponse.CommodityItem> usefulItems = new ArrayList<>();

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from the fragment manager is caught and dropped, so the dialog
        // just does not appear.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }

    private void addToCart(List<MultiAddCartRequest.Item> items, View view) {
        MultiAddCartRequest multiAddCartReq = new MultiAddCartRequest();
        multiAddCartReq.setItemList(items);
        // 调用 API 加入购物车
        OrderService.getService().multiAddCart(multiAddCartReq, new ThorCallback<List<CartMultiAddRespDTO>>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, List<CartMultiAddRespDTO> o) {
                onResult(thorStatus, o);
            }

            public void onResult(ThorStatus thorStatus, List<CartMultiAddRespDTO> dtos) {
                // Builds the cart route as comma-separated itemId_skuId pairs from successful
                // entries. For (errno 0, item 12, sku 34) and (errno 0, item 56, sku "0") the
                // query becomes "12_34,56_"; an empty or "0" sku leaves only the trailing
                // underscore, and an entry with an empty itemId is skipped.
                StringBuilder built = new StringBuilder().append("weidianbuyer://trade/cart?items=");
                boolean hasSucceedContent = false, hasAppend = false;
                // A null list skips both loops, which ends in the fixed retry toast.
                for (int i = 0; dtos != null && i < dtos.size(); i++) {
                    if (dtos.get(i).errno == 0) {
                        // 添加到购物车内的规格可以是多规格如 900000924_930050200+,或者单规格,即默认规格 80000692_
                        if (!TextUtils.isEmpty(dtos.get(i).itemId) && !TextUtils.isEmpty(dtos.get(i).skuId) && !"0".equals(dtos.get(i).skuId)) {
                            // hasAppend puts commas only between pairs, never before the first.
                            if (hasAppend) {
                                built.append("," + dtos.get(i).itemId + "_" + dtos.get(i).skuId);
                            } else {
                                built.append(dtos.get(i).itemId + "_" + dtos.get(i).skuId);
                                hasAppend = true;
                            }
                            hasSucceedContent = true;
                        } else if ((TextUtils.isEmpty(dtos.get(i).skuId) || "0".equals(dtos.get(i).skuId)) && !TextUtils.isEmpty(dtos.get(i).itemId)) {
                            // 单规格
                            if (hasAppend) {
                                built.append("," + dtos.get(i).itemId + "_");
                            } else {
                                built.append(dtos.get(i).itemId + "_");
                                hasAppend = true;
                            }
                            hasSucceedContent = true;
                        }
                    }
                }
                if (!hasSucceedContent) {
                    boolean stock = false;
                    int j = 0;
                    // With no added entry, the first entry whose errno is 9 supplies its own
                    // errmsg for the toast, kept by j at the break; otherwise a fixed retry
                    // message is shown.
                    for (j = 0; dtos != null && j < dtos.size(); j++) {
                        if (dtos.get(j).errno == 9) {
                            stock = true;
                            break;
                        }
                    }
                    if (stock) {
                        ToastManager.appDefaultToast(view.getContext(), dtos.get(j).errmsg);
                    } else {
                        ToastManager.appDefaultToast(view.getContext(), "商品加购失败，请重试");
                    }
                } else {
                    // Opens the cart route and closes the dialog; dismissAllowingStateLoss lets
                    // this run even after the activity state is saved.
                    WDBRoute.webviewPost(view.getContext(), built.toString(), null, null);
                    PartlyCommoditySellOutDialog.this.dismissAllowingStateLoss();
                }
                // Cleared on both the route and toast outcomes, which lets the add-to-cart button
                // respond again.
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed request clears the spinner and shows the exception's description.
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                ToastManager.appDefaultToast(view.getContext(), e.getDescription());
            }
        });
    }

    /**
     * Copies item_id, sku_id and count of each item into a request item, in order; a null list
     * gives an empty request list.
     */
    private List<MultiAddCartRequest.Item> buildCartItems(List<BuyerCheckOrderResponse.CommodityItem> items) {
        List<MultiAddCartRequest.Item> result = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            MultiAddCartRequest.Item item = new MultiAddCartRequest.Item();
            item.itemId = items.get(i).item_id;
            item.skuId = items.get(i).sku_id;
            item.count = items.get(i).count;
            result.add(item);
        }
        return result;
    }

    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so rows are separated by the spacing with no top or
            // side margin.
            outRect.bottom = spacing;
        }
    }

    /**
     * Lets the dialog freeze vertical scrolling of a short list while keeping normal linear
     * layout.
     */
    public class MyLinearLayoutManager extends LinearLayoutManager {
        /**
         * 控制是否可以滑动
         */
        private boolean scrollEnabled = true;

        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * 设置控制是否可以滑动
         *
         * @param flag
         */
        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        /**
         * Both the flag and the base class must allow it, so a false flag stops vertical scrolling
         * whatever the content height.
         */
        @Override
        public boolean canScrollVertically() {
            //这里通过在外部控制是否可以滑动，默认为可以滑动
            return scrollEnabled && super.canScrollVertically();
        }
    }
}
