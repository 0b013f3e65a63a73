/*
 * Renders a selectable list of discount and coupon options as RecyclerView rows, each row keyed by
 * a view type read from its Option. getDefItemViewType remaps the raw types 1 and 4 using the
 * current couponType and the Option's isDiscountLine flag. onCreateDefViewHolder inflates the
 * matching holder, and convert forwards to bindItem, which casts the holder and calls its bind
 * method. The single selection lives in the isChecked flags of the backing Options and in the
 * selectedOption field: row clicks go through selectOption, which moves the check mark, refreshes
 * the whole list and notifies the registered listener, while every bind of a checked row also
 * writes selectedOption. Rows that carry an unusable reason can offer a make-up action that closes
 * the hosting DiscountDialogActivity and opens AddOnItemFromOrderActivity, and several binds
 * report exposure events through WDUT.
 */
package com.jalnelix.transaction.order;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.ItemInfo;
import com.jalnelix.transaction.vap.buy.model.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backing list mData is expected to hold only Option objects: every member casts its elements
 * without checking, so any other element type fails with a ClassCastException when the row is
 * typed or bound.
 */
public class DiscountListAdapter extends BaseQuickAdapter {

    /**
     * When couponType equals this value, raw types 1 and 4 map to VIEW_TYPE_DISCOUNT and
     * VIEW_TYPE_DISCOUNT_REASON instead of the coupon layouts, and DiscountHolder switches to its
     * cash colour scheme.
     */
    public static final String CASH_COUPON_TYPE = "cash_coupon";
    public static final String COUPON_TYPE = "coupon";//优惠券
    /**
     * View type ids. The values 1 and 4 also arrive as raw Option view types and are remapped in
     * getDefItemViewType; the other values are used as they stand.
     */
    public static final int VIEW_TYPE_IMAGES = 0;
    public static final int VIEW_TYPE_DISCOUNT = 1;
    public static final int VIEW_TYPE_UNUSABLE = 2;
    public static final int VIEW_TYPE_TITLE = 3;
    public static final int VIEW_TYPE_DISCOUNT_REASON = 4;
    public static final int VIEW_TYPE_OLD_DISCOUNT = 5;
    public static final int VIEW_TYPE_OLD_DISCOUNT_REASON = 6;
    public static final int VIEW_TYPE_COUPON_REASON = 7;
    public static final int VIEW_TYPE_COUPON = 8;

