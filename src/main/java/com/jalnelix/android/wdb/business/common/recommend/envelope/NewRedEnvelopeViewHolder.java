/*
 * A RecyclerView row showing a red-envelope coupon. It requests coupon data through the Thor
 * DoraemonService (batchShowCoupon), fills its views from the first cash-coupon detail, and on
 * click claims the coupon with batchFetchCoupon and switches the button to a claimed state. The
 * row is wrapped in OnAttachView, whose attach and detach callbacks start and stop a pulsing scale
 * animation on the claim button while it is visible. Callers use the login-gated load(page,
 * listener), load(page, listener, requestListener), or load(page, resp, listener) with data they
 * already hold.
 */
package com.jalnelix.android.wdb.business.common.recommend.envelope;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;

public class NewRedEnvelopeViewHolder extends BaseViewHolder {
    /**
     * Built once in init and reused on every attach; repeats forever until cleared.
     */
    private ScaleAnimation animation;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvCondition;
    private TextView tvCurrency;
    private TextView tvDate;
    private TextView tvGetEnvelop;

    public NewRedEnvelopeViewHolder(Context context) {
        // No parent is passed, so the row is inflated without parent-specific layout params.
        super(new OnAttachView(context, null, LayoutInflater.from(context)));
        init();
    }

    public NewRedEnvelopeViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(new OnAttachView(parent.getContext(), parent, inflater));
        init();
    }

    private void init() {
        ((OnAttachView) itemView).setOnAttachListener(new OnAttachView.OnAttachListener() {
            @Override
            public void onAttached() {
                // clearAnimation first so each attach restarts the pulse from full size instead of
                // stacking animations.
                if (tvGetEnvelop.getVisibility() == View.VISIBLE) {
                    tvGetEnvelop.clearAnimation();
                    tvGetEnvelop.startAnimation(animation);
                }
            }

            @Override
            public void onDetached() {
                if (tvGetEnvelop.getVisibility() == View.VISIBLE) {
                    tvGetEnvelop.clearAnimation();
                }
            }
        });
        // The row starts hidden and becomes visible only once updateView has data.
        setVisibility(View.GONE);
        tvCurrency = itemView.findViewById(R.id.tv_currency);
        tvCondition = itemView.findViewById(R.id.tv_condition);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvGetEnvelop = itemView.findViewById(R.id.tv_get_envelop);
        tvSubTitle = itemView.findViewById(R.id.tv_sub_title);

        // Scales from 100% to 90% around the button centre, 300 ms each way, reversing
        // indefinitely, so the button pulses while shown.
        animation = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // 持续时间
        animation.setDuration(300);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateInterpolator());
    }

    public void setMargin(boolean isMargin) {
        // Margin is 4.5 dp per side when enabled, converted to pixels by DensityUtils.
        int margin = isMargin ? DensityUtils.dip2px(itemView.getContext(), 9f * 0.5f) : 0;
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
        } else {
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            // This goes through OnAttachView.setLayoutParams, which replaces the WRAP_CONTENT
            // width with MATCH_PARENT while keeping the margins.
            itemView.setLayoutParams(layoutParams);
        }
    }

    public void load(String page, View.OnClickListener clickListener) {
        // Logged-out users never see the row, and no request is sent.
        if (WdLogin.getInstance().isLogin()) {
            load(page, clickListener, null);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void load(String page, CouponResp resp, View.OnClickListener clickListener) {
        // Uses the supplied response directly without a network request.
        updateView(resp, page, clickListener);
    }

    /**
     * 更新view
     *
     * @param CouponResp
     */
    private void updateView(CouponResp CouponResp, String page,
            View.OnClickListener clickListener) {
        // A null response or an empty detail list hides the row.
        if (CouponResp == null || CollectionUtil.isEmpty(CouponResp.cashCouponDetailList)) {
            setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(CouponResp.coupon_sub_title)) {
            tvSubTitle.setText(CouponResp.coupon_sub_title);
            tvSubTitle.setVisibility(View.VISIBLE);
        } else {
            tvSubTitle.setVisibility(View.GONE);
        }
        tvTitle.setText(CouponResp.coupon_title);
        setVisibility(View.VISIBLE);
        // Only the first detail is shown, even if the list holds more.
        CashCouponDetail detail = CouponResp.cashCouponDetailList.get(0);
        //文本
        if (!TextUtils.isEmpty(detail.condition_text)) {
            tvCondition.setText(detail.condition_text);
            tvCondition.setVisibility(View.VISIBLE);
        } else {
            tvCondition.setVisibility(View.GONE);
        }
        //金额
        String currency;
        // Type 1 shows a range: for example, min 5 and max 20 render as "5~20". Any other type
        // shows the currency string as given.
        if (detail.type == 1) {
            currency = detail.min_amount + "~" + detail.max_amount;
        } else {
            currency = detail.currency;
        }
        //符号大小
        SpannableString textSpanned = new SpannableString("¥ " + currency);
        // The span covers index 0 only, so the "¥" is drawn at half size and the space and amount
        // keep full size.
        textSpanned.setSpan(new RelativeSizeSpan(0.5f), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCurrency.setText(textSpanned);
        //时间
        if (!TextUtils.isEmpty(detail.remind_text)) {
            tvDate.setText(detail.remind_text);
        } else {
            tvDate.setText("");
        }
        //按钮
        setSoldOut(false);
        tvGetEnvelop.setVisibility(View.VISIBLE);
        // Built once per update and captured by the click listener, so every click claims for this
        // page.
        BatchShowCouponReq req = new BatchShowCouponReq();
        req.page = page;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicks stay enabled until a claim succeeds, so after a failure the user can tap
                // again to retry.
                ThorManager.getInstance().getService(DoraemonService.class)
                        .batchFetchCoupon(req, new ThorCallback<CouponResp>() {
                            public void onSuccess(ThorStatus status, CouponResp bo) {
                                handleSuccess(status, bo);
                            }

                            public void handleSuccess(ThorStatus status, CouponResp resp) {
                                if (clickListener != null) {
                                    // The caller's listener runs only after a successful claim and
                                    // receives the tapped view.
                                    clickListener.onClick(view);
                                }
                                ToastManager.appDefaultToast(itemView.getContext(), "领取成功，"
                                        + "逛猜你喜欢使用吧");
                                // Disables further clicks on the row.
                                setSoldOut(true);
                                WDUT.trackClickEvent("tip_coupon");
                            }

                            @Override
                            public void onFailure(ThorException exception) {
                                // Shows the service's error text; the button keeps its unclaimed
                                // state.
                                ToastManager.appDefaultToast(itemView.getContext(),
                                        exception.getDescription());
                            }
                        });
            }
        });
    }

    /**
     * 设置按钮状态
     */
    private void setSoldOut(boolean soldOut) {
        tvGetEnvelop.setBackgroundResource(
                soldOut ? R.drawable.wdb_common_bg_geted_envelop
                        : R.drawable.wdb_common_bg_get_envelop);
        // The 0x99 alpha makes the claimed text translucent; the unclaimed colour is fully opaque.
        tvGetEnvelop.setTextColor(soldOut ? 0x99FFFFFF : 0xFFFF1F50);
        tvGetEnvelop.setText(soldOut ? "已领取" : "领取");
        itemView.setClickable(!soldOut);
    }

    /**
     * Shows the row only after the show request returns. requestListener gets the response on
     * success and null on failure.
     */
    public void load(final String page, final View.OnClickListener clickListener,
            final RequestListener requestListener) {
        BatchShowCouponReq req = new BatchShowCouponReq();
        req.page = page;
        ThorManager.getInstance().getService(DoraemonService.class)
                .batchShowCoupon(req, new ThorCallback<CouponResp>() {
                    public void onSuccess(ThorStatus status, CouponResp bo) {
                        handleSuccess(status, bo);
                    }

                    public void handleSuccess(ThorStatus status, CouponResp resp) {
                        if (requestListener != null) {
                            // The listener is notified before the views update, with whatever
                            // response arrived, including null.
                            requestListener.onResponse(resp);
                        }
                        updateView(resp, page, clickListener);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        // A failed request hides the row.
                        setVisibility(View.GONE);
                        if (requestListener != null) {
                            requestListener.onResponse(null);
                        }
                    }
                });
    }

    /**
     * 设置可见
     */
    public void setVisibility(int flag) {
        itemView.setVisibility(flag);
        // Only RecyclerView params are rewritten here. Flags other than VISIBLE and GONE, such as
        // INVISIBLE, change just the visibility and reapply the existing params.
        if (itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (flag == View.VISIBLE) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            } else if (flag == View.GONE) {
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            // Applied through OnAttachView.setLayoutParams, which rewrites width and height before
            // they take effect.
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 添加attach,detach监听回调
     */
    public static class OnAttachView extends FrameLayout {
        /**
         * Single listener, replaced by each setOnAttachListener call; when null, attach and detach
         * are not reported.
         */
        OnAttachListener attachListener;

        public OnAttachView(
                Context context,
                ViewGroup viewGroup,
                LayoutInflater inflater) {
            super(context);
            // The parent, if any, is used only to generate layout params; the child is attached to
            // this wrapper instead.
            View childView = inflater.inflate(
                    R.layout.wdb_common_item_new_red_envelope,
                    viewGroup, false);
            addView(childView);
            // Outline clipping is applied only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int radius = AppUtil.DensityUtil.dip2px(getContext(), 6F);
                childView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1F));
                childView.setClipToOutline(true);
                // Clips the child to a rounded rectangle covering its full size with a 6 dp
                // radius; the 0.3 outline alpha sets how opaque its shadow is.
                childView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        outline.setAlpha(0.3f);
                    }
                });
            }
            // Assumes the inflated root is a ViewGroup. Clipping is turned off at both levels so
            // children may draw outside padding and bounds.
            ViewGroup childParent = (ViewGroup) childView;
            childParent.setClipToPadding(false);
            childParent.setClipChildren(false);
            setClipToPadding(false);
            setClipChildren(false);
        }

        /**
         * 设置attach监听
         *
         * @param attachListener
         */
        public void setOnAttachListener(OnAttachListener attachListener) {
            this.attachListener = attachListener;
        }


        @Override
        protected void onAttachedToWindow() {
            // The superclass runs first, so the view is attached before the listener starts the
            // animation.
            super.onAttachedToWindow();
            if (attachListener != null) {
                attachListener.onAttached();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // Notified after the superclass detaches, so the pulse stops once the row leaves the
            // window.
            super.onDetachedFromWindow();
            if (attachListener != null) {
                attachListener.onDetached();
            }
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            // Every params object passed in has its height forced to WRAP_CONTENT and its width to
            // MATCH_PARENT before being applied, including those from setVisibility and setMargin.
            // Margins are left unchanged.
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }

        /**
         * Implemented in init to start and stop the claim-button pulse.
         */
        public interface OnAttachListener {
            void onAttached();

            void onDetached();
        }
    }


}
