/*
 * Quantity stepper with minus and add buttons around an editable count, working in one of two ways
 * chosen by fromFlag. In MODE_CART a change is only requested: both buttons are disabled, the
 * listener gets the expected amount, and a later "sku_edit" message settles what is shown. In
 * every other mode the change is applied to currentAmount at once, the buttons are refreshed and
 * the listener is told the new value. Typed input is committed when the field loses focus, which
 * also happens when the soft keyboard closes. Limits come from bind() and are enforced by swapping
 * each button's click listener.
 */
package com.jalnelix.transaction.cart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.EditCardEvent;
import com.jalnelix.transaction.event.EditOrderConfirmCardEvent;
import com.jalnelix.transaction.util.TransactionUtil;

import java.util.HashMap;

public class ItemAmountAlterView extends LinearLayout implements View.OnClickListener {


    /**
     * Values for fromFlag; only MODE_CART is ever tested, so any other value takes the
     * apply-locally path.
     */
    public static final int MODE_CART = 100;
    public static final int MODE_ORDER_CONFIRM = 101;
    public static final int MODE_DETAIL = 102;

    /**
     * Values for showType; only STYLE_ROUNDED is tested, and any other value gets the other
     * drawable set.
     */
    public static final int STYLE_ROUNDED = 200;//带圆角的
    public static final int STYLE_ROUNDED_ALT = 201;

    private ImageButton minusButton;
    private ImageButton addButton;
    private EditText amountEdit;
    private AmountChangeListener callback;
    /**
     * Last amount accepted by this view. In MODE_CART it changes only through setCurrentAmount,
     * called from bind() or a "sku_edit" message, never from clicks or typing.
     */
    private int currentAmount;
    private String skuId;
    private int fromFlag = MODE_CART;
    private Context context;
    private int showType;
    /**
     * These defaults mean no upper limit and a floor of 1 until bind() supplies real values.
     */
    private int maxAmount = Integer.MAX_VALUE;
    private int minimumLimit = 1;
    private String itemId;
    private String shopId;
    /**
     * Chooses the toast for over-limit input and, when inputSource is 1, whether the count falls
     * back to minimumLimit or to maxAmount.
     */
    private boolean stockLimited = true;
    private int inputSource = 0;//输入来源
    private String itemTitle;//商品标题