    /**
     * Starts as the coupon type, so the coupon layouts are used until setCouponType is called with
     * CASH_COUPON_TYPE.
     */
    private String couponType = COUPON_TYPE;
    /**
     * Package-private and optional; selectOption checks it for null before calling it.
     */
    OnOptionSelectListener listener;
    /**
     * Written in two places: by selectOption on a click, and by every bind of a row whose
     * isChecked is 1. After a full rebind it therefore holds the last checked row that was bound.
     */
    private Option selectedOption;
    /**
     * Second gate for the make-up button in both reason holders; Option.needMakeup must also be
     * true.
     */
    private boolean canMakeUp= true;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The cast assumes the Option-only list described on the class; a null item passes through
        // and is filtered per case in bindItem.
        bindItem(helper, (Option) item, position);
    }

    /**
     * Changes which view type raw types 1 and 4 get and which style DiscountHolder applies. Rows
     * that are already on screen keep their old look until they are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    /**
     * Read at bind time only, so the change reaches a row the next time that row is bound.
     */
    public void setCanMakeUp(boolean canMakeUp) {
        this.canMakeUp = canMakeUp;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Each view type id inflates its own layout and wraps it in the holder class that bindItem
        // will cast it to.
        switch (viewType) {
            case VIEW_TYPE_IMAGES:
                return new ImagesHolder(getItemView(R.layout.lib_transaction_discount_items, parent));
            case VIEW_TYPE_DISCOUNT:
                return new DiscountHolder(getItemView(R.layout.lib_transaction_discount_list_item, parent));
            case VIEW_TYPE_UNUSABLE:
                return new UnusableDiscountHolder(getItemView(R.layout.lib_transaction_item_unuse_dicount, parent));
            case VIEW_TYPE_TITLE:
                return new TitleHolder(getItemView(R.layout.lib_transaction_undiscount_title, parent));
            case VIEW_TYPE_DISCOUNT_REASON:
                return new DiscountReasonHolder(getItemView(R.layout.lib_transaction_discount_reason_list_item, parent));
            case VIEW_TYPE_OLD_DISCOUNT:
                return new OldDiscountHolder(getItemView(R.layout.lib_transaction_old_discount_list_item, parent));
            case VIEW_TYPE_OLD_DISCOUNT_REASON:
                return new OldDiscountReasonHolder(getItemView(R.layout.lib_transaction_old_discount_reason_list_item, parent));
            case VIEW_TYPE_COUPON_REASON:
                return new CouponReasonHolder(getItemView(R.layout.lib_transaction_discount_coupon_reason_list_item, parent));
            case VIEW_TYPE_COUPON:
                return new CouponHolder(getItemView(R.layout.lib_transaction_discount_coupon_list_item, parent));
            default:
                // Unknown ids produce no holder; bindItem's null check then skips binding for that
                // row.
                return null;
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Raw type 1 splits three ways. With isDiscountLine 0 the result is 2 (unusable).
        // Otherwise it is 1 when couponType is "cash_coupon" and 8 for any other couponType.
        if (((Option) mData.get(position)).getViewType() == 1) {
            // The unusable case also rewrites the stored view type to 2. Later calls for this
            // Option therefore take the pass-through branch and return 2 directly, whatever
            // couponType is by then.
            if (((Option) mData.get(position)).isDiscountLine == 0) {
                ((Option) mData.get(position)).setViewType(VIEW_TYPE_UNUSABLE);
                return VIEW_TYPE_UNUSABLE;
            } else {
                // Equality is checked on the constant, so a null couponType picks the coupon
                // layout instead of throwing.
                if (CASH_COUPON_TYPE.equals(couponType)) {
                    return VIEW_TYPE_DISCOUNT;
                } else {
                    return VIEW_TYPE_COUPON;
                }
            }
        }
        // Raw type 4 becomes 4 for cash coupons and 7 for every other couponType.
        if (((Option) mData.get(position)).getViewType() == 4) {
            if (CASH_COUPON_TYPE.equals(couponType)) {
                return VIEW_TYPE_DISCOUNT_REASON;
            } else {
                return VIEW_TYPE_COUPON_REASON;
            }
        }
        // All remaining raw types, including an Option already rewritten to 2, are returned
        // unchanged.
        return ((Option) mData.get(position)).getViewType();
    }

    /**
     * The view type is computed again here rather than read from the holder, so each cast below
     * relies on the holder having been created for the same type by onCreateDefViewHolder.
     */
    protected void bindItem(BaseViewHolder holder, Option option, final int position) {
        // Covers the null holder that onCreateDefViewHolder returns for unknown view types.
        if (holder == null) {
            return;
        }
        switch (getDefItemViewType(position)) {
            case VIEW_TYPE_IMAGES:
                if (option != null) {
                    ((ImagesHolder) holder).bindImages(position);
                }
                break;
            case VIEW_TYPE_DISCOUNT:
                if (option != null) {
                    DiscountHolder discountHolder = (DiscountHolder) holder;
                    discountHolder.bind(discountHolder, position);
                }
                break;
            case VIEW_TYPE_UNUSABLE:
                if (option != null) {
                    ((UnusableDiscountHolder) holder).bind(position);
                }
                break;
            // Title rows show only their static layout and need no data.
            case VIEW_TYPE_TITLE:
                break;
            case VIEW_TYPE_DISCOUNT_REASON:
                if (option != null) {
                    DiscountReasonHolder reasonHolder = (DiscountReasonHolder) holder;
                    reasonHolder.bind(reasonHolder, position);
                }
                break;
            case VIEW_TYPE_OLD_DISCOUNT:
                if (option != null) {
                    OldDiscountHolder discountHolder = (OldDiscountHolder) holder;
                    discountHolder.bind(discountHolder, position);
                }
                break;
            case VIEW_TYPE_OLD_DISCOUNT_REASON:
                if (option != null) {
                    OldDiscountReasonHolder reasonHolder = (OldDiscountReasonHolder) holder;
                    reasonHolder.bind(reasonHolder, position);
                }
                break;
            case VIEW_TYPE_COUPON:
                if (option != null) {
                    CouponHolder couponHolder = (CouponHolder) holder;
                    couponHolder.bind(couponHolder, position);
                }
                break;
            case VIEW_TYPE_COUPON_REASON:
                if (option != null) {
                    CouponReasonHolder couponReasonHolder = (CouponReasonHolder) holder;
                    couponReasonHolder.bind(couponReasonHolder, position);
                }
                break;
        }
    }

    /**
     * Builds the label for the unusable reason. The prefix and the reason get two different grey
     * foreground spans, and the result is returned as one spannable. Callers only pass a non-empty
     * reason.
     */
    private SpannableStringBuilder buildUnableText(String reason, String jumpTxt, final String jumpUrl) {
        String prefix = "不可用原因：";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(prefix);
        // The span boundary sits right after the prefix. The prefix has 6 characters, so with the
        // reason "abc" the prefix span covers 0 to 6 and the reason span covers 6 to 9.
        int index = spannableStringBuilder.length();
        spannableStringBuilder.append(reason);
        // INCLUSIVE_EXCLUSIVE means text later inserted at the start of a span takes that span's
        // colour.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, index,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), index, spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public Option getSelectedOption() {
        return selectedOption;
    }

    /**
     * Moves the single check mark to the tapped row. The position is the one captured when the row
     * was bound, and the Option's id must be non-null because equals is called on it.
     */
    private void selectOption(Option option, int position) {
        // Tapping the row that is already selected, matched by id, is a no-op: there is no refresh
        // and no listener call. For example, tapping B twice notifies the listener only once.
        if (selectedOption != null && option.getId().equals(selectedOption.getId())) {
            return;
        }
        selectedOption = option;

        // Only the first checked row is cleared, because the loop stops there. This keeps to the
        // one-checked-row rule that selectOption maintains.
        for (Object row : mData) {
            Option temp = (Option) row;
            if (temp.getIsChecked() == 1) {
                temp.setIsChecked(0);
                break;
            }
        }
        ((Option) mData.get(position)).setIsChecked(1);
        // The full refresh rebinds every visible row so that each checkbox reflects the new flags.
        // The bind of the newly checked row sets selectedOption to the same Option again.
        this.notifyDataSetChanged();
        // The listener runs after the flags and the view refresh, so it can read the new choice
        // through getSelectedOption.
        if (listener != null) {
            listener.onOptionSelected();
        }
    }

    /**
     * The callback carries no argument; the receiver is expected to call getSelectedOption.
     */
    public interface OnOptionSelectListener {
        void onOptionSelected();
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Header-style row that shows a text line followed by a horizontal strip of item thumbnails.
     */
    public class ImagesHolder extends BaseViewHolder {
        private LinearLayout imagesLayout;
        private HorizontalScrollView scrollView;
        private TextView titleView;

        public ImagesHolder(View itemView) {
            super(itemView);
            imagesLayout = itemView.findViewById(R.id.content_imgs);
            scrollView = itemView.findViewById(R.id.img_scrollView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void bindImages(int position) {
            final Option option = (Option) mData.get(position);
            // Holders are recycled, so thumbnails from a previously bound Option must be dropped
            // before new ones are added.
            imagesLayout.removeAllViews();
            // This row shows the Option's unableReason as its title text.
            titleView.setText(option.unableReason);
            // The whole scroll strip is hidden when there are no image URLs, so an empty row of
            // images takes no space.
            if (!CollectionUtil.isEmpty(option.itemImgs)) {
                scrollView.setVisibility(View.VISIBLE);
                for (String url : option.itemImgs) {
                    imagesLayout.addView(createImageView(url));
                }
            } else {
                scrollView.setVisibility(View.GONE);
            }
        }

        /**
         * Each thumbnail is a 64 dp square with a 5 dp right gap and 3 dp rounded corners, all
         * converted to pixels for the current screen density.
         */
        private View createImageView(String url) {
            WDImageView imageView = new WDImageView(itemView.getContext());
            imageView.load(url);
            int imageSize = DensityUtils.dip2px(itemView.getContext(), 64);
            int rightMargin = DensityUtils.dip2px(itemView.getContext(), 5);
            int radius = DensityUtils.dip2px(itemView.getContext(), 3);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            layoutParams.rightMargin = rightMargin;
            imageView.setLayoutParams(layoutParams);
            imageView.setCornersRadius(radius);
            return imageView;
        }
    }

    /**
     * Cash-style selectable coupon row, which is only created when couponType is CASH_COUPON_TYPE.
     */
    public class DiscountHolder extends BaseViewHolder {
        RelativeLayout itemLayout;
        TextView flagView;
        TextView timeView;
        TextView valueView;
        AppCompatCheckBox checkBox;
        TextView conditionView;
        TextView titleView;
        TextView typeView;
        /**
         * Records the style currently applied to this holder's views. It starts as the coupon
         * type, which assumes the inflated layout already carries the coupon look.
         */
        String couponTypeName = COUPON_TYPE;

        public DiscountHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.discount_item);
            flagView = itemView.findViewById(R.id.tv_money_flag);
            timeView = itemView.findViewById(R.id.discount_time);
            valueView = itemView.findViewById(R.id.discount_value);
            valueView.setTypeface(AppUtil.getmPriceTypeface());
            checkBox = itemView.findViewById(R.id.discount_select);
            conditionView = itemView.findViewById(R.id.tv_use_condition);
            titleView = itemView.findViewById(R.id.tv_coupon_title);
            typeView = itemView.findViewById(R.id.tv_discount_type);
        }

        public void bind(final DiscountHolder holder, final int position) {
            // An exposure event is sent on every bind, so scrolling a row back into view or a full
            // refresh reports it again.
            Map<String, String> map = new HashMap<String, String>();
            map.put("arg1", "trade_coupon");
            map.put("type", "1");
            map.put("trade_to_add", "0");
            WDUT.trackExposure(map);
            final Option option = (Option) mData.get(position);

            // The style is applied before the texts are set, and only when couponType differs from
            // the style this holder last applied.
            applyCouponStyle(couponType);
            // Random-amount coupons show a range instead of a fixed amount; for example, minAmount
            // 5 and maxAmount 20 display as "5-20".
            if (option.isRandom == 1) {
                holder.valueView.setText(option.minAmount + "-" + option.maxAmount);
            } else {
                holder.valueView.setText(option.reduce);
            }
            if (!TextUtils.isEmpty(option.discountType)) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(option.discountType);
            } else {
                typeView.setVisibility(View.GONE);
            }
            titleView.setText(option.scopeText);
            if (!TextUtils.isEmpty(option.fullThreshold)) {
                conditionView.setVisibility(View.VISIBLE);
                conditionView.setText(option.fullThreshold);
            } else {
                conditionView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(option.useTimeText)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.useTimeText);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            // The checked state comes from the Option's isChecked flag rather than from the view,
            // so recycled holders never keep a stale tick.
            checkBox.setEnabled(true);
            if (option.getIsChecked() == 1) {
                // Binding a checked row also records it as the selection, which makes an Option
                // that arrives pre-checked the selected one once it is shown.
                selectedOption = option;
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The listener captures this bind's Option and position, and rebinding replaces it.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(option, position);
                }
            });
        }

        /**
         * Swaps the background, text colours and checkbox drawable between the cash and coupon
         * looks.
         */
        private void applyCouponStyle(String type) {
            // The cache skips repeated work on every bind. The first cash bind restyles the holder
            // once, and later cash binds return here.
            if (type.equals(couponTypeName)) {
                return;
            }
            couponTypeName = type;
            switch (type) {
                case CASH_COUPON_TYPE:
                    itemLayout.setBackgroundResource(R.drawable.lib_transaction_bg_cash_discount);
                    flagView.setTextColor(0xFFFFFFFF);
                    valueView.setTextColor(0xFFFFFFFF);
                    timeView.setTextColor(0xFFFFFFFF);
                    conditionView.setTextColor(0xFFFFFFFF);
                    titleView.setTextColor(0xFFFFFFFF);
                    checkBox.setBackgroundResource(R.drawable.lib_transaction_cart_cash_item_selector);
                    break;
                case COUPON_TYPE:
                    itemLayout.setBackgroundResource(R.drawable.lib_transaction_bg_discount);
                    flagView.setTextColor(0xFFF2263F);
                    valueView.setTextColor(0xFFF2263F);
                    conditionView.setTextColor(0xFFF22630);
                    timeView.setTextColor(0xFF999999);
                    titleView.setTextColor(0xFF333333);
                    checkBox.setBackgroundResource(R.drawable.lib_transaction_cart_item_selector);
                    break;
                // An unknown type still updates couponTypeName but leaves the views in whichever
                // style they already had.
                default:
                    break;
            }
        }
    }

    /**
     * Row for a raw type-1 Option whose isDiscountLine is 0. It can still be selected like the
     * other selectable rows.
     */
    public class UnusableDiscountHolder extends BaseViewHolder {
        AppCompatCheckBox checkBox;
        TextView titleView;

        public UnusableDiscountHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.discount_select);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void bind(final int position) {
            final Option option = (Option) mData.get(position);

            checkBox.setEnabled(true);
            if (option.getIsChecked() == 1) {
                selectedOption = option;
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Here the whole item view takes the click, not an inner layout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(option, position);
                }
            });
            // The title is only written when it is non-empty; otherwise the text already in the
            // view is left as it is.
            if (!TextUtils.isEmpty(option.getTitle())) {
                titleView.setText(option.getTitle());
            }
        }
    }

    /**
     * Holds only the static title layout; bindItem does nothing for it.
     */
    public class TitleHolder extends BaseViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Cash-style row that can show a reason and a make-up button. It has no checkbox and no
     * click-to-select.
     */
    public class DiscountReasonHolder extends BaseViewHolder {
        TextView valueView;
        TextView timeView;
        TextView priceFlagView;
        TextView reasonView;
        TextView conditionView;
        TextView titleView;
        TextView makeUpView;

        public DiscountReasonHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.discount_time);
            reasonView = itemView.findViewById(R.id.discount_reason);
            priceFlagView = itemView.findViewById(R.id.tv_money_flag);
            // The currency flag and the amount both use the shared price typeface.
            priceFlagView.setTypeface(AppUtil.getmPriceTypeface());
            valueView = itemView.findViewById(R.id.discount_value);
            valueView.setTypeface(AppUtil.getmPriceTypeface());
            conditionView = itemView.findViewById(R.id.tv_use_condition);
            titleView = itemView.findViewById(R.id.tv_coupon_title);
            makeUpView = itemView.findViewById(R.id.tv_goto_make_up);
        }

        public void bind(final DiscountReasonHolder holder, int position) {
            final Option option = (Option) mData.get(position);

            // The range-versus-fixed rule is the same as in DiscountHolder.
            if (option.isRandom == 1) {
                holder.valueView.setText(option.minAmount + "-" + option.maxAmount);
            } else {
                holder.valueView.setText(option.reduce);
            }
            if (!TextUtils.isEmpty(option.useTimeText)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.useTimeText);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            titleView.setText(option.scopeText);
            if (!TextUtils.isEmpty(option.fullThreshold)) {
                conditionView.setVisibility(View.VISIBLE);
                conditionView.setText(option.fullThreshold);
            } else {
                conditionView.setVisibility(View.GONE);
            }

            // The exposure event differs from the selectable rows: trade_to_add is 1 when the row
            // has an unusable reason.
            Map<String, String> map = new HashMap<String, String>();
            map.put("arg1", "trade_coupon");
            map.put("type", "1");
            // With a reason present, the item list string from the hosting activity is added under
            // itemId.
            if (!TextUtils.isEmpty(option.unableReason)) {
                map.put("trade_to_add", "1");
                try {
                    // If the context is not a DiscountDialogActivity, the cast throws. The
                    // exception is caught, the itemId key is left out, and the event is still
                    // sent.
                    map.put("itemId", ((DiscountDialogActivity) itemView.getContext()).itemListString);
                } catch (Exception e) {

                }
            } else {
                map.put("trade_to_add", "0");
            }
            WDUT.trackExposure(map);

            // The reason line and the make-up button are both tied to a non-empty unableReason;
            // with no reason, both are hidden.
            if (!TextUtils.isEmpty(option.unableReason)) {
                holder.reasonView.setVisibility(View.VISIBLE);
                // A LinkMovementMethod lets clickable spans in the text receive taps.
                holder.reasonView.setMovementMethod(LinkMovementMethod.getInstance());
                //设置不可点击长按效果
                holder.reasonView.setLongClickable(false);
                holder.reasonView.setText(buildUnableText(option.unableReason, option.jumpTxt, option.jumpUrl));

                // The button needs both the Option's needMakeup flag and the adapter-wide
                // canMakeUp.
                if (option.needMakeup && canMakeUp) {
                    makeUpView.setVisibility(View.VISIBLE);
                    makeUpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> buryMap = new HashMap<>();
                            // These defaults apply when the context is not a
                            // DiscountDialogActivity: the current time, no item list and no itemId
                            // in the click event.
                            long confirmTime = System.currentTimeMillis();
                            List<ItemInfo> mItemList = null;
                            // Inside the dialog activity, the item list, confirmTime and item id
                            // string are taken from it, and the activity is asked to finish before
                            // the add-on screen is opened.
                            if (holder.itemView.getContext() instanceof DiscountDialogActivity) {
                                mItemList = ((DiscountDialogActivity) holder.itemView.getContext()).mItemList;
                                ((DiscountDialogActivity) holder.itemView.getContext()).finish();
                                confirmTime = ((DiscountDialogActivity) holder.itemView.getContext()).confirmTime;
                                buryMap.put("itemId", ((DiscountDialogActivity) holder.itemView.getContext()).itemListString);
                            }

                            // The add-on screen receives the items, shop, coupon owner, coupon id,
                            // confirm time and Option id.
                            AddOnItemFromOrderActivity.startAddOnItemActivity(holder.itemView.getContext(),
                                    mItemList,
                                    option.currentShopId,
                                    option.couponOwnerId,
                                    option.couponId,
                                    confirmTime,
                                    option.getId()
                            );
                            // The click event is committed after the new activity has been
                            // started.
                            WDUT.commitClickEvent("trade_to_add", buryMap);
                        }
                    });
                } else {
                    // Hiding the button is enough; the old click listener stays attached to the
                    // hidden view.
                    makeUpView.setVisibility(View.GONE);
                }
            } else {
                holder.reasonView.setVisibility(View.GONE);
                makeUpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Legacy unusable row. It shows the title, expiry and reason, and its checkbox is always
     * disabled.
     */
    public class OldDiscountReasonHolder extends BaseViewHolder {
        TextView valueView;
        TextView timeView;
        TextView reasonView;
        RelativeLayout itemLayout;
        AppCompatCheckBox checkBox;

        public OldDiscountReasonHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.discount_time);
            reasonView = itemView.findViewById(R.id.discount_reason);
            valueView = itemView.findViewById(R.id.discount_value);
            checkBox = itemView.findViewById(R.id.discount_select);
            itemLayout = itemView.findViewById(R.id.discount_item);
        }

        public void bind(final OldDiscountReasonHolder holder, int position) {
            final Option option = (Option) mData.get(position);

            // In this legacy layout the value view shows the Option's title rather than an amount.
            if (!TextUtils.isEmpty(option.getTitle())) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueView.setText(option.getTitle());
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
            // The end time is shown with the fixed "过期" suffix appended.
            if (!TextUtils.isEmpty(option.endTime)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.endTime + "过期");
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(option.unableReason)) {
                holder.reasonView.setVisibility(View.VISIBLE);
                holder.reasonView.setMovementMethod(LinkMovementMethod.getInstance());
                //设置不可点击长按效果
                holder.reasonView.setLongClickable(false);
                holder.reasonView.setText(buildUnableText(option.unableReason, option.jumpTxt, option.jumpUrl));
            } else {
                holder.reasonView.setVisibility(View.GONE);
            }
            // No click listener is set, so the row can never become selected.
            checkBox.setEnabled(false);
        }
    }

    /**
     * Legacy selectable row. Its layout matches the legacy reason row, but it has an enabled
     * checkbox and click-to-select.
     */
    public class OldDiscountHolder extends BaseViewHolder {
        TextView valueView;
        TextView timeView;
        TextView reasonView;
        RelativeLayout itemLayout;
        AppCompatCheckBox checkBox;

        public OldDiscountHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.discount_time);
            reasonView = itemView.findViewById(R.id.discount_reason);
            valueView = itemView.findViewById(R.id.discount_value);
            checkBox = itemView.findViewById(R.id.discount_select);
            itemLayout = itemView.findViewById(R.id.discount_item);
        }

        public void bind(final OldDiscountHolder holder, final int position) {
            final Option option = (Option) mData.get(position);

            if (!TextUtils.isEmpty(option.getTitle())) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueView.setText(option.getTitle());
                // The title colour depends on isDiscountLine: one fixed colour when it is 0 and
                // another for any other value.
                if (option.isDiscountLine == 0) {
                    holder.valueView.setTextColor(0xFF444444);
                } else {
                    holder.valueView.setTextColor(0xFFF2263F);
                }
            } else {
                holder.valueView.setVisibility(View.GONE);
            }

            // desc takes priority over the expiry text; endTime with "过期" appended is the
            // fallback, and the line is hidden when both are empty.
            if (!TextUtils.isEmpty(option.desc)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.desc);
            } else if (!TextUtils.isEmpty(option.endTime)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.endTime + "过期");
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(option.unableReason)) {
                holder.reasonView.setVisibility(View.VISIBLE);
                holder.reasonView.setMovementMethod(LinkMovementMethod.getInstance());
                //设置不可点击长按效果
                holder.reasonView.setLongClickable(false);
                holder.reasonView.setText(buildUnableText(option.unableReason, option.jumpTxt, option.jumpUrl));
            } else {
                holder.reasonView.setVisibility(View.GONE);
            }

            // Selection state and the click handling work the same way as in DiscountHolder.
            checkBox.setEnabled(true);
            if (option.getIsChecked() == 1) {
                selectedOption = option;
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(option, position);
                }
            });
        }
    }

    /**
     * Coupon-style selectable row. Its amount text shrinks when there are head or tail price
     * labels, or when the large text would be cut off.
     */
    public class CouponHolder extends BaseViewHolder {
        TextView typeView;
        TextView valueView;
        TextView leftPriceView;
        TextView rightPriceView;
        TextView fullAmountView;
        TextView titleView;
        TextView scopeView;
        TextView timeView;
        TextView headPriceView;
        TextView tailPriceView;
        TextView tipsView;
        LinearLayout itemLayout;
        AppCompatCheckBox checkBox;

        public CouponHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.discount_item);
            typeView = itemView.findViewById(R.id.discount_type_tv);
            valueView = itemView.findViewById(R.id.discount_value);
            leftPriceView=itemView.findViewById(R.id.left_price_tv);
            rightPriceView=itemView.findViewById(R.id.right_price_tv);
            headPriceView=itemView.findViewById(R.id.head_price_tv);
            tailPriceView=itemView.findViewById(R.id.tail_price_tv);
            fullAmountView = itemView.findViewById(R.id.courtesy_card_full_amount);
            titleView = itemView.findViewById(R.id.coupon_title_tv);
            scopeView = itemView.findViewById(R.id.tv_coupon_scope);
            tipsView = itemView.findViewById(R.id.tips_tv);
            timeView = itemView.findViewById(R.id.discount_time);
            checkBox = itemView.findViewById(R.id.discount_select);
        }

        public void bind(final CouponHolder holder, final int position) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("arg1", "trade_coupon");
            map.put("type", "1");
            map.put("trade_to_add", "0");
            WDUT.trackExposure(map);
            final Option option = (Option) mData.get(position);
            //重置下方省略检测可能修改过的边距
            ViewGroup.MarginLayoutParams typeViewParams = (ViewGroup.MarginLayoutParams) typeView.getLayoutParams();
            // The margin must go back to 0 on every bind, because the posted overflow check below
            // can set it to 20 on an earlier Option shown in this recycled holder.
            typeViewParams.bottomMargin = 0;
            typeView.setLayoutParams(typeViewParams);

            if (!TextUtils.isEmpty(option.discountType)) {
                typeView.setVisibility(View.VISIBLE);
                // Type labels longer than 5 characters are cut to 5 with "..." appended; for
                // example, "ABCDEFG" shows as "ABCDE...", while a 5-character label is shown
                // whole.
                if (option.discountType.length() > 5) {
                    typeView.setText(option.discountType.substring(0, 5) + "...");
                } else {

                    typeView.setText(option.discountType);
                }
            } else {
                // INVISIBLE, not GONE, so the empty label still takes its space and the layout
                // does not shift.
                typeView.setVisibility(View.INVISIBLE);
            }

            // Each of the four price labels around the amount is shown only when its text is
            // non-empty and is otherwise removed from layout.
            if (!TextUtils.isEmpty(option.headPriceText)) {
                headPriceView.setVisibility(View.VISIBLE);
                headPriceView.setText(option.headPriceText);
            } else {
                headPriceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(option.tailPriceText)) {
                tailPriceView.setVisibility(View.VISIBLE);
                tailPriceView.setText(option.tailPriceText);
            } else {
                tailPriceView.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(option.leftPriceText)) {
                leftPriceView.setVisibility(View.VISIBLE);
                leftPriceView.setText(option.leftPriceText);
            } else {
                leftPriceView.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(option.rightPriceText)) {
                rightPriceView.setVisibility(View.VISIBLE);
                rightPriceView.setText(option.rightPriceText);
            } else {
                rightPriceView.setVisibility(View.GONE);
            }

            // True only when both the head and the tail text are empty; the left and right texts
            // do not affect it.
            boolean isPriceEmpty = TextUtils.isEmpty(option.tailPriceText) && TextUtils.isEmpty(option.headPriceText);

            // The amount starts at 27 sp, the large size, before the head and tail check decides
            // its final size.
            valueView.setText(option.reduce);
            valueView.setTextSize(27);
            //根据是否有头尾价调整字号和边距
            ViewGroup.MarginLayoutParams rightViewParams = (ViewGroup.MarginLayoutParams) rightPriceView.getLayoutParams();
            ViewGroup.MarginLayoutParams leftViewParams = (ViewGroup.MarginLayoutParams) leftPriceView.getLayoutParams();
            // Without head and tail labels, the amount stays at 27 sp, the right label uses 15 sp,
            // and both side labels get a 1 dp bottom margin. With either label present, the amount
            // and right label drop to 15 and 12 sp and the left margin becomes 0 dp.
            if(isPriceEmpty){
                valueView.setTextSize(27);
                rightPriceView.setTextSize(15);
                rightViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
                leftViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
            }else{
                valueView.setTextSize(15);
                rightPriceView.setTextSize(12);
                rightViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
                leftViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 0);
            }
            // The changed margins only take effect once the params are set back on the views.
            rightPriceView.setLayoutParams(rightViewParams);
            leftPriceView.setLayoutParams(leftViewParams);

            // getTextSize returns pixels; converting back to sp tells whether the large size is in
            // force. Only a result of 27 schedules the overflow check.
            int sp = AppUtil.px2sp(AppUtil.getAppContext(), valueView.getTextSize());
            if(sp == 27 ) {
                // Posting defers the check until after the view has laid out the new text, which
                // is when the ellipsis information exists.
                valueView.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no layout exists yet when the runnable runs, nothing is changed and
                        // the amount keeps 27 sp.
                        if (valueView != null && valueView.getLayout() != null) {
                            // Only the last line is checked. A positive count means the amount was
                            // cut off, so it is shrunk to 15 sp.
                            int ellipsisCount = valueView.getLayout().getEllipsisCount(valueView.getLineCount() - 1);
                            if (ellipsisCount > 0) {
                                valueView.setTextSize(15);
                                ViewGroup.MarginLayoutParams typeViewParams = (ViewGroup.MarginLayoutParams) typeView.getLayoutParams();
                                // The margin is set in raw pixels, not dp; the reset at the start
                                // of bind undoes it on the next bind.
                                typeViewParams.bottomMargin = 20;
                                typeView.setLayoutParams(typeViewParams);
                            }
                        }
                    }
                });

            }


            // The threshold text and the coupon title are each hidden when empty.
            if (!TextUtils.isEmpty(option.fullThreshold)) {
                fullAmountView.setVisibility(View.VISIBLE);
                fullAmountView.setText(option.fullThreshold);
            } else {
                fullAmountView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(option.couponTitle)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(option.couponTitle);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // The scope text is always written, even when it is empty, unlike the optional fields
            // around it.
            scopeView.setText(option.scopeText);
            if (!TextUtils.isEmpty(option.tipsText)) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(option.tipsText);
            } else {
                tipsView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(option.useTimeText)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.useTimeText);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            // The checkbox and the selection state follow the same isChecked rules as the other
            // selectable rows.
            checkBox.setEnabled(true);
            if (option.getIsChecked() == 1) {
                selectedOption = option;
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Clicks go to the inner item layout and route through selectOption with this bind's
            // position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(option, position);
                }
            });
        }
    }

    /**
     * Coupon-style row with a reason and a make-up button. It has the same layout logic as
     * CouponHolder, but no checkbox and no selection.
     */
    public class CouponReasonHolder extends BaseViewHolder {
        TextView typeView;
        TextView valueView;
        TextView rightPriceView;
        TextView leftPriceView;
        TextView fullAmountView;
        TextView titleView;
        TextView scopeView;
        TextView timeView;
        TextView headPriceView;
        TextView tailPriceView;
        TextView reasonView;
        TextView tipsView;
        TextView makeUpView;

        public CouponReasonHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.discount_type_tv);
            leftPriceView=itemView.findViewById(R.id.left_price_tv);
            rightPriceView=itemView.findViewById(R.id.right_price_tv);
            headPriceView=itemView.findViewById(R.id.head_price_tv);
            tailPriceView=itemView.findViewById(R.id.tail_price_tv);
            valueView = itemView.findViewById(R.id.discount_value);
            fullAmountView = itemView.findViewById(R.id.courtesy_card_full_amount);
            titleView = itemView.findViewById(R.id.coupon_title_tv);
            scopeView = itemView.findViewById(R.id.tv_coupon_scope);
            tipsView = itemView.findViewById(R.id.tips_tv);
            timeView = itemView.findViewById(R.id.discount_time);
            reasonView = itemView.findViewById(R.id.discount_reason);
            makeUpView = itemView.findViewById(R.id.tv_goto_make_up);
        }

        public void bind(final CouponReasonHolder holder, int position) {
            final Option option = (Option) mData.get(position);
            //重置下方省略检测可能修改过的边距
            ViewGroup.MarginLayoutParams typeViewParams = (ViewGroup.MarginLayoutParams) typeView.getLayoutParams();
            // As in CouponHolder, the bottom margin that the earlier overflow check may have left
            // on this recycled holder is cleared.
            typeViewParams.bottomMargin = 0;
            typeView.setLayoutParams(typeViewParams);
            if (!TextUtils.isEmpty(option.discountType)) {
                typeView.setVisibility(View.VISIBLE);
                if (option.discountType.length() > 5) {
                    typeView.setText(option.discountType.substring(0, 5) + "...");
                } else {
                    typeView.setText(option.discountType);
                }
            } else {
                typeView.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(option.headPriceText)) {
                headPriceView.setVisibility(View.VISIBLE);
                headPriceView.setText(option.headPriceText);
            } else {
                headPriceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(option.tailPriceText)) {
                tailPriceView.setVisibility(View.VISIBLE);
                tailPriceView.setText(option.tailPriceText);
            } else {
                tailPriceView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(option.leftPriceText)) {
                leftPriceView.setVisibility(View.VISIBLE);
                leftPriceView.setText(option.leftPriceText);
            } else {
                leftPriceView.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(option.rightPriceText)) {
                rightPriceView.setVisibility(View.VISIBLE);
                rightPriceView.setText(option.rightPriceText);
            } else {
                rightPriceView.setVisibility(View.GONE);
            }

            // Only the head and tail texts decide between the large and the reduced amount size,
            // exactly as in CouponHolder.
            boolean isPriceEmpty = TextUtils.isEmpty(option.tailPriceText) && TextUtils.isEmpty(option.headPriceText);

            valueView.setText(option.reduce);
            valueView.setTextSize(27);
            //根据是否有头尾价调整字号和边距
            ViewGroup.MarginLayoutParams rightViewParams = (ViewGroup.MarginLayoutParams) rightPriceView.getLayoutParams();
            ViewGroup.MarginLayoutParams leftViewParams = (ViewGroup.MarginLayoutParams) leftPriceView.getLayoutParams();
            if(isPriceEmpty){
                valueView.setTextSize(27);
                rightPriceView.setTextSize(15);
                rightViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
                leftViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
            }else{
                valueView.setTextSize(15);
                rightPriceView.setTextSize(12);
                rightViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
                leftViewParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 0);
            }
            rightPriceView.setLayoutParams(rightViewParams);
            leftPriceView.setLayoutParams(leftViewParams);

            // The pixel-to-sp round trip again decides whether the deferred ellipsis check is
            // posted.
            int sp = AppUtil.px2sp(AppUtil.getAppContext(), valueView.getTextSize());
            if(sp == 27 ) {
                valueView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (valueView != null && valueView.getLayout() != null) {
                            int ellipsisCount = valueView.getLayout().getEllipsisCount(valueView.getLineCount() - 1);
                            if (ellipsisCount > 0) {
                                valueView.setTextSize(15);
                                ViewGroup.MarginLayoutParams typeViewParams = (ViewGroup.MarginLayoutParams) typeView.getLayoutParams();
                                typeViewParams.bottomMargin = 20;
                                typeView.setLayoutParams(typeViewParams);
                            }
                        }
                    }
                });

            }

            if (!TextUtils.isEmpty(option.fullThreshold)) {
                fullAmountView.setVisibility(View.VISIBLE);
                fullAmountView.setText(option.fullThreshold);
            } else {
                fullAmountView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(option.couponTitle)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(option.couponTitle);
            } else {
                titleView.setVisibility(View.GONE);
            }

            scopeView.setText(option.scopeText);
            if (!TextUtils.isEmpty(option.tipsText)) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(option.tipsText);
            } else {
                tipsView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(option.useTimeText)) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(option.useTimeText);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            // Unlike CouponHolder, the exposure event is sent after the views are filled, and it
            // carries trade_to_add 1 plus itemId when a reason exists.
            Map<String, String> map = new HashMap<String, String>();
            map.put("arg1", "trade_coupon");
            map.put("type", "1");
            // A failed cast of the context to DiscountDialogActivity is swallowed, so the event
            // goes out without itemId.
            if (!TextUtils.isEmpty(option.unableReason)) {
                map.put("trade_to_add", "1");
                try {
                    map.put("itemId", ((DiscountDialogActivity) itemView.getContext()).itemListString);
                } catch (Exception e) {

                }
            } else {
                map.put("trade_to_add", "0");
            }
            WDUT.trackExposure(map);
            // The reason text uses the same two-colour label as the other reason rows, and without
            // a reason the make-up button is hidden too.
            if (!TextUtils.isEmpty(option.unableReason)) {
                holder.reasonView.setVisibility(View.VISIBLE);
                holder.reasonView.setMovementMethod(LinkMovementMethod.getInstance());
                //设置不可点击长按效果
                holder.reasonView.setLongClickable(false);
                holder.reasonView.setText(buildUnableText(option.unableReason, option.jumpTxt, option.jumpUrl));

                // The button is shown only when the Option needs a make-up and the adapter allows
                // it.
                if (option.needMakeup && canMakeUp) {
                    makeUpView.setVisibility(View.VISIBLE);
                    makeUpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> buryMap = new HashMap<>();
                            long confirmTime = System.currentTimeMillis();
                            List<ItemInfo> mItemList = null;
                            // The dialog activity supplies the item list, confirmTime and item id
                            // and is then finished; in any other context the current time and a
                            // null list are used.
                            if (holder.itemView.getContext() instanceof DiscountDialogActivity) {
                                mItemList = ((DiscountDialogActivity) holder.itemView.getContext()).mItemList;
                                ((DiscountDialogActivity) holder.itemView.getContext()).finish();
                                confirmTime = ((DiscountDialogActivity) holder.itemView.getContext()).confirmTime;
                                buryMap.put("itemId", ((DiscountDialogActivity) holder.itemView.getContext()).itemListString);
                            }
                            // The same add-on screen and arguments as in DiscountReasonHolder are
                            // used, and the click event follows the launch.
                            AddOnItemFromOrderActivity.startAddOnItemActivity(holder.itemView.getContext(),
                                    mItemList,
                                    option.currentShopId,
                                    option.couponOwnerId,
                                    option.couponId,
                                    confirmTime,
                                    option.getId()
                            );
                            WDUT.commitClickEvent("trade_to_add", buryMap);
                        }
                    });
                } else {
                    makeUpView.setVisibility(View.GONE);
                }
            } else {
                holder.reasonView.setVisibility(View.GONE);
                makeUpView.setVisibility(View.GONE);
            }
        }
    }
}
