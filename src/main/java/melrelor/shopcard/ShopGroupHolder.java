/*
 * Shows a titled card with up to two shop groups side by side, each with an image, name, shop
 * count and optional author. The views for the two slots are looked up once in the constructor and
 * passed to bindGroup. bindGroup fills one slot and sets its click to open the group page and
 * record a click event. bindShopGroups decides which slots appear, and groups past the second are
 * not shown.
 */
package melrelor.shopcard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.android.wdb.search.model.response.shop.ShopGroup;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopGroupHolder extends BaseSearchHolder {
    private TextView titleView;
    private LinearLayout contentLayout;
    private RelativeLayout group0Content;
    private RelativeLayout shopHead0;
    private WDImageView itemImage0;
    private TextView shopNum0;
    private TextView groupName0;
    private WDImageView authorHead0;
    private TextView authorName0;

    private RelativeLayout group1Content;
    private RelativeLayout shopHead1;
    private WDImageView itemImage1;
    private TextView shopNum1;
    private TextView groupName1;
    private WDImageView authorHead1;
    private TextView authorName1;

    public ShopGroupHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.recommend_title);
        contentLayout = itemView.findViewById(R.id.recommend_content);

        group0Content = itemView.findViewById(R.id.recommend_content_0);
        shopHead0 = itemView.findViewById(R.id.content_shop_head_0);
        itemImage0 = itemView.findViewById(R.id.wdiv_recommend_item_img_0);
        shopNum0 = itemView.findViewById(R.id.tv_recommend_shop_num_0);
        groupName0 = itemView.findViewById(R.id.tv_recommend_gourp_name_0);
        authorHead0 = itemView.findViewById(R.id.wdiv_author_head_0);
        authorName0 = itemView.findViewById(R.id.tv_author_name_0);

        group1Content = itemView.findViewById(R.id.recommend_content_1);
        shopHead1 = itemView.findViewById(R.id.content_shop_head_1);
        itemImage1 = itemView.findViewById(R.id.wdiv_recommend_item_img_1);
        shopNum1 = itemView.findViewById(R.id.tv_recommend_shop_num_1);
        groupName1 = itemView.findViewById(R.id.tv_recommend_gourp_name_1);
        authorHead1 = itemView.findViewById(R.id.wdiv_author_head_1);
        authorName1 = itemView.findViewById(R.id.tv_author_name_1);
        // Round-rect outlines with a 3dp radius clip both slot containers and both shop heads.
        // Outlines need API 21, so older devices skip this clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float radius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3F);
            this.group0Content.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1.0F));
            this.group0Content.setClipToOutline(true);
            this.group1Content.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1.0F));
            this.group1Content.setClipToOutline(true);
            this.shopHead0.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1.0F));
            this.shopHead0.setClipToOutline(true);
            this.shopHead1.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1.0F));
            this.shopHead1.setClipToOutline(true);
        }
        setBackground();
    }

    /**
     * The title is set even when there are no groups; in that case the content area is GONE and
     * only the title remains.
     */
    public void bindShopGroups(int gridPosition, SearchShopBean searchShopBean, String keyword) {
        titleView.setText(searchShopBean.title);
        if (!CollectionUtil.isEmpty(searchShopBean.shopGroups)) {
            contentLayout.setVisibility(View.VISIBLE);
            group0Content.setVisibility(View.VISIBLE);
            bindGroup(searchShopBean.shopGroups.get(0), group0Content, itemImage0, shopNum0, groupName0,
                    authorHead0, authorName0);
            // With a single group the second slot is INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            if (searchShopBean.shopGroups.size() < 2) {
                group1Content.setVisibility(View.INVISIBLE);
            } else {
                bindGroup(searchShopBean.shopGroups.get(1), group1Content, itemImage1, shopNum1, groupName1,
                        authorHead1, authorName1);
                group1Content.setVisibility(View.VISIBLE);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }

    }

    private void bindGroup(final ShopGroup group, RelativeLayout groupContent, WDImageView itemImage,
                           TextView shopNum, TextView groupName, WDImageView authorHead, TextView authorName) {
        itemImage.load(group.imgUrl);
        groupName.setText(group.name);
        // The count is formatted by NumberFormatUtil and followed by a fixed suffix.
        shopNum.setText(NumberFormatUtil.formatCount(group.shopNum) + "家店");
        // Without userInfo the author views are hidden.
        if (group.userInfo != null) {
            authorHead.setVisibility(View.VISIBLE);
            authorName.setVisibility(View.VISIBLE);
            authorHead.load(group.userInfo.userHeadUrl);
            authorName.setText(group.userInfo.userNickName);
        } else {
            authorHead.setVisibility(View.INVISIBLE);
            authorName.setVisibility(View.INVISIBLE);
            // The name is cleared as well, so a recycled slot keeps no earlier author's name.
            authorName.setText("");
        }
        // A new listener replaces the previous one on every bind, so a click always refers to the
        // group bound last.
        groupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route gets an empty user id when the group has no userInfo; the tracking
                // event carries only the group id.
                WDBRoute.syveVan(v.getContext(), group.id, group.name, getUserId(group));
                Map<String, String> params = new HashMap<>();
                params.put("groupId", group.id);
                WDUT.commitClickEvent("shop_set", params);
            }

            private String getUserId(ShopGroup group) {
                return group.userInfo == null ? "" : group.userInfo.userId;
            }
        });
    }

    @Override
    protected void setBackground() {
        // This is the same rounded white background as in ShopCardHolder: eight equal radii set
        // the x and y radius of all four corners.
        float radius = AppUtil.DensityUtil.dip2px(itemView.getContext(),9);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        itemView.setBackground(bg);
    }

}
