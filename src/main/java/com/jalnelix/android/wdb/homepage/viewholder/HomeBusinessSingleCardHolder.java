/*
 * Binds a single-card variant of the two-picture card. It shows a title trimmed to five
 * characters, an unchanged subtitle, an optional tag icon, picture A, and picture B unless
 * frontType is 4102. The click listener is installed only when targetUrl is non-empty; a tap sends
 * a "twobanner" event and opens the URL through HybridClient. An empty URL removes any listener
 * left from an earlier bind.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BusinessItemModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBusinessSingleCardHolder extends FeedViewHolder<BusinessItemModel> {

    private TextView titleView;

    private TextView subTitleView;

    private WdImageView tagImg;

    private WdImageView picOne;

    private WdImageView picTwo;

    private View clickArea;

    private boolean isLiveCard;

    /**
     * Comes from the constructor and defaults to -1. When it is zero or more, the click event
     * reports it as positionIndex with cardType 1026; otherwise it reports getLevelIndex() and
     * getCardType().
     */
    private int position = -1;

    public HomeBusinessSingleCardHolder(View itemView, int position) {
        super(itemView);
        initView(itemView);
        this.position = position;
    }

    @Override
    public void initView(View itemView) {
        titleView = itemView.findViewById(R.id.top_title);
        clickArea = itemView.findViewById(R.id.click_area);
        subTitleView = itemView.findViewById(R.id.sub_title);
        picOne = itemView.findViewById(R.id.pic_one);
        picTwo = itemView.findViewById(R.id.pic_two);
        tagImg = itemView.findViewById(R.id.tag_img);

    }

    @Override
    public void bind(final int position, View itemView, ViewGroup parent, final BusinessItemModel model) {
        // A null model or feed returns early, so the views keep whatever the previous bind set.
        if (model == null || model.feed == null) {
            return;
        }
        setPosition(position);
        setCardInfo(model.frontType, model.cardId);
        isLiveCard = model.frontType == 4102;

        titleView.setText(trimTitle(model.feed.columnTitle));
        // The subtitle is not trimmed, unlike the title.
        subTitleView.setText(model.feed.columnSubTitle);
        if (!TextUtils.isEmpty(model.feed.targetUrl)) {
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read at tap time from the model captured at bind. A JSONException
                    // is printed, and the event is still sent with the keys added before it.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("levelIndex", getLevelIndex());
                        jsonObject.put("url", model.feed.targetUrl);
                        jsonObject.put("title", model.feed.columnTitle);
                        jsonObject.put("positionIndex", HomeBusinessSingleCardHolder.this.position >= 0 ? HomeBusinessSingleCardHolder.this.position : getLevelIndex());
                        jsonObject.put("cardType", HomeBusinessSingleCardHolder.this.position >= 0 ? 1026 : getCardType());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("twobanner", jsonObject);
                    HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
                }
            });
        } else {
            clickArea.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(model.feed.columnIcon)) {
            tagImg.setVisibility(View.VISIBLE);
            // The tag view's aspect ratio is the inverse of the icon ratio from
            // WDBImageRadioUtils, with 1.0f as the default argument.
            tagImg.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(model.feed.columnIcon, 1.0f));
            tagImg.load(model.feed.columnIcon);
        } else {
            tagImg.setVisibility(View.GONE);
        }
        picOne.load(model.feed.columnImgA);
        // frontType 4102 hides picture B without loading columnImgB. Any other type shows it
        // again, because a recycled view may have been hidden.
        if (isLiveCard) {
            picTwo.setVisibility(View.GONE);
        } else {
            picTwo.setVisibility(View.VISIBLE);
            picTwo.load(model.feed.columnImgB);
        }

    }

    /**
     * Same rule as the title in the two-picture card: keep the first five characters if longer,
     * otherwise return the title as given, null included.
     */
    public String trimTitle(String columnTitle) {
        return !TextUtils.isEmpty(columnTitle) && columnTitle.length() > 5 ? columnTitle.substring(0, 5) : columnTitle;
    }

}
