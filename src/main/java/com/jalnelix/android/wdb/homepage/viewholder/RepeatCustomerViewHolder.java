/*
 * Binds a card that shows the first repeat-customer saying for a shop. bindData checks that at
 * least one saying exists, sets the title from shopSayCount, shows the saying text and its author,
 * and stores the saying id and shop id. Tapping the content area records a click and opens the
 * saying list route with those two ids, but only when both are non-empty.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SellerBackCustomerModel;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class RepeatCustomerViewHolder extends CardViewHolder<SellerBackCustomerModel> {
    /*
     * 卡片布局
     */
    private WdImageView userLogo;         // 用户头像
    private TextView userName;            // 用户nickname
    private TextView itemReason;          // 用户签名
    private TextView title;               // 店铺N条回头客说
    private TextView feedContent;         // say的内容
    private View contentArea;             // 卡片内容区域

    /*
     * 相关数据
     */
    private String topSayingId;
    /**
     * Set from the first saying on each bind, together with topSayingId, and read only by
     * openSayList. If either id is empty, the tap does nothing.
     */
    private String shopId;

    public RepeatCustomerViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        contentArea = itemView.findViewById(R.id.content_area);

        userLogo = itemView.findViewById(R.id.user_logo);
        title = itemView.findViewById(R.id.title);
        feedContent = itemView.findViewById(R.id.feed_content);
        userName = itemView.findViewById(R.id.user_name);
        itemReason = itemView.findViewById(R.id.item_reason);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final SellerBackCustomerModel feedModel) {
        // A null or empty sayings list is skipped because only sayings.get(0) is displayed. The
        // views keep whatever the previous bind set.
        if (feedModel == null || feedModel.feed == null || feedModel.feed.sayings == null || feedModel.feed.sayings.isEmpty())
            return;
        setPosition(position);
        setIndexes(feedModel.frontType, feedModel.cardId);
        SellerBackCustomerModel.BackCustomerBean feed = feedModel.feed.sayings.get(0);
        // 标题
        if (feedModel.feed.shopSayCount <= 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(HomeUiUtil.formatCount((long) feedModel.feed.shopSayCount) + "个回头客说");
        }
        // 选择帖子内容实例
        feedContent.setText(feed.text);
        // Stored on each bind so that a recycled holder opens the list for the saying it now
        // shows.
        topSayingId = feed.id;
        shopId = feed.shopId;

        // 用户信息
        if (feed != null && feed.authorInfo != null) {
            userLogo.load(feed.authorInfo.userHeadUrl);
            userName.setText(feed.authorInfo.userNickName);
            // The description line appears only when userDesc is non-empty. Otherwise it is hidden
            // rather than left blank.
            if (!TextUtils.isEmpty(feed.authorInfo.userDesc)) {
                itemReason.setVisibility(View.VISIBLE);
                itemReason.setText(feed.authorInfo.userDesc);
            } else {
                itemReason.setVisibility(View.GONE);
            }
        } else {
            userLogo.load("");
            userName.setText("");
            itemReason.setVisibility(View.GONE);
        }

        // 背景色
        int footprintMoreBgColor = Color.parseColor("#666666");
        contentArea.setBackground(createRoundedBackground(footprintMoreBgColor));
        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSayList();
            }
        });
    }

    private GradientDrawable createRoundedBackground(int bgColor) {
        // The 6dp corner radius is converted to pixels using the application context's density.
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(bgColor);
        return drawable;
    }

    private void openSayList() {
        if (!TextUtils.isEmpty(topSayingId) && !TextUtils.isEmpty(shopId)) {
            WDUT.trackClickEvent("RepeatCustomers");
            // shopId and topSayingId are appended to the route as query parameters, after the
            // click event has been recorded.
            Nav.from(AppUtil.getAppContext()).toUri("weidianbuyer://wdb/repur_say_list?shopId=" + shopId + "&topSayingId=" + topSayingId);
        }
    }
}
