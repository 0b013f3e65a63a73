/*
 * Shows a points summary card with the user's avatar and, when banner data is present, a banner
 * image that opens a link. bind returns at once, touching no view, when there is no points info.
 * Otherwise it loads the avatar and builds a summary line with bold parts. It then reshapes the
 * card's rounded background and sets or clears the click handler, depending on whether a banner is
 * present.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.BannerInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.VpointInfo;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class CreditBannerHolder extends SearchItemBaseHolder {
    private TextView descText;
    private WdImageView headImage;
    private LinearLayout creditContent;
    private WDImageView bannerImage;
    private ImageView arrowView;

    public CreditBannerHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_credit_banner, parent, false));
        descText = itemView.findViewById(R.id.tv_credit_des);
        headImage = itemView.findViewById(R.id.wdiv_head);
        creditContent = itemView.findViewById(R.id.credit_content);
        bannerImage = itemView.findViewById(R.id.wdiv_credit_banner);
        arrowView = itemView.findViewById(R.id.iv_arrow);
    }

    public void bind(int keywordIndex,final VpointInfo vpInfo, final BannerInfo bannerInfo) {
        if (null == vpInfo) {
            return;
        }
        // The whole user-info lookup sits inside the try, so any failure there only prints the
        // stack trace and leaves the avatar unchanged.
        try {
            headImage.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == vpInfo) {
            descText.setText("");
        } else {
            // The bold spans use fixed offsets into this literal text. The points start after the
            // two-character prefix, and the amount starts seven characters after the points end.
            // For vpoint "120" and deduction "1.2" the text is 你有120积分，大约可抵1.2元, bolding 2..5 and
            // 12..15.
            String s = "你有" + vpInfo.vpoint + "积分，大约可抵" + vpInfo.deduction + "元";
            SpannableString spannable = new SpannableString(s);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 2, vpInfo.vpoint.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), vpInfo.vpoint.length() + 9, vpInfo.vpoint.length() + 9 + vpInfo.deduction.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descText.setTextColor(0xFF6A3B09);
            descText.setText(spannable);
        }

        // mutate gives this view its own drawable state, so changing its radii does not change
        // other views that use the same background resource. The cast requires a GradientDrawable
        // background.
        GradientDrawable background = (GradientDrawable) creditContent.getBackground().mutate();
        int radius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3);
        if (null == bannerInfo) {
            bannerImage.setVisibility(View.GONE);
            // Eight values, one x/y pair per corner, clockwise from top-left. With no banner, all
            // four corners are rounded.
            background.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            arrowView.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from opening an earlier banner's link.
            itemView.setOnClickListener(null);
        } else {
            bannerImage.setVisibility(View.VISIBLE);
            // While the banner is shown, only the top corners are rounded and the bottom corners
            // stay square.
            background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            arrowView.setVisibility(View.VISIBLE);
            bannerImage.load(bannerInfo.imgUrl);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(itemView.getContext()).toUri(bannerInfo.jumpUrl);
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("url", bannerInfo.jumpUrl);
                    // Logged after navigation is requested, with the jump URL under "url".
                    WDUT.commitClickEvent("SS_point_region", paramsMap);
                }
            });
        }
    }
}
