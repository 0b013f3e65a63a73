/*
 * Inflates the tag header layout into this LinearLayout and fills it from a tag detail record: a
 * background image, a title prefixed with "#", an optional description and reason, a creator line
 * and a row of members. setHeaderInfo splits the record between setTagInfo and setCreatorInfo, and
 * either can also be called on its own. Each setter sets the visibility of its views on every
 * call, so calling it again shows the latest data rather than what the earlier call left behind.
 * Every constructor runs initView, so the child view fields are filled before any setter can use
 * them.
 */
package com.fenvolin.qualator.buyer.home.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.ShopTagsItemBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.fenvolin.qualator.buyer.widget.OneLineLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 标签详情顶部 view
 */
public class TagDetailHeader extends LinearLayout {
    /**
     * Child views are looked up once in initView and reused by the setters; a field stays null if
     * the inflated layout lacks its id.
     */
    private WdImageView bgImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView reasonText;
    private TextView creatorText;
    private TextView builderText;
    private OneLineLayout buildersLayout;

    public TagDetailHeader(Context context) {
        super(context);
        initView();
    }

    public TagDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public TagDetailHeader(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Inflating with this as root attaches the layout as children, which is why findViewById can
     * resolve the ids straight after; the 8dp bottom padding is converted to pixels for the
     * current screen density.
     */
    private void initView() {
        inflate(getContext(), R.layout.wdb_home_tag_header, this);
        setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(getContext(), 8f));
        bgImage = findViewById(R.id.img_bg);
        titleText = findViewById(R.id.txt_title);
        descriptionText = findViewById(R.id.layout_description);
        reasonText = findViewById(R.id.reason);
        creatorText = findViewById(R.id.creator);
        buildersLayout = findViewById(R.id.builders);
        builderText = findViewById(R.id.builder);
    }

    /**
     * info must not be null; its fields are passed on as they are, and each one may be null or
     * empty.
     */
    public void setHeaderInfo(final ShopTagsItemBean.TagDetailInfo info) {
        setTagInfo(info.tagImage, info.tag, info.tagInfo, info.recReason);
        setCreatorInfo(info.creator, info.memberList);
    }

    public void setCreatorInfo(final ShopTagsItemBean.TagCreator creator,
                               final List<ShopTagsItemBean.TagCreator> memberList) {
        if (creator != null) {
            creatorText.setVisibility(VISIBLE);
            // The prefix is four characters long, so a span starting at index 4 colours only the
            // nickname; a null nickname is concatenated as the text "null".
            SpannableString spannableString = new SpannableString("创建者：" + creator.userNickName);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wdb_blue4)), 4,
                    spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            creatorText.setText(spannableString);
            // Each call installs a new listener that captures this creator, replacing the previous
            // one; a click opens the profile for creator.userId and then commits the "desc_name"
            // click event with type "0" and the same userId.
            creatorText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDBRoute.personalProfile(getContext(), creator.userId, "1");

                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("type", "0");
                    properties.put("userId", creator.userId);
                    WDUT.commitClickEvent("desc_name", properties);
                }
            });
        } else {
            creatorText.setVisibility(GONE);
        }
        // A null list and an empty list are treated the same: the label and the member row are
        // both hidden.
        if (memberList == null || memberList.isEmpty()) {
            buildersLayout.setVisibility(GONE);
            builderText.setVisibility(GONE);
        } else {
            builderText.setVisibility(VISIBLE);
            buildersLayout.setVisibility(VISIBLE);
            buildersLayout.setData(memberList);
        }
    }

    /**
     * An empty bgUrl falls back to the default drawable, so an image from an earlier call is never
     * left in place; a title such as "coffee" is shown as "#coffee", and an empty title clears the
     * text.
     */
    public void setTagInfo(String bgUrl, String title, String description, String reason) {
        if (!TextUtils.isEmpty(bgUrl)) {
            ImageFetcher.loadImage(bgImage, bgUrl);
        } else {
            bgImage.setImageResource(R.drawable.wdb_tag_detail_bg_default);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText("#" + title);
        } else {
            titleText.setText("");
        }

        // The description and reason views are hidden when their text is empty and shown again
        // only once text is set.
        if (TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(GONE);
        } else {
            descriptionText.setText(description);
            descriptionText.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(reason)) {
            reasonText.setVisibility(GONE);
        } else {
            reasonText.setText(reason);
            reasonText.setVisibility(VISIBLE);
        }
    }
}
