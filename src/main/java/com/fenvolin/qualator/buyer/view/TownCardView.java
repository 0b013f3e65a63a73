/*
 * A card for one town in a feed, showing a picture, a title, a quoted description, a new-shop
 * label, up to two street items and a street count. bindTown records the card's position and then
 * fills the views through setTownData. The title area and the description open the town's target
 * URL through HybridRouter and report a click event named by the card's utParam. Both clicks go
 * through onClick and are wired only when a target URL is present.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.LikeTownModel;
import com.fenvolin.qualator.buyer.view.feed.HomeLikeStreetItemView;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class TownCardView extends RelativeLayout implements View.OnClickListener {
    private WdImageView mainPic;
    private TextView townName;
    private TextView moreBtn;
    private QuoteTextView townDes;
    private HomeLikeStreetItemView streetOne;
    private HomeLikeStreetItemView streetTwo;
    private View touchTitle;
    private Context context;
    private CornerLabelView newCount;
    /**
     * 跳转地址
     */
    private String targetUrl;
    private String utParam;
    /**
     * Set by bindTown before the data is filled, since the street click info and the click events
     * read it.
     */
    private int position;

    public TownCardView(Context context) {
        super(context);
        init(context);
    }

    public TownCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View.inflate(getContext(), R.layout.wdb_town_card_view, this);
        mainPic = findViewById(R.id.main_pic);
        townName = findViewById(R.id.town_name);
        moreBtn = findViewById(R.id.more_btn);
        townDes = findViewById(R.id.town_des);
        streetOne = findViewById(R.id.street_one);
        streetTwo = findViewById(R.id.street_two);
        touchTitle = findViewById(R.id.touch_title);
        newCount = findViewById(R.id.new_count);
    }

    /**
     * A null bean leaves every view as it was; without cityInfoDO, the URL, title, picture,
     * description and label are not touched.
     */
    public void setTownData(LikeTownModel.TownCardBean dataBean) {
        if (dataBean != null) {
            utParam = dataBean.utParam;
            if (dataBean.cityInfoDO != null) {
                targetUrl = dataBean.cityInfoDO.getTargetUrl();
                townName.setText(dataBean.cityInfoDO.getCityTitle());
                ImageFetcher.loadImage(mainPic, dataBean.cityInfoDO.getCityHeadFigure());
                townDes.setQuote(dataBean.cityInfoDO.getCityDesc(), "<img src='wdb_quote_left_white'/> ", " <img src='wdb_quote_right_white'/>", 4);
                int count = dataBean.cityInfoDO.getNewShopCount();
                // Shows the label only for a positive count, e.g. 3 becomes 3家新店; zero or less
                // hides it.
                if (count > 0) {
                    newCount.setVisibility(View.VISIBLE);
                    newCount.setText(count + "家新店");
                } else {
                    newCount.setVisibility(View.GONE);
                }
            }

            // Binds the first street, and the second only when the list has two or more items;
            // each gets utParam with _street, the card position and its own index 0 or 1.
            if (dataBean.cityFeedInfoDOList != null && dataBean.cityFeedInfoDOList.size() > 0) {
                streetOne.bind(context, dataBean.cityFeedInfoDOList.get(0).feedsDataObj, new HomeLikeStreetItemView.StreetClickInfo(utParam + "_street", position, 0));
                if (dataBean.cityFeedInfoDOList.size() > 1) {
                    streetTwo.bind(context, dataBean.cityFeedInfoDOList.get(1).feedsDataObj, new HomeLikeStreetItemView.StreetClickInfo(utParam + "_street", position, 1));
                }
            }

            // For example, a feedsCount of 12 shows 共12条街.
            moreBtn.setText("共" + dataBean.feedsCount + "条街");

            // With no target URL both listeners are removed, so those areas do nothing on tap.
            if (!TextUtils.isEmpty(targetUrl)) {
                touchTitle.setOnClickListener(this);
                townDes.setOnClickListener(this);
            } else {
                townDes.setOnClickListener(null);
                touchTitle.setOnClickListener(null);
            }
        }
    }

    public void bindTown(LikeTownModel.TownCardBean dataBean, int position) {
        // Assigned first because setTownData builds the street click info from it.
        this.position = position;
        setTownData(dataBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.touch_title:
            case R.id.town_des:
                // Opens the URL before reporting; the event is sent only when utParam is not
                // empty, with url set and index1 set to the position.
                HybridRouter.openUrl(this.context, this.targetUrl);
                if (!TextUtils.isEmpty(utParam)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("url", targetUrl);
                    params.put("index1", String.valueOf(position));
                    WDUT.commitClickEvent(utParam, params);
                }

                break;
        }
    }

}
