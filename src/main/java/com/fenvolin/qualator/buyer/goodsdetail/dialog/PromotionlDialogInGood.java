/*
 * Builds a dialog that lists a product's promotions from a serialized list of
 * GoodsDetailResponse.ItemPreferences passed in the fragment arguments. onCreateView inflates one
 * layout that holds a section for each promotion kind and keeps references to its views.
 * onViewCreated then walks the list in order. For each known type it fills that section's texts,
 * moves the section into the content container and wires clicks that log an event through WDUT and
 * open a page through HybridRouter or WDBRoute. Prices arrive in hundredths and discounts in
 * tenths, so both are scaled before display, and limited-time discounts go to bindCountDown, which
 * uses a three-day window to choose between a countdown to the start, a countdown to the end, or
 * no timer.
 */
package com.fenvolin.qualator.buyer.goodsdetail.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.widget.CountDownTimeInPromotionTextView;
import com.fenvolin.qualator.buyer.goodsdetail.widget.GoodsLimitTimeDiscount;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each section view exists only once, so if a promotion type appears twice in the list, the later
 * entry overwrites that section's texts and click target and moves it to the end of the container.
 * onViewCreated relies on the view fields bound in onCreateView, so it must run after it.
 */
public class PromotionlDialogInGood extends DetailPageDialogInGood{

    private LinearLayout contentContainer;
    private RelativeLayout pingTuanLayout, miaoShaLayout, kanJiaLayout, rankTimeLayout, rankMemberLayout, fullCutLayout;
    private LinearLayout newPersonOnlyLayout, fullPieceReduceLayout;
    private TextView pingLogo, miaoLogo, kanLogo, rankTimeText, rankMemberText, rankFullCutText, discountTypeLabel, tuanNum, pingPrice, memberDiscount, kanPrice, miaoPrice, cutDownType, discountNum;
    private CountDownTimeInPromotionTextView discountLimitTime;
    private GoodsLimitTimeDiscount cutDownTime;
    private TextView discountType;
    private FlexboxLayout manjianContainer;

    private LinearLayout fullDeliveryLayout;
    private FlexboxLayout fullDeliveryPics;
    private TextView fullDeliveryContent, fullDeliveryIcon;
    private ImageView deliveryArrow;
    private Button cancelButton;

    private TextView newPersonOnlyTitle, newPersonOnlyContent, fullPieceTitle, fullPieceContent;

    private Bundle arguments;
    private String commodityId;

