/*
 * Binds a collection card. It shows a group image whose aspect ratio is read from its URL and
 * clamped, the group name, an optional recommend reason, an optional related-shop line, and the
 * creator's logo and nickname. bindGroup also works out collectType from which optional lines are
 * shown. It then installs a click listener that reports collectType with the group id, spoor and
 * tabId before opening the target URL. tabId is set in the constructor and stays fixed for the
 * holder's life.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FeedCreaterInfo;
import com.jalnelix.android.wdb.homepage.model.SingleCollectModel;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCollectCardHolder extends FeedViewHolder<SingleCollectModel> {
    private View itemRootView;
    private WdImageView imageView;
    private TextView tagNameView;
    private TextView itemReasonView;

    private WdImageView userLogoView;
    private TextView creatorView;
    private TextView creatorEndView;

    private View shopInView;
    private TextView shopNameView;
    private TextView nameEndView;

    /**
     * Rewritten at the start of every bindGroup and read when the click listener runs.
     */
    private int collectType = 2;
    int tabId;

    public HomeCollectCardHolder(View itemView, int tabId) {
        super(itemView);
        this.tabId = tabId;
        initView(itemView);
    }

    @Override
    public void initView(View itemView) {
        itemRootView = itemView.findViewById(R.id.item_root);
        imageView = itemView.findViewById(R.id.image);
        tagNameView = itemView.findViewById(R.id.tag_name);
        itemReasonView = itemView.findViewById(R.id.item_reason);
        userLogoView = itemView.findViewById(R.id.user_logo);
        creatorView = itemView.findViewById(R.id.creator);
        shopInView = itemView.findViewById(R.id.shop_in);
        shopNameView = itemView.findViewById(R.id.shop_name);
        nameEndView = itemView.findViewById(R.id.name_end);
        creatorEndView = itemView.findViewById(R.id.creator_end);
    }

    @Override
    public void bind(int position, View itemView, ViewGroup parent, final SingleCollectModel model) {
        if(model == null || model.feed == null){
            return;
        }

        setPosition(position);
        setCardInfo(model.frontType,model.cardId);
        // bindGroup runs before bindCreator. The creator is read from the same non-null feed.
        bindGroup(model);
        bindCreator(model.feed.creator);
    }

    private void bindGroup(final SingleCollectModel model) {
        // Outcomes: neither optional line leaves 2, a reason alone gives 1, a shop alone gives 0,
        // and both give 4.
        collectType = 2;
        loadImage(model.feed.groupImg);
        tagNameView.setText(model.feed.groupName);
        if(!TextUtils.isEmpty(model.feed.recommendReason)){
            itemReasonView.setVisibility(View.VISIBLE);
            itemReasonView.setText(model.feed.recommendReason);
            collectType = 1;
        }else{
            itemReasonView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(model.feed.relateShopName)){
            shopInView.setVisibility(View.VISIBLE);
            shopNameView.setVisibility(View.VISIBLE);
            nameEndView.setVisibility(View.VISIBLE);
            // The opening bracket goes in shopNameView and a bold closing bracket starts
            // nameEndView, so the bracket pair spans two views.
            shopNameView.setText("[" + model.feed.relateShopName);
            SpannableString spannableString = new SpannableString("]在这里");
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            nameEndView.setText(spannableString);
            collectType = (collectType == 1) ? 4:0;
        }else {
            shopInView.setVisibility(View.GONE);
            shopNameView.setVisibility(View.GONE);
            nameEndView.setVisibility(View.GONE);
        }

        // A new listener is installed on every bind and reads targetUrl and collectType at tap
        // time. With an empty targetUrl the tap does nothing and no event is sent.
        itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(model.feed.targetUrl)){
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("groupId", model.feed.groupId);
                    jsonObject.put("spoor",model.spoor);
                    jsonObject.put("positionIndex",getLevelIndex());
                    jsonObject.put("cardType",getCardType());
                    jsonObject.put("reason",model.feed.recommendReason);
                    // collectType is sent as a string, while tabId goes in as an int.
                    jsonObject.put("collectType",collectType + "");
                    jsonObject.put("tabId", tabId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("find_scard_collect_more",jsonObject);
                HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
            }
        });
    }

    private void bindCreator(FeedCreaterInfo creator) {
        // A null creator clears the logo, name and suffix views, then returns.
        if(creator == null){
            // The String cast picks the String overload of load for the null argument.
            userLogoView.load((String) null);
            creatorView.setText("");
            creatorEndView.setVisibility(View.GONE);
            return;
        }
        userLogoView.load(creator.userHeadUrl);

        // The suffix view is shown only next to a non-empty nickname.
        if(!TextUtils.isEmpty(creator.userNickName)){
            creatorView.setText(creator.userNickName);
            creatorEndView.setVisibility(View.VISIBLE);
        }else{
            creatorEndView.setVisibility(View.GONE);
            creatorView.setText("");
        }
    }

    /**
     * The ratio first comes from the URL path, with 1 as the default. If that gives exactly 1, the
     * w and h query parameters are tried instead. Example: ?w=400&h=500 gives 0.8, which
     * setImageRatio raises to 0.88. A non-numeric w or h throws inside the try and leaves the
     * ratio at 1. An empty URL resets the ratio to 1 and still calls load.
     */
    private void loadImage(String imgUrl) {
        // An empty URL clears the image view and resets its ratio to 1.
        if (!TextUtils.isEmpty(imgUrl)) {
            WdImageUrl imageUrl = WdImageUrl.from(imgUrl);
            float ratio = imageUrl.getRatioInPath(1f);
            if (ratio == 1f) {
                Uri uri = Uri.parse(imgUrl);
                try {
                    String width = uri.getQueryParameter("w");
                    String height = uri.getQueryParameter("h");
                    if (width != null && height != null) {
                        float images_width = Float.valueOf(width);
                        float images_height = Float.valueOf(height);
                        ratio = images_width / images_height;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setImageRatio(ratio);
                imageView.load(imgUrl);
            } else {
                setImageRatio(ratio);
                imageView.load(imgUrl);
            }
        } else {
            setImageRatio(1f);
            imageView.load(imgUrl);
        }
    }

    /**
     * The ratio is clamped to the range 0.88 to 1 before it is applied, so 1.5 becomes 1 and 0.5
     * becomes 0.88.
     */
    private void setImageRatio(float ratio) {
        if (ratio > 1f) {
            ratio = 1f;
        } else if (ratio < 0.88f) {
            ratio = 0.88f;
        }
        imageView.setAspectRatio(ratio);
    }
}
