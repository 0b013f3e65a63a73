/*
 * Fills a market-activity card from a MarketActivityModel and opens goods detail when it is
 * tapped. bindData checks the data, records the position and indexes, and stores the model.
 * bindItem then sets the image, the sold count, the first tag image, one of two layouts
 * (buyer-experience or plain item name), the recommendation text, the price, up to three tags and
 * a click listener. On click, openGoodsDetail commits a click event and routes to the goods detail
 * page, reading actionId from the stored model.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.MarketActivityModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.PraiseIconSpan;
import com.jalnelix.android.wdb.homepage.view.ItemTagWrapper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;
import java.util.Map;

public class MarketActivityViewHolder extends CardViewHolder<MarketActivityModel> {

    /**
     * Set once in the constructor and sent as a string in the click event map.
     */
    private int tabId;
    private WdImageView itemImage;
    private View userInfoView;
    private WdImageView userLogoView;
    private TextView userNameView;
    private TextView reasonView;
    private View bottomDivider;
    private TextView contentView;
    private TextView itemNameView,soldNumView;
    private TextView priceView,pointView;
    private LinearLayout tagAreaView;
    private WdImageView tagImage;
    private WdImageView tagImage2;
    private TextView recReasonView;
    private Context context;
    /**
     * Recomputed on every bindItem call and passed to setContent to pick the content styling.
     */
    private boolean hasExperience = false;
    /**
     * Holds the most recently bound model; openGoodsDetail reads actionId from it when the click
     * happens.
     */
    private MarketActivityModel model;
    private View itemRootView;

    /**
     * initViews runs here, so every view field is looked up before bindData can be called.
     */
    public MarketActivityViewHolder(View itemView,Context context,int tabId) {
        super(itemView);
        this.context = context;
        this.tabId = tabId;
        initViews(itemView);
    }

    @Override
    public void initViews(View rootView) {
        itemRootView = rootView.findViewById(R.id.item_root);
        itemImage = rootView.findViewById(R.id.image);
        userInfoView = rootView.findViewById(R.id.user_info);
        userLogoView = rootView.findViewById(R.id.user_logo);
        userNameView = rootView.findViewById(R.id.user_name);
        reasonView = rootView.findViewById(R.id.item_reason);
        bottomDivider = rootView.findViewById(R.id.bottom_div);
        contentView = rootView.findViewById(R.id.item_content);
        itemNameView = (TextView) rootView.findViewById(R.id.item_name2);
        priceView = (TextView) rootView.findViewById(R.id.item_price);
        pointView = (TextView) rootView.findViewById(R.id.item_point);
        tagAreaView = rootView.findViewById(R.id.tag_area);
        tagImage = rootView.findViewById(R.id.item_tag);
        tagImage2 = rootView.findViewById(R.id.item_tag2);
        recReasonView = rootView.findViewById(R.id.rec_reason);
        soldNumView = (TextView) rootView.findViewById(R.id.sold_num);
        // Price and point text are both made bold once at setup rather than on each bind.
        AppUtil.setTypeface(Typeface.BOLD, priceView,pointView);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, MarketActivityModel data) {
        // Returning early changes no views, so a reused holder keeps whatever its previous bind
        // showed.
        if (data == null || data.feed == null)
            return;
        // These inherited values feed getPositionIndex and getCardType, which the click event
        // reads later.
        setPosition(position);
        setIndexes(data.frontType,data.cardId);
        model = data;
        bindItem();
    }

    private void bindItem() {
        if (model.feed.data == null)
            return;
        final MarketActivityModel.ActivityItem item = model.feed.data;
        if (item == null)
            return;
        itemImage.load(item.imgUrl);
        // A non-empty itemSoldoutHidden string wins over the numeric count. With an empty string
        // and itemSoldout of 0, the sold label is hidden.
        if (!TextUtils.isEmpty(item.itemSoldoutHidden)){
            this.soldNumView.setText("销量"+item.itemSoldoutHidden);
            this.soldNumView.setVisibility(View.VISIBLE);
        }else if (item.itemSoldout>0){
            this.soldNumView.setText("销量"+StringUtil.getSoldNumString(item.itemSoldout));
            this.soldNumView.setVisibility(View.VISIBLE);
        }else{
            this.soldNumView.setVisibility(View.GONE);
        }
        // Only the first common tag is shown, and a null first entry hides it.
        if (item.commonTagList==null||item.commonTagList.isEmpty() || item.commonTagList.get(0)==null) {
            tagImage.setVisibility(View.GONE);
        }else{
            tagImage.setVisibility(View.VISIBLE);
            String url = item.commonTagList.get(0).logo;
            // 0.31f is passed as the second argument. If 0.31 comes back, the aspect ratio set is
            // 1/0.31, about 3.23.
            float mTagRatio = WDBImageRadioUtils.getImageRatio(url,0.31f);
            tagImage.setAspectRatio(1.0f/mTagRatio);
            tagImage.load(url);
        }
        //过滤掉第2个标签
        tagImage2.setVisibility(View.GONE);
        // Without an experience description, the item name goes into contentView on a single line
        // and itemNameView is hidden. With one, the description fills contentView on up to two
        // lines and the name moves to itemNameView.
        if(item.buyerExperienceInfo==null|| TextUtils.isEmpty(item.buyerExperienceInfo.description)){
            hasExperience = false;
            userInfoView.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            itemNameView.setVisibility(View.GONE);
            hideUser();
            contentView.setMaxLines(1);
            setContent(item.itemName,hasExperience);
        }else{
            hasExperience = true;
            userInfoView.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.itemName)){
                itemNameView.setText(item.itemName.trim());
                itemNameView.setVisibility(View.VISIBLE);
            }else{
                itemNameView.setVisibility(View.GONE);
            }
            // setContent runs before setMaxLines here, while the other branch sets max lines
            // first; both finish before the view is drawn.
            setContent(item.buyerExperienceInfo.description,hasExperience);
            contentView.setMaxLines(2);
            bindUser(item.buyerExperienceInfo.creator,item.buyerExperienceInfo.recommendReason);
        }
        // Hidden whenever there is no shop relation text, so a recycled view does not show old
        // text.
        if (TextUtils.isEmpty(item.shopRealtionContent)){
            recReasonView.setVisibility(View.GONE);
        }else{
            recReasonView.setVisibility(View.VISIBLE);
            recReasonView.setText(item.shopRealtionContent);
        }
        // Take, for example, a one-character currency string and a formatted price of "12.50".
        // Then the first character and ".50" get 12dp, while "12" keeps the view's own size.
        String price = context.getString(R.string.wdb_homepage_rmb)+item.getFormatShowPrice();
        SpannableString hintSpan = new SpannableString(price);
        int pointIdx = price.indexOf(".");
        // setSpan throws on out-of-range indexes, for example when the built string is empty. The
        // catch only prints the trace, and the text is still set after it.
        try {
            hintSpan.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // indexOf returns -1 when there is no decimal point, so the second span is skipped and
            // only the first character is shrunk.
            if (pointIdx>0)
                hintSpan.setSpan(new AbsoluteSizeSpan(12, true), pointIdx, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }catch (Exception e){
            e.printStackTrace();
        }
        priceView.setText(hintSpan);
        // pointView is always hidden here; all of the price shows in priceView.
        pointView.setVisibility(View.GONE);
        bindTags(item.tagList);
        // A new listener is set on every bind and captures that bind's item, so a click uses the
        // item from the latest bind.
        itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoodsDetail(item);
            }
        });
    }
    /**
     * In the experience branch FontUtils changes the view's font. The plain branch resets the
     * typeface to normal so a reused view does not keep that font.
     */
    private void setContent(String content, boolean hasExperience) {
        if(!hasExperience){
            contentView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            contentView.setText(content);
        } else{
            if (!TextUtils.isEmpty(content)) {
                // setBounds gives the drawable its intrinsic size; a drawable without bounds has a
                // zero-size rect.
                Drawable rightDrawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_leftqoute);
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                PraiseIconSpan span = new PraiseIconSpan(rightDrawable);
                StringBuilder starBuilder = new StringBuilder();
                // The first character is a placeholder that the icon span covers (range 0 to 1).
                // The space after it keeps the icon apart from the text.
                starBuilder.append("图 ").append(content);
                SpannableString originStr = new SpannableString(starBuilder);
                originStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                FontUtils.changeViewFont(contentView,1);
                contentView.setText(originStr);
            } else {
                // An empty description in the experience branch clears the text instead of showing
                // an icon with no text.
                contentView.setText("");
            }
        }
    }

    /**
     * A null creator hides the logo, the name and the reason. Otherwise the logo and name are
     * shown, and the reason appears only when it is non-empty.
     */
    private void bindUser(GoodShopItemsBean.SayingUser buyer, String recommendReason) {
        if(buyer==null) {
            hideUser();
            return;
        }
        userLogoView.setVisibility(View.VISIBLE);
        userLogoView.load(buyer.headUrl);
        userNameView.setVisibility(View.VISIBLE);
        // The nickname is trimmed. An empty one sets blank text, so a reused view drops the
        // previous name.
        if (!TextUtils.isEmpty(buyer.nickName)){
            userNameView.setText(buyer.nickName.trim());
        }else{
            userNameView.setText("");
        }
        if(TextUtils.isEmpty(recommendReason)){
            reasonView.setVisibility(View.GONE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(recommendReason);
        }
    }
    /**
     * Also called from the no-experience branch of bindItem, so those views stay hidden there.
     */
    private void hideUser() {
        userNameView.setVisibility(View.GONE);
        reasonView.setVisibility(View.GONE);
        userLogoView.setVisibility(View.GONE);
    }
    /**
     * Shows at most three tags. For example, a list of five adds wrappers for indexes 0 to 2, and
     * each wrapper gets its index.
     */
    private void bindTags(List<GuessYouLikeItemNew.ItemTagInfo> tagList){
        if (tagList!=null && !tagList.isEmpty()){
            int size = Math.min(3,tagList.size());
            tagAreaView.setVisibility(View.VISIBLE);
            // The previous bind's wrappers are removed before new ones are added, so tags do not
            // pile up on a reused view.
            tagAreaView.removeAllViewsInLayout();
            for(int i=0;i<size;++i){
                GuessYouLikeItemNew.ItemTagInfo tagInfo = tagList.get(i);
                ItemTagWrapper wrapper = new ItemTagWrapper(context,i);
                wrapper.setTagData(tagInfo);
                tagAreaView.addView(wrapper);
            }
        }else{
            tagAreaView.setVisibility(View.GONE);
        }
    }

    /**
     * Two NullMaps are filled: one for the "activity_card" click event, and one as route
     * parameters for goodsDetail.
     */
    private void openGoodsDetail(MarketActivityModel.ActivityItem item) {
        Map utData = new NullMap<>();
        utData.put("shopId", item.shopId);
        utData.put("itemId",item.itemId);
        utData.put("spoor",item.spoor);
        utData.put("positionIndex", this.getPositionIndex());
        utData.put("cardType",getCardType());
        utData.put("adsk",item.adsk);
        // tabId is stored as a string, while positionIndex and cardType go in as the values the
        // getters return.
        utData.put("tabId", tabId + "");
        WDUT.commitClickEvent("activity_card", utData);
        Map<String,String> params = new NullMap<>();
        params.put("product_id",item.itemId);
        params.put("spoor",item.spoor);
        params.put("isOfficialRec","1");
        params.put("shopId",item.shopId);
        params.put("adsk",item.adsk);
        // Read from the model field at click time, not from the item captured by the listener.
        params.put("actionId",model.actionId);
        WDBRoute.goodsDetail(context, params);
    }

}
