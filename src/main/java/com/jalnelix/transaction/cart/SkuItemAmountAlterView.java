/*
 * Quantity stepper for one cart item: a minus button, an editable amount and a plus button, kept
 * within a minimum and maximum set by bindData. The buttons change the amount by one and report it
 * to the OnAmountChangedListener. A typed amount is checked and corrected when the field loses
 * focus, which also happens when the soft keyboard closes. The view subscribes to "sku_edit"
 * messages through WDMessager, and each result for its item either confirms the shown amount or
 * restores the last confirmed one.
 */
package com.jalnelix.transaction.cart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.EditCardEvent;
import com.jalnelix.transaction.util.TransactionUtil;

import java.util.HashMap;

public class SkuItemAmountAlterView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private VIcon minusButton, addButton;
    private EditText amountInput;
    /**
     * currentAmount is the last accepted amount and can lag behind the text while the user types;
     * originalAmount is the value restored when an edit result reports failure.
     */
    private int currentAmount, maxAmount, minAmount, originalAmount;
    private String itemId;
    private String shopId;
    private OnAmountChangedListener callback;
    /**
     * stockLimited and checkOnBlur together decide what a typed amount above the maximum is reset
     * to; see applyTypedAmount.
     */
    private boolean stockLimited, checkOnBlur;

    public SkuItemAmountAlterView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    public SkuItemAmountAlterView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registration sits in finally so it still happens if inflation or view setup throws.
        try {
            // Defaults that hold until bindData runs: no practical upper limit and a minimum of 1.
            maxAmount = Integer.MAX_VALUE;
            minAmount = 1;
            stockLimited = true;
            this.context = context;
            LayoutInflater.from(context).inflate(
                    R.layout.lib_transaction_sku_item_count_alter, this, true);
            initViews();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    private void initViews() {
        minusButton = (VIcon) findViewById(R.id.btn_minus);
        minusButton.setIconData("&#xe73e;");
        addButton = (VIcon) findViewById(R.id.btn_add);
        addButton.setIconData("&#xe736;");
        amountInput = findViewById(R.id.txt_amount);
        Typeface typeface = AppUtil.getmPriceTypeface();
        amountInput.setTypeface(typeface);
        // Calling these helpers with true also installs this view as the click listener of both
        // buttons.
        setAddButtonEnabled(true);
        setMinusButtonEnabled(true);
        // Keyboard tracking and the focus listener are set only when the view sits in an Activity;
        // elsewhere typed text is not checked on blur.
        if (context instanceof Activity) {
            // 获取布局的根view
            final View contentView = ((Activity) context).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            // The shown-keyboard flag is kept on the WdTransaction singleton rather than in this
            // view.
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 判断输入栏是否是收起状态（如果是收起状态，相当于用户收起了输入法）
                    boolean isCollapsed = !TransactionUtil.isKeyboardShown(
                            contentView, TransactionUtil.getWindowHeight((Activity) context));
                    // 键盘收起，并且之前是展开状态
                    if (isCollapsed
                            && WdTransaction.getInstance().isSoftKeyboardShow()) {
                        // Clearing focus fires the focus listener below with hasFocus false, which
                        // applies the typed amount.
                        WdTransaction.getInstance().setSoftKeyboardShow(false);
                        // 让输入栏失去焦点
                        amountInput.clearFocus();
                    } else if (!isCollapsed) {
                        // A pass with the keyboard shown sets the flag, so a later collapsed pass
                        // clears focus.
                        WdTransaction.getInstance().setSoftKeyboardShow(true);
                    }
                }
            };
            // The layout listener is added while the field has focus and removed once it loses
            // focus, so the keyboard is watched only during editing.
            amountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // 输入结束，做输入框失去焦点的操作
                    if (!hasFocus) {
                        final String num = amountInput.getText().toString();
                        // Applied on every focus loss, even when the text is unchanged, so the
                        // listener is notified for an untouched value too.
                        applyTypedAmount(num, checkOnBlur);
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    } else {
                        // 输入开始，监听键盘的收起
                        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    }
                }
            });
        }
        amountInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // shopId is logged only when set; itemId is always put, even if null.
                HashMap<String, String> params = new HashMap<>(2);
                params.put("itemId", itemId);
                if (!TextUtils.isEmpty(shopId)) {
                    params.put("shopId", shopId);
                }
                TransactionUtil.commitClickEvent("cart_input", params);
            }
        });
    }

    /**
     * Reads the text rather than currentAmount, so uncommitted typing counts. Empty or
     * out-of-range text returns 1, e.g. with bounds 2 to 10 a text of "12" gives 1. Because &&
     * binds before ||, the range check is skipped whenever minAmount exceeds maxAmount.
     */
    public int getCurrentAmount() {
        // 返回值要做校验，避免错误数据影响到下游
        final String txt = amountInput.getText().toString();
        int num = TransactionUtil.safeStrToInt(txt);
        if (!TextUtils.isEmpty(txt)) {
            if (num >= minAmount && num <= maxAmount || minAmount > maxAmount) {
                return num;
            }
        }
        return 1;
    }

    /**
     * The amount is shown before the bounds change, and button states are updated only after both
     * bounds are set; shopId comes separately through setShopId.
     */
    public void bindData(int currentAmount, int maxAmount, String itemId, boolean
            stockLimit, String shopId, int minimumAmount, boolean checkOnBlur) {
        this.itemId = itemId;
        this.stockLimited = stockLimit;
        this.checkOnBlur = checkOnBlur;
        setCurrentAmount(currentAmount);
        // Kept as the rollback value for a failed "sku_edit" result.
        this.originalAmount = currentAmount;
        setMaxAmount(maxAmount);
        // Minimums of 1 or less become 1, e.g. 0 gives 1.
        if (minimumAmount <= 1) {
            setMinimumLimit(1);
        } else {
            setMinimumLimit(minimumAmount);
        }
        updateButtonStates();

    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Changes the field and the text only; callers refresh button states and notify the listener
     * themselves.
     */
    public void setCurrentAmount(int currentAmount) {
        this.currentAmount = currentAmount;
        amountInput.setText(String.valueOf(currentAmount));
    }

    /**
     * Does not refresh the buttons; bindData calls updateButtonStates after both limits are set.
     */
    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinimumLimit(int minimumLimit) {
        this.minAmount = minimumLimit;
    }

    /**
     * Empty text leaves both buttons as they are. Otherwise minus is limited at or below minAmount
     * and plus at or above maxAmount, e.g. bounds 1 to 5 and text "5" keep minus active and limit
     * plus.
     */
    private void updateButtonStates() {
        if (TextUtils.isEmpty(amountInput.getText())) {
            return;
        }
        if (TransactionUtil.safeStrToInt(amountInput.getText().toString()) <= minAmount) {
            setMinusButtonEnabled(false);
        } else {
            setMinusButtonEnabled(true);
        }
        if (TransactionUtil.safeStrToInt(amountInput.getText().toString()) >= maxAmount) {
            setAddButtonEnabled(false);
        } else {
            setAddButtonEnabled(true);

        }
    }

    public interface OnAmountChangedListener {
        void onAmountChanged(int newAmount);
    }

    /**
     * No range check here; taps past a bound reach the toast listener installed by the button
     * helpers instead.
     */
    public void changeAmount(int delta) {
        setCurrentAmount(currentAmount + delta);
        updateButtonStates();
        if (callback != null) {
            callback.onAmountChanged(currentAmount);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is logged before the id check, so it is recorded for either button.
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        TransactionUtil.commitClickEvent("trade_addsub", params);
        int id = v.getId();
        if (id == R.id.btn_add) {
            changeAmount(1);
        } else if (id == R.id.btn_minus) {
            changeAmount(-1);
        }
    }

    public void setCallback(OnAmountChangedListener callback) {
        this.callback = callback;
    }


    /**
     * Here "disabled" keeps the button clickable: it changes the icon color and swaps this view's
     * listener for one that only shows a toast.
     */
    private void setAddButtonEnabled(boolean enabled) {
        if (enabled) {
            addButton.setColor(Color.parseColor("#666666"));
            addButton.setOnClickListener(this);
        } else {
            addButton.setColor(Color.parseColor("#C0C0C0"));
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionUtil.showToast("不能购买更多了哦");
                }
            });
        }
    }

    private void setMinusButtonEnabled(boolean enabled) {
        if (enabled) {
            minusButton.setColor(Color.parseColor("#666666"));
            minusButton.setOnClickListener(this);
        } else {
            minusButton.setColor(Color.parseColor("#C0C0C0"));
            minusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message depends on whether a minimum above 1 is in force, and quotes
                    // that minimum.
                    if (minAmount > 1) {
                        TransactionUtil.showToast("该商品至少要购买" + minAmount + "件");
                    } else {
                        TransactionUtil.showToast("商品不能再减少了哦");
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching unregisters, so the view registers again on each attach to keep receiving edit
        // results.
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WDMessager.getInstance().unregister(this);
    }

    /**
     * 手动确认数量修改结果
     */
    private void applyTypedAmount(String num, boolean isCheckMax) {
        // A non-empty value at or above minAmount is accepted when the bounds are ordered, and a
        // value above maxAmount is corrected. Empty, too-small or inverted-bounds input resets to
        // minAmount. Every path refreshes the buttons and notifies the listener.
        if (!TextUtils.isEmpty(num) && TransactionUtil.safeStrToInt(num) >= minAmount && minAmount <= maxAmount) {
            Log.e("zxy", "num:" + num + ",max:" + maxAmount);
            //符合规定数量
            if (TransactionUtil.safeStrToInt(num) > maxAmount) {
                // 超过最大值时提示并修正数量
                if (isCheckMax) {
                    // With isCheckMax set, a stock-limited item drops to minAmount and otherwise
                    // clamps to maxAmount, e.g. bounds 1 to 5 and "8" give 1 or 5.
                    if (stockLimited) {
                        TransactionUtil.showToast("你购买的商品库存有限");
                        amountInput.setText(String.valueOf(minAmount));
                    } else {
                        TransactionUtil.showToast("你购买的商品超过限购数量");
                        amountInput.setText(String.valueOf(maxAmount));
                    }
                    if (stockLimited) {
                        currentAmount = minAmount;
                    } else {
                        currentAmount = maxAmount;
                    }
                    updateButtonStates();
                    if (callback != null) {
                        callback.onAmountChanged(currentAmount);
                    }
                } else {
                    if (stockLimited) {
                        TransactionUtil.showToast("你购买的商品库存有限");
                    } else {
                        TransactionUtil.showToast("你购买的商品超过限购数量");
                    }

                    // Without isCheckMax the amount always clamps to maxAmount; only the toast
                    // depends on stockLimited.
                    amountInput.setText(String.valueOf(maxAmount));
                    currentAmount = maxAmount;
                    updateButtonStates();
                    if (callback != null) {
                        callback.onAmountChanged(currentAmount);
                    }
                }
            } else {
                // In range: the typed value becomes the amount unchanged.
                currentAmount = TransactionUtil.safeStrToInt(num);
                updateButtonStates();
                if (callback != null) {
                    callback.onAmountChanged(currentAmount);
                }
            }
        } else {
            // Empty text, a value below the minimum such as "0" with minimum 1, or inverted bounds
            // all reset to minAmount; the resource string is formatted with that minimum.
            TransactionUtil.showToast(String.format(
                    context.getResources().getString(R.string.lib_transaction_item_num_least_one),
                    String.valueOf(minAmount)));
            amountInput.setText(String.valueOf(minAmount));
            currentAmount = minAmount;
            updateButtonStates();
            if (callback != null) {
                callback.onAmountChanged(currentAmount);
            }
        }
    }

    /**
     * 改变增减按钮的可用状态
     */
    private void setButtonsEnabled(boolean enable) {
        // Unlike the color helpers above, this toggles the views' real enabled state.
        addButton.setEnabled(enable);
        minusButton.setEnabled(enable);
    }

    @WDSubscribe(route = "sku_edit", thread = ThreadMode.MAIN)
    public void onCardEditResultEvent(WDMessage message) {
        // The value is cast to EditCardEvent unchecked, so the "sku_edit" route must carry only
        // that type.
        EditCardEvent event = (EditCardEvent) message.getValue();
        // TextUtils.equals treats two nulls as equal and never throws, so results for other items
        // are ignored.
        if (!TextUtils.equals(event.id, itemId)) {
            return;
        }
        setButtonsEnabled(true);
        // On success the new count becomes both shown and confirmed; on failure the last confirmed
        // amount is shown again. The listener is not notified in either case.
        if (event.success) {
            setCurrentAmount(event.newCount);
            originalAmount = event.newCount;
        } else {
            //数量变更不成功，恢复原数量
            setCurrentAmount(originalAmount);
        }
        updateButtonStates();
    }
}