    /**
     * 注册消息订阅
     */
    public ItemAmountAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.lib_transaction_item_count_alter, this, true);
            initViews();
        } finally {
            // Registration sits in finally so the view subscribes even if inflating or initViews
            // throws; onAttachedToWindow registers again and onDetachedFromWindow unregisters.
            WDMessager.getInstance().register(this);
        }
    }

    public ItemAmountAlterView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    private void initViews() {
        minusButton = findViewById(R.id.btn_minus);
        addButton = findViewById(R.id.btn_add);
        amountEdit = findViewById(R.id.txt_amount);
        Typeface mPriceTypeface = AppUtil.getmPriceTypeface();
        amountEdit.setTypeface(mPriceTypeface);
        //默认都是可以点击的
        setAddEnabled(true);
        // Enabled here means the normal drawable with this view as click listener. It does not
        // touch View.setEnabled, which setButtonsEnabled controls separately.
        setMinusEnabled(true);
        //仅当宿主为Activity时监听软键盘
        if (context instanceof Activity) {
            final View content =
                    ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

            final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // When the layout shows the keyboard gone while the shared flag still says it
                    // is shown, the flag is cleared and the field loses focus. That fires the
                    // focus listener below and commits the typed value.
                    boolean shown = TransactionUtil.isKeyboardShown(content, TransactionUtil.getWindowHeight(
                            (Activity) context));
                    if (!shown && WdTransaction.getInstance().isSoftKeyboardShow()) {
                        WdTransaction.getInstance().setSoftKeyboardShow(false);
                        amountEdit.clearFocus();
                    } else if (shown) {
                        WdTransaction.getInstance().setSoftKeyboardShow(true);
                    }
                }
            };
            amountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The layout listener is attached only while the field has focus, so keyboard
                    // changes are watched only during editing.
                    if (!hasFocus) {
                        String num = amountEdit.getText().toString();
                        commitTypedAmount(num, inputSource);
                        content.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    } else {
                        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    }
                }
            });
        }
        amountEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> args = new HashMap<String, String>(2);
                args.put("itemId", ItemAmountAlterView.this.itemId);
                if (!TextUtils.isEmpty(shopId)) {
                    args.put("shopId", ItemAmountAlterView.this.shopId);
                }
                TransactionUtil.commitClickEvent("cart_input", args);
            }
        });
    }

    /**
     * 绑定购买数量相关数据
     *
     * @param currentAmount 购买数量
     * @param maxAmount     最大购买数
     * @param itemId        商品ID
     * @param stockLimited  是否受库存限制
     * @param itemTitle     商品标题
     * @param minimumLimit  最少起购量
     * @param inputSource   输入来源
     * @param skuId         skuID
     */
    public void bind(int currentAmount, int maxAmount, String itemId, boolean
            stockLimited, String itemTitle, int minimumLimit, int inputSource, String skuId) {
        this.itemId = itemId;
        this.skuId = skuId;
        this.stockLimited = stockLimited;
        this.inputSource = inputSource;
        this.itemTitle = itemTitle;
        //设置当前值
        this.setCurrentAmount(currentAmount);
        //设置最大限制量
        this.setMaxAmount(maxAmount);
        this.setMinimumLimit(minimumLimit);
        // The limits must be stored before this call, because refreshButtonStates reads them; the
        // individual setters never refresh the buttons themselves.
        refreshButtonStates();
    }

    public void setShopId(String id) {
        this.shopId = id;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    /**
     * Also rewrites the field text, but leaves the buttons alone, so callers follow it with
     * refreshButtonStates.
     */
    public void setCurrentAmount(int amount) {
        this.currentAmount = amount;
        amountEdit.setText(String.valueOf(amount));
    }

    public void setMaxAmount(int max) {
        this.maxAmount = max;
    }

    public void setMinimumLimit(int minLimit) {
        this.minimumLimit = minLimit;
    }

    /**
     * 根据当前数量刷新加减按钮状态
     */
    private void refreshButtonStates() {
        // Reads the field text, not currentAmount. Example with limits 1 to 5 and text "5": minus
        // stays enabled and add switches to its grey, toast-only state. An empty field leaves both
        // buttons as they were.
        if (TextUtils.isEmpty(amountEdit.getText())) {
            return;
        }
        if (TransactionUtil.safeStrToInt(amountEdit.getText().toString()) <= minimumLimit) {
            setMinusEnabled(false);
        } else {
            setMinusEnabled(true);
        }
        if (TransactionUtil.safeStrToInt(amountEdit.getText().toString()) >= maxAmount) {
            setAddEnabled(false);
        } else {
            setAddEnabled(true);
        }
    }

    /**
     * 修改购买数量（增加还是减少）
     *
     * @param diff 修改量
     */
    public void adjustAmount(int diff) {
        // There is no clamping here; clicks stay within the limits only because a button at its
        // limit no longer routes to onClick.
        if (fromFlag == MODE_CART) {
            applyAmountDelta(diff);
        } else {
            setCurrentAmount(currentAmount + diff);
            refreshButtonStates();
            if (callback != null) {
                callback.onAmountChanged(currentAmount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (fromFlag == MODE_CART) {
            HashMap<String, String> args = new HashMap<String, String>(2);
            args.put("itemId", itemId);
            if (!TextUtils.isEmpty(shopId)) {
                args.put("shopId", shopId);
            }
            TransactionUtil.commitClickEvent("cart_addsub", args);
        } else {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("itemId", itemId);
            TransactionUtil.commitClickEvent("trade_addsub", args);
        }

        int viewId = v.getId();
        if (viewId == R.id.btn_add) {
            adjustAmount(1);
        } else if (viewId == R.id.btn_minus) {
            adjustAmount(-1);
        }
    }

    /**
     * 数量加减
     *
     * @param diff 修改量
     */
    private void applyAmountDelta(int diff) {
        // Example: currentAmount 3 and diff +1 asks the listener for 4 while both buttons stay
        // disabled. Neither the field nor currentAmount changes here; they wait for the "sku_edit"
        // result.
        int expectedAmount = currentAmount + diff; //期望的数量
        //设置按钮状态
        setButtonsEnabled(false);
        if (callback != null) {
            callback.onAmountChanged(expectedAmount);
        }
    }

    public int getCurrentAmount() {
        // Returns the parsed field value when it lies within minimumLimit to maxAmount, or any
        // non-empty value when minimumLimit exceeds maxAmount; otherwise it returns 1, not
        // minimumLimit. Example: limits 2 to 10 with "12" typed gives 1.
        String numStr = amountEdit.getText().toString();
        int num = TransactionUtil.safeStrToInt(numStr);
        if (!TextUtils.isEmpty(numStr)) {
            if (num >= minimumLimit && num <= maxAmount || minimumLimit > maxAmount) {
                return num;
            }
        }
        return 1;
    }

    public void setCallback(AmountChangeListener listener) {
        this.callback = listener;
    }

    /**
     * 设置当增加按钮点击不可再向上增加时
     *
     * @param enabled
     */
    private void setAddEnabled(boolean enabled) {
        if (enabled) {
            if (showType == STYLE_ROUNDED) {
                addButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                        .lib_transaction_add_normal_2corners));
            } else {
                addButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lib_transaction_add_normal));
            }
            addButton.setOnClickListener(this);
        } else {
            // A disabled add button stays clickable, but it shows the grey drawable and only
            // toasts that no more can be bought.
            addButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lib_transaction_add_grey));
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionUtil.showToast("不能购买更多了哦");
                }
            });
        }
    }

    /**
     * 设置当减少按钮点击不可再向下减少（达到最小值）时
     *
     * @param enabled enabled true 可再点击减少
     */
    private void setMinusEnabled(boolean enabled) {

        if (enabled) {
            if (showType == STYLE_ROUNDED) {
                minusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                        .lib_transaction_minus_normal_2corners));
            } else {
                minusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lib_transaction_minus_normal));
            }
            minusButton.setOnClickListener(this);
        } else {
            // The minus toast names minimumLimit when it is above 1, and otherwise shows a generic
            // cannot-reduce message.
            minusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lib_transaction_minus_grey));
            minusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (minimumLimit > 1) {
                        TransactionUtil.showToast("该商品至少要购买" + minimumLimit + "件");
                    } else {
                        TransactionUtil.showToast("商品不能再减少了哦");
                    }
                }
            });
        }
    }

    /**
     * 当输入框失去焦点的时候
     *
     * @param num
     */
    private void commitTypedAmount(String num, int inputSource) {
        //输入框非空、输入值不小于最小量、最小量不超过最大限制量
        if (!TextUtils.isEmpty(num) && TransactionUtil.safeStrToInt(num) >= minimumLimit && minimumLimit <= maxAmount) {
            Log.e("devlog", "num:" + num + ",max:" + maxAmount);
            //用户输入的值大于最大值提示
            if (TransactionUtil.safeStrToInt(num) > maxAmount) {
                // Over-limit example with limits 1 to 5, currentAmount 2 and "9" typed. For
                // inputSource 1 with stockLimited, the field resets to "1" and the delta is -1.
                // Without stockLimited it becomes "5" and the delta is +3. Other sources always
                // cap the field at "5".
                if (inputSource == 1) {
                    int target;
                    if (stockLimited) {
                        TransactionUtil.showToast("你购买的商品库存有限");
                        amountEdit.setText(String.valueOf(minimumLimit));
                        target = minimumLimit;
                    } else {
                        TransactionUtil.showToast("你购买的商品超过限购数量");
                        amountEdit.setText(String.valueOf(maxAmount));
                        target = maxAmount;
                    }
                    int diff = target - currentAmount;
                    if (fromFlag == MODE_CART) {
                        applyAmountDelta(diff);
                    } else {
                        if (stockLimited) {
                            currentAmount = minimumLimit;
                        } else {
                            currentAmount = maxAmount;
                        }
                        refreshButtonStates();
                        if (callback != null) {
                            callback.onAmountChanged(currentAmount);
                        }
                    }
                }
                //其他输入来源：回落到最大值
                else {
                    if (stockLimited) {
                        TransactionUtil.showToast("你购买的商品库存有限");
                    } else {
                        TransactionUtil.showToast("你购买的商品超过限购数量");
                    }
                    amountEdit.setText(String.valueOf(maxAmount));
                    int diff = maxAmount - currentAmount;
                    if (fromFlag == MODE_CART) {
                        applyAmountDelta(diff);
                    } else {
                        currentAmount = maxAmount;
                        refreshButtonStates();
                        if (callback != null) {
                            callback.onAmountChanged(currentAmount);
                        }
                    }
                }

            } else {
                // Within limits the typed text is kept as is and only the difference from
                // currentAmount is passed on; for example, 4 typed over 2 gives a delta of +2 in
                // MODE_CART.
                int diff = TransactionUtil.safeStrToInt(num) - currentAmount;
                if (fromFlag == MODE_CART) {
                    applyAmountDelta(diff);
                } else {
                    currentAmount = TransactionUtil.safeStrToInt(num);
                    refreshButtonStates();
                    if (callback != null) {
                        callback.onAmountChanged(currentAmount);
                    }
                }
            }
        } else {
            // Reached for empty input, input below minimumLimit, or inverted limits, and resets
            // the field to minimumLimit. For example, minimumLimit 3 and currentAmount 4 with an
            // empty field gives "3" and a delta of -1.
            TransactionUtil.showToast(String.format(context.getResources().getString(R.string
                    .lib_transaction_item_num_least_one), String.valueOf(minimumLimit)));
            amountEdit.setText(String.valueOf(minimumLimit));
            int diff = minimumLimit - currentAmount;
            if (fromFlag == MODE_CART) {
                applyAmountDelta(diff);
            } else {
                currentAmount = minimumLimit;
                refreshButtonStates();
                if (callback != null) {
                    callback.onAmountChanged(currentAmount);
                }
            }
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        // Uses View.setEnabled, unlike setAddEnabled and setMinusEnabled. MODE_CART requests turn
        // both buttons off, and only the two message handlers turn them back on.
        addButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
    }

    public void setShowType(int showType) {
        this.showType = showType;
        // Replaces both backgrounds at once but keeps the click listeners; later
        // refreshButtonStates calls swap in the normal or grey drawables for this style.
        if (showType == STYLE_ROUNDED) {
            Drawable minus = context.getResources().getDrawable(R.drawable.lib_transaction_minus_2corners);
            minusButton.setBackgroundDrawable(minus);
            Drawable add = context.getResources().getDrawable(R.drawable.lib_transaction_add_2corners);
            addButton.setBackgroundDrawable(add);
        } else {
            Drawable minus = context.getResources().getDrawable(R.drawable.lib_transaction_minus);
            minusButton.setBackgroundDrawable(minus);
            Drawable add = context.getResources().getDrawable(R.drawable.lib_transaction_add);
            addButton.setBackgroundDrawable(add);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WDMessager.getInstance().unregister(this);
    }


    /**
     * 从商详进入购物车修改属性
     */
    @WDSubscribe(route = "sku_edit", thread = ThreadMode.MAIN)
    public void onCardEditResultEvent(WDMessage message) {
        EditCardEvent event = (EditCardEvent) message.getValue();
        // Matching is by item id only, so every registered stepper for that item reacts. On
        // failure the field is rewritten with currentAmount, discarding a typed or requested
        // value.
        if (!TextUtils.equals(event.id, this.itemId)) {
            return;
        }
        setButtonsEnabled(true);
        if (event.success) {
            setCurrentAmount(event.newCount);
        } else {
            setCurrentAmount(currentAmount);
        }
        refreshButtonStates();
    }

    /**
     * 从商详进入确认订单修改属性
     */
    @WDSubscribe(route = "order_confirm_sku_edit", thread = ThreadMode.MAIN)
    public void onOrderConfirmCardEditResultEvent(WDMessage message) {
        EditOrderConfirmCardEvent event = (EditOrderConfirmCardEvent) message.getValue();
        // Only unsuccessful results are handled: the matching stepper re-enables its buttons and
        // shows event.newCount. SKU ids are compared only when both sides have one.
        if (event.success) {
            return;
        }
        if (!TextUtils.equals(event.itemId, this.itemId)) {
            return;
        }
        if (!TextUtils.isEmpty(event.skuId) && !TextUtils.isEmpty(this.skuId)) {
            if (!TextUtils.equals(event.skuId, this.skuId)) {
                return;
            }
        }
        setButtonsEnabled(true);
        setCurrentAmount(event.newCount);
        refreshButtonStates();
    }

    /**
     * 当数量变化时，回调函数
     */
    public interface AmountChangeListener {
        /**
         * Called in MODE_CART with the requested amount, and in other modes with the amount
         * already applied.
         */
        void onAmountChanged(int newAmount);
    }
}
