/*
 * Renders one recommended shop-group card that is a fixed fraction of the screen wide and opens
 * that group when tapped. initView sizes the card and inflates its child views once; bind then
 * fills the cover, title, author, reason and shop count from a bean and replaces the click
 * listener. Tapping a card whose groupId is positive first commits a click event carrying groupId
 * and spoor, then routes to the group page with the group name and the author id when there is
 * one.
 */
package com.fenvolin.qualator.buyer.view.collect;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.fenvolin.qualator.buyer.view.QuoteTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class CollectClassifyRecommendItem extends RelativeLayout{
    private WdImageView coverView;
    private TextView nameView;
    private QuoteTextView creatorView;
    private TextView reasonView;
    private WdImageView userIconView;
    private TextView shopNumView;

    public CollectClassifyRecommendItem(Context context) {
        super(context);
        initView(context);
    }

    public CollectClassifyRecommendItem(Context context,AttributeSet attr){
        super(context,attr);
        initView(context);
    }

    private void initView(Context context){
        WindowManager wm=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The card width scales with the display at 160 units out of a 375-unit-wide screen.
        // Multiplying before dividing keeps integer precision; for example, a 1080 px wide display
        // gives 160*1080/375 = 460 px.
        int height = 160 * wm.getDefaultDisplay().getWidth() / 375;
        ViewGroup.LayoutParams itemParams = new RelativeLayout.LayoutParams(height,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(itemParams);
        LayoutInflater.from(context).inflate(R.layout.wdb_daily_collect_item,this,true);
        coverView = findViewById(R.id.cover);
        nameView = findViewById(R.id.collect_name);
        creatorView = findViewById(R.id.creator);
        reasonView = findViewById(R.id.reason);
        userIconView = findViewById(R.id.user_icon);
        shopNumView = findViewById(R.id.shop_num);
    }

    /**
     * Only non-empty values are written, so an empty or missing field leaves the earlier text on a
     * reused view. A null bean changes nothing, including the click listener.
     */
    public void bind(final CollectShopsBean.BaseSyveVanBean bean,int position,final String spoor){
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.groupName)) {
                nameView.setText(bean.groupName);
            }
            coverView.load(bean.collectBgImgUrl);
            if (bean.authorInfo != null) {
                userIconView.load(bean.authorInfo.authorLogo);
                if (!TextUtils.isEmpty(bean.authorInfo.authorName)) {
                    // Surrounding whitespace is trimmed from the author name before QuoteTextView
                    // adds the suffix.
                    creatorView.setQuote(bean.authorInfo.authorName.trim(), " 创建", 4);
                }
            }
            if (!TextUtils.isEmpty(bean.recommendReason)) {
                reasonView.setText(bean.recommendReason);
                reasonView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the reason row's space, so cards with and
                // without a reason keep the same layout.
                reasonView.setVisibility(View.INVISIBLE);
            }
            shopNumView.setText(bean.shopNum + "");
            if (bean.groupId > 0) {
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> utParams = new HashMap<String, String>();
                        utParams.put("groupId", String.valueOf(bean.groupId));
                        utParams.put("spoor",spoor);
                        WDUT.commitClickEvent("collect_shop_sug_folder", utParams);
                        WDBRoute.syveVan(v.getContext(), String.valueOf(bean.groupId), bean.groupName,
                                bean.authorInfo != null ? bean.authorInfo.authorId : null);
                    }
                });
            } else {
                // Clearing the listener stops a reused card from routing to a group it showed
                // before.
                setOnClickListener(null);
            }
        }
    }
}