    /**
     * Replaced in onViewCreated by the list from the arguments. The click listeners index into
     * this list only when tapped, so its entries and order must stay the same after binding.
     */
    ArrayList<GoodsDetailResponse.ItemPreferences> promotions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.view_detail_dialog_promotion_in_good,null);

        cancelButton = (Button) contentView.findViewById(R.id.cancel_button);
        pingTuanLayout = (RelativeLayout) contentView.findViewById(R.id.rl_ping_tuan);
        miaoShaLayout = (RelativeLayout) contentView.findViewById(R.id.rl_miao_sha);
        kanJiaLayout = (RelativeLayout) contentView.findViewById(R.id.rl_kan_jia);
        rankTimeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_rank_time);
        rankMemberLayout = (RelativeLayout) contentView.findViewById(R.id.rl_rank_member);
        fullCutLayout = (RelativeLayout) contentView.findViewById(R.id.rl_full_cut);
        newPersonOnlyLayout = (LinearLayout) contentView.findViewById(R.id.ll_new_person_only);
        fullPieceReduceLayout = (LinearLayout) contentView.findViewById(R.id.ll_full_piece_reduce);
        tuanNum = (TextView) contentView.findViewById(R.id.txt_num_tuan);
        pingPrice = (TextView) contentView.findViewById(R.id.txt_ping_price);
        cutDownTime = (GoodsLimitTimeDiscount) contentView.findViewById(R.id.cut_down_time);
        discountType = (TextView) contentView.findViewById(R.id.txt_discount_type);
        memberDiscount = (TextView) contentView.findViewById(R.id.txt_member);
        kanPrice = (TextView) contentView.findViewById(R.id.txt_kan_price);
        miaoPrice = (TextView) contentView.findViewById(R.id.txt_miao_price);
        cutDownType = (TextView) contentView.findViewById(R.id.txt_cutdown_type);
        manjianContainer = (FlexboxLayout) contentView.findViewById(R.id.fl_manjian);
        discountNum = (TextView) contentView.findViewById(R.id.tv_discount_num);
        contentContainer = (LinearLayout) contentView.findViewById(R.id.content_container);

        discountLimitTime = (CountDownTimeInPromotionTextView) contentView.findViewById(R.id.discount_limit_time);

        // The gift section's root is cast to LinearLayout, whatever its id prefix suggests, and
        // the parent removal below depends on that cast.
        fullDeliveryLayout = (LinearLayout) contentView.findViewById(R.id.rl_full_delivery);
        fullDeliveryPics = (FlexboxLayout) contentView.findViewById(R.id.ll_full_delivery_pic);
        fullDeliveryContent = (TextView) contentView.findViewById(R.id.tv_full_delivery_content);
        deliveryArrow = (ImageView) contentView.findViewById(R.id.img_delivery_arrow);

        // This looks up the same id as discountType, so both fields name one TextView: the text
        // set through discountType and the visibility set through discountTypeLabel act on the
        // same view.
        discountTypeLabel = (TextView) contentView.findViewById(R.id.txt_discount_type);
        pingLogo = (TextView) contentView.findViewById(R.id.ping_logo);
        miaoLogo = (TextView) contentView.findViewById(R.id.miao_logo);
        kanLogo = (TextView) contentView.findViewById(R.id.kan_logo);
        rankTimeText = (TextView) contentView.findViewById(R.id.txt_rank_time);
        rankMemberText = (TextView) contentView.findViewById(R.id.txt_rank_member);
        rankFullCutText = (TextView) contentView.findViewById(R.id.txt_rank_full_cut);
        fullDeliveryIcon = (TextView) contentView.findViewById(R.id.tv_full_delivery_icon);

        newPersonOnlyTitle = (TextView) contentView.findViewById(R.id.tv_new_person_only_title);
        newPersonOnlyContent = (TextView) contentView.findViewById(R.id.tv_new_person_only_content);
        fullPieceTitle = (TextView) contentView.findViewById(R.id.tv_full_piece_title);
        fullPieceContent = (TextView) contentView.findViewById(R.id.tv_full_piece_content);
        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must put an ArrayList under "promotion". getSerializable returns null for a
        // missing key, and the loop below would then fail on size().
        arguments = getArguments();
        promotions = (ArrayList)arguments.getSerializable("promotion");
        commodityId = arguments.getString("commodityId");
        // Each promotion's section is moved into the content container in list order
        for (int i = 0;i < promotions.size();i++){
            // Types with no case here, such as 6 to 8, 12, 14 and 15, are skipped and add nothing
            // to the dialog.
            switch (promotions.get(i).getType()){
                case 16://新用户专享
                    // A view that already has a parent cannot be added again, so each section is
                    // first detached from its place in the inflated layout, and the cast requires
                    // that parent to be a LinearLayout. Because a section is detached before
                    // addView, a repeated type moves its section rather than failing on a second
                    // add.
                    newPersonOnlyLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)newPersonOnlyLayout.getParent()).removeView(newPersonOnlyLayout);
                    // desc fills the title line and title fills the content line; type 17 below
                    // uses promotionDes for its content line instead.
                    newPersonOnlyTitle.setText(promotions.get(i).getDesc());
                    newPersonOnlyContent.setText(promotions.get(i).getTitle());
                    contentContainer.addView(newPersonOnlyLayout);
                    break;
                case 17:
                    fullPieceReduceLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)fullPieceReduceLayout.getParent()).removeView(fullPieceReduceLayout);
                    fullPieceTitle.setText(promotions.get(i).getDesc());
                    fullPieceContent.setText(promotions.get(i).getPromotionDes());
                    contentContainer.addView(fullPieceReduceLayout);
                    break;
                case 9://拼团
                    pingTuanLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)pingTuanLayout.getParent()).removeView(pingTuanLayout);
                    // The index is copied to a final local so the anonymous listener can look up
                    // this entry when it is tapped.
                    final int position0 = i;
                    pingLogo.setText(promotions.get(i).getDesc());
                    // A group size of 0 or less hides the count; for example, 3 shows 3人团. Nothing
                    // here makes the count visible again once it is hidden.
                    if(promotions.get(i).getGrouponNum() > 0) {
                        tuanNum.setText(promotions.get(i).getGrouponNum() + "人团");
                    }else {
                        tuanNum.setVisibility(View.GONE);
                    }
                    // The group price is in hundredths, so 1990 becomes 19.9 before PriceUtil
                    // formats it and ¥ is prefixed.
                    pingPrice.setText("¥" + PriceUtil.getPriceString((double)promotions.get(i).getGrouponPrice() / 100));
                    pingTuanLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the click first, then opens this entry's groupon H5 URL through
                            // HybridRouter.
                            WDUT.commitClickEvent("item_sale_pintuan");
                            HybridRouter.open(getContext(),promotions.get(position0).getGrouponItemH5Url());
                        }
                    });
                    contentContainer.addView(pingTuanLayout);
                    break;
                case 10://砍价
                    kanJiaLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)kanJiaLayout.getParent()).removeView(kanJiaLayout);
                    final int position1 = i;
                    kanLogo.setText(promotions.get(i).getDesc());
                    // Applies the same hundredths scaling as the group price: 500 becomes 5.0
                    // before formatting.
                    kanPrice.setText("¥" + PriceUtil.getPriceString((double)promotions.get(i).getBargainPrice()/ 100));
                    kanJiaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WDUT.commitClickEvent("item_sale_kanjia");
                            HybridRouter.open(getContext(),promotions.get(position1).getBargainH5Url());
                        }
                    });
                    contentContainer.addView(kanJiaLayout);
                    break;
                case 11://秒杀
                    miaoShaLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)miaoShaLayout.getParent()).removeView(miaoShaLayout);
                    final int position2 = i;
                    GoodsDetailResponse.ItemPreferences itemPreferences = promotions.get(i);
                    // itemPreferences is the same entry as promotions.get(i). A return here leaves
                    // onViewCreated entirely, so no later promotion is bound and the cancel
                    // listener is not set.
                    if(itemPreferences == null){
                        return;
                    }
                    miaoLogo.setText(promotions.get(i).getDesc());
                    long startTime = itemPreferences.getStartTime();
                    long endTime = itemPreferences.getEndTime();
                    long curTime = System.currentTimeMillis();

                    // A start still in the future counts down to the start: a start 60000 ms after
                    // now gives a 60000 ms countdown labelled 距开始. Otherwise an end still ahead
                    // counts down to the end. When both times have passed, neither the label nor
                    // the timer is set.
                    if(promotions.get(i).getStartTime() > System.currentTimeMillis()){
                        cutDownType.setText("距开始");
                        cutDownTime.startCountDown(startTime - curTime);
                    }else if(endTime > curTime){
                        cutDownType.setText("距结束");
                        cutDownTime.startCountDown(endTime - curTime);
                    }
                    // Logs the click, then opens the seckill H5 URL of the entry captured at
                    // binding time.
                    miaoShaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WDUT.commitClickEvent("item_sale_miaosha");
                            HybridRouter.open(getContext(),promotions.get(position2).getSecKillH5Url());
                        }
                    });
                    contentContainer.addView(miaoShaLayout);
                    break;
                case 1://限时折扣
                    // The section is shown only while the entry reports time left before its start
                    // or before its end; otherwise this case leaves the section where it was
                    // inflated.
                    if(promotions.get(i).getStartTimeLeft() > 0 || promotions.get(i).getEndTimeLeft() > 0){
                        rankTimeLayout.setVisibility(View.VISIBLE);
                        ((LinearLayout)rankTimeLayout.getParent()).removeView(rankTimeLayout);
                        rankTimeText.setText(promotions.get(i).getDesc());
                        contentContainer.addView(rankTimeLayout);
                        // Called after the section is added, so bindCountDown can still hide it
                        // when neither countdown window applies.
                        bindCountDown(promotions.get(i));
                    }
                    break;
                // Types 2 and 3 fill the same member section, so a later one of either type
                // overwrites the earlier one.
                case 2:
                case 3://会员
                    rankMemberLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)rankMemberLayout.getParent()).removeView(rankMemberLayout);
                    rankMemberText.setText(promotions.get(i).getDesc());
                    // The discount is in tenths of 折: 85 gives 会员折扣8.5折.
                    memberDiscount.setText("会员折扣" + promotions.get(i).getDiscount() / 10d + "折");
                    contentContainer.addView(rankMemberLayout);
                    break;
                case 4:
                    fullCutLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)fullCutLayout.getParent()).removeView(fullCutLayout);
                    rankFullCutText.setText(promotions.get(i).getDesc());
                    // Types 4 and 5 share fullCutLayout and manjianContainer. The container is
                    // cleared first, so only the last full-cut promotion's tiers are shown. Every
                    // tier but the last ends with "，"; for example 10000/1000 and 20000/3000 give
                    // "满¥100减¥10，" then "满¥200减¥30".
                    manjianContainer.removeAllViews();
                    if (promotions.get(i).getMjPromotionList() != null && promotions.get(i).getMjPromotionList().size() > 0) {
                        for (int j = 0; j < promotions.get(i).getMjPromotionList().size(); ++j) {
                            TextView manjianTv = new TextView(getContext());
                            manjianTv.setTextSize(13);
                            manjianTv.setTextColor(Color.parseColor("#FF666666"));
                            if (j == promotions.get(i).getMjPromotionList().size() - 1) {
                                manjianTv.setText("满¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getFull() / 100)
                                        + "减¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getReduce() / 100));
                            } else {
                                manjianTv.setText("满¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getFull() / 100)
                                        + "减¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getReduce() / 100) + "，");
                            }
                            manjianContainer.addView(manjianTv);
                        }
                    }

                    contentContainer.addView(fullCutLayout);
                    break;
                case 5://满减
                    // Renders exactly as type 4 does, into the same shared views, so types 4 and 5
                    // together show one full-cut section holding whichever entry came last.
                    fullCutLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)fullCutLayout.getParent()).removeView(fullCutLayout);
                    rankFullCutText.setText(promotions.get(i).getDesc());
                    manjianContainer.removeAllViews();
                    if (promotions.get(i).getMjPromotionList() != null && promotions.get(i).getMjPromotionList().size() > 0) {
                        for (int j = 0; j < promotions.get(i).getMjPromotionList().size(); ++j) {
                            TextView manjianTv = new TextView(getContext());
                            manjianTv.setTextSize(13);
                            manjianTv.setTextColor(Color.parseColor("#FF666666"));
                            if (j == promotions.get(i).getMjPromotionList().size() - 1) {
                                manjianTv.setText("满¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getFull() / 100)
                                        + "减¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getReduce() / 100));
                            } else {
                                manjianTv.setText("满¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getFull() / 100)
                                        + "减¥" + PriceUtil.getPriceString((double)promotions.get(i).getMjPromotionList().get(j).getReduce() / 100) + "，");
                            }
                            manjianContainer.addView(manjianTv);
                        }
                    }
                    contentContainer.addView(fullCutLayout);
                    break;
                case 13://赠品
                    fullDeliveryLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)fullDeliveryLayout.getParent()).removeView(fullDeliveryLayout);
                    final int position3 = i;
                    fullDeliveryIcon.setText(promotions.get(i).getDesc());
                    fullDeliveryContent.setText(promotions.get(i).getShowTitle());
                    // Old thumbnails are cleared first, so a repeated gift entry does not stack
                    // its pictures onto the earlier ones.
                    fullDeliveryPics.removeAllViews();

                    // A null or empty item list hides the picture row and leaves only the icon
                    // text and the content line.
                    if(promotions.get(i).getItems() == null || promotions.get(i).getItems().size() == 0){
                        fullDeliveryPics.setVisibility(View.GONE);
                    }else{
                        fullDeliveryPics.setVisibility(View.VISIBLE);
                    }

                    // The null check sits in the loop condition, so a null item list just skips
                    // the loop.
                    for (int j = 0; promotions.get(i).getItems() != null && j < promotions.get(i).getItems().size();j++){
                        // fullDeliveryLayout is passed only so the inflater can build layout
                        // parameters; attachToRoot false leaves the adding to fullDeliveryPics
                        // below.
                        View view1 = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.view_detail_dialog_full_delivery_pic_item,fullDeliveryLayout,false);
                        WdImageView imageView = (WdImageView) view1.findViewById(R.id.img_full_delivery_pic);
                        final int position4 = i;
                        final int position5 = j;
                        // Tapping a thumbnail opens the goods detail page with product_id set to
                        // that gift's item id, then logs the same id under itemId.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String,String> params = new HashMap<String, String>();
                                params.put("product_id", promotions.get(position4).getItems().get(position5).getItemId());
                                WDBRoute.goodsDetail(AppUtil.getAppContext(), params);
                                HashMap<String,String> items =  new HashMap<String,String>();
                                items.put("itemId",promotions.get(position4).getItems().get(position5).getItemId());
                                WDUT.commitClickEvent("item_sale_gift_item",items);
                            }
                        });
                        TextView textView = (TextView)view1.findViewById(R.id.tv_delivery_num);
                        imageView.showImgWithUri(promotions.get(i).getItems().get(j).getItemMainPic());
                        // The present count follows ×; for example, 2 shows ×2.
                        textView.setText("×" + promotions.get(i).getItems().get(j).getPresentItemNum());
                        fullDeliveryPics.addView(view1);
                    }

                    // The arrow shows only when a gift page URL exists, but the section's click
                    // listener below is set either way.
                    if(TextUtils.isEmpty(promotions.get(i).getPresentH5Url())){
                        deliveryArrow.setVisibility(View.GONE);
                    }else {
                        deliveryArrow.setVisibility(View.VISIBLE);
                    }

                    // Opens the gift page URL first and logs afterwards, the reverse of the other
                    // sections.
                    fullDeliveryLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HybridRouter.open(AppUtil.getAppContext(),promotions.get(position3).getPresentH5Url());
                            WDUT.commitClickEvent("item_sale_gift_detail");
                        }
                    });

                    contentContainer.addView(fullDeliveryLayout);
                    break;

            }
        }

        // Set after the loop, so it is bound only when the loop finishes without returning early.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    closeDialog();
            }
        });
    }

    /**
     * Chooses how the limited-time discount section shows its timer by comparing the entry's start
     * and end with the current clock, as epoch milliseconds. A null entry changes nothing. The
     * timer colours are set before any branch is chosen.
     */
    private void bindCountDown(GoodsDetailResponse.ItemPreferences itemPreferences) {
        if(itemPreferences != null) {
            discountLimitTime.setTimeColor(Color.WHITE);
            discountLimitTime.setPaintColor(Color.parseColor("#666666"));
            discountLimitTime.setBackgroudPaintColor(Color.parseColor("#666666"));
            long startTime = itemPreferences.getStartTime();
            long endTime = itemPreferences.getEndTime();
            long curTime = System.currentTimeMillis();
            // 259200000 ms = three days
            if (endTime - curTime < 259200000 && endTime - curTime > 0 && (startTime - curTime) < 0) {
                discountNum.setText((itemPreferences.getDiscount() / 10d) + "折");
                discountType.setText("距结束");
                discountLimitTime.setVisibility(View.VISIBLE);
                discountTypeLabel.setVisibility(View.VISIBLE);
                discountLimitTime.startCountDown(endTime - curTime);
            } else if ((startTime - curTime) < 259200000 && (startTime - curTime) > 0) {
                discountType.setText("距开始");
                discountNum.setText((itemPreferences.getDiscount() / 10d) + "折");
                discountLimitTime.setVisibility(View.VISIBLE);
                discountTypeLabel.setVisibility(View.VISIBLE);
                discountLimitTime.startCountDown(startTime - curTime);
            } else if ((startTime - curTime) < 0 && (endTime - curTime) > 0) {
                discountLimitTime.setVisibility(View.GONE);
                discountTypeLabel.setVisibility(View.GONE);
                discountNum.setText((itemPreferences.getDiscount() / 10d) + "折");
            } else {
                rankTimeLayout.setVisibility(View.GONE);
            }
        }
    }
}
