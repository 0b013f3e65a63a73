/*
 * Fills three fixed finance slots (installment, borrowMoney, insurance) from a MyInfoResponse and
 * drives an optional flipping banner. setData hides all three when none is present; otherwise it
 * binds each present one, with dividers after the first two only when all three are present.
 * bindFinanceItem keeps the bound info in the slot's tag so equal data is not rebound, builds the
 * description with the number in a separate color, and on tap opens the redirect through PaySDK or
 * Nav, based on an app config flag, and logs a click. setBannerData hides the banner for an empty
 * list and builds a new adapter only when the list differs from the current one.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvolin.nav.Nav;
import com.fenvolin.payment.api.PaySDK;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.MyInfoResponse;
import com.jalnelix.android.wdb.my.thor.model.poseidon.RecyclerBanner;
import com.jalnelix.android.wdb.my.ui.widget.FlipperWrapper;
import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MineFinanceView extends ConstraintLayout {
    protected FlipperWrapper bannerFlipper;

    public MineFinanceView(Context context) {
        this(context, null);
    }

    public MineFinanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_head_finance_view, this, true);
        bannerFlipper = this.findViewById(R.id.banner);
    }


    /**
     * response must not be null. A slot whose entry is null is not hidden here unless all three
     * are null; it keeps the state from its layout or an earlier bind.
     */
    public void setData(final MyInfoResponse response) {

        final ViewGroup itemFist = findViewById(R.id.fist_item);
        final ViewGroup itemSecond = findViewById(R.id.second_item);
        final ViewGroup itemThrid = findViewById(R.id.third_item);

        if (response.installment == null && response.borrowMoney == null && response.insurance == null) {
            itemFist.setVisibility(GONE);
            itemSecond.setVisibility(GONE);
            itemThrid.setVisibility(GONE);
            return;
        }
        boolean hasThreeItem = false;
        // Example: with only installment and insurance present, hasThreeItem is false and no
        // divider is shown.
        if (response.installment != null && response.borrowMoney != null && response.insurance != null) {
            hasThreeItem = true;
        }
        if (response.installment != null) {
            bindFinanceItem(itemFist, response.installment, "me_instalment", hasThreeItem);
        }

        if (response.borrowMoney != null) {
            bindFinanceItem(itemSecond, (response.borrowMoney), "me_loan", hasThreeItem);
        }

        if (response.insurance != null) {
            // Insurance is the last slot, so it never shows a divider.
            bindFinanceItem(itemThrid, response.insurance, "me_insurance", false);
        }
    }


    private void bindFinanceItem(final View item, final MyInfoResponse.FinancesInfo financesInfo, final String utName, boolean showDivideLine) {
        if (financesInfo == null) {
            return;
        }
        // Visibility and divider are set before the equality check, so they update even when the
        // content is unchanged.
        item.setVisibility(VISIBLE);
        item.findViewById(R.id.divide_line).setVisibility(showDivideLine ? VISIBLE : GONE);
        // The tag holds the info from the last bind; if it is equal by FinancesInfo.equals, the
        // texts, icon and listener are left as they are.
        MyInfoResponse.FinancesInfo origin = (MyInfoResponse.FinancesInfo) item.getTag();
        if (origin != null && origin.equals(financesInfo)) {
            return;
        }

        TextView title = item.findViewById(R.id.finance_name);
        TextView desc = item.findViewById(R.id.finance_desc);
        WdImageView newLabel = item.findViewById(R.id.finance_new_icon);

        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(financesInfo.desc)) {
            // desc is trimmed but num is not.
            text.append(financesInfo.desc.trim());
        }

        if (!TextUtils.isEmpty(financesInfo.num)) {
            text.append(financesInfo.num);
            // The span covers only the number just appended. Example: desc " Limit " becomes
            // "Limit" and num "500" follows, so the length is 8 and the span runs 5 to 8.
            // EXCLUSIVE_INCLUSIVE means text later inserted at the end would take the same color.
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCB9A5B")), text.length() - financesInfo.num.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        title.setText(financesInfo.content);
        desc.setText(text);

        if (!TextUtils.isEmpty(financesInfo.icon)) {
            newLabel.setVisibility(View.VISIBLE);
            newLabel.enableAutoRatio(2.4f);
            newLabel.load(financesInfo.icon);
        } else {
            newLabel.setVisibility(View.GONE);
        }

        // Stored last, so the next call compares against what is now shown.
        item.setTag(financesInfo);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty redirectUrl, a tap does nothing and records no event.
                if (financesInfo != null && !TextUtils.isEmpty(financesInfo.redirectUrl)) {
                    if (AppConfigUtil.isJumpFinanceEnabled(view.getContext())) {
                        // Casts the view's own context to Activity, so this path needs the view to
                        // be hosted directly in an Activity context.
                        PaySDK.openUrl((Activity) getContext(), financesInfo.redirectUrl);
                    } else {
                        Nav.from(view.getContext()).toUri(financesInfo.redirectUrl);
                    }
                    HashMap<String, Object> params = new HashMap<String, Object>(1);
                    params.put("url", financesInfo.redirectUrl);
                    WDUT.trackClickEvent(utName, params);
                }
            }
        });
    }

    /**
     * A null or empty list hides the banner without touching its adapter.
     */
    public void setBannerData(ArrayList<RecyclerBanner> banners) {
        if (banners == null || banners.isEmpty()) {
            bannerFlipper.setVisibility(GONE);
            return;
        }
        bannerFlipper.setVisibility(VISIBLE);

        // ArrayList.equals compares element by element, so a list with equal contents keeps the
        // current adapter and flipper state.
        if (bannerFlipper.flipperAdapter != null) {
            BannerAdapter adapter = (BannerAdapter) bannerFlipper.flipperAdapter;
            if (adapter != null && adapter.banners != null && adapter.banners.equals(banners)) {
                return;
            }
        }

        // The adapter keeps the caller's list by reference.
        BannerAdapter adapter = new BannerAdapter(banners);
        bannerFlipper.setFlipperAdapter(adapter);
    }

    public boolean isBannerVisible() {
        return bannerFlipper.getVisibility() == VISIBLE;
    }

    /**
     * Each flipper page is a MineFlipperItem, filled from banners at the given index.
     */
    private final static class BannerAdapter extends FlipperWrapper.FlipperAdapter {

        ArrayList<RecyclerBanner> banners;

        public BannerAdapter(ArrayList<RecyclerBanner> banners) {
            this.banners = banners;
        }

        @Override
        public View createView(FlipperWrapper parent) {
            return new MineFlipperItem(parent.getContext());
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public void bindView(View target, int dataSize, int index) {
            // Views of any other type are left unbound.
            if (target instanceof MineFlipperItem) {
                ((MineFlipperItem) target).setData(banners.get(index));
            }
        }
    }
}
