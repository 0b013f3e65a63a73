/*
 * Fills the header of a tag detail page from a tag detail record: setHeaderInfo splits the record
 * into bindTag and bindCreator. bindTag sets the background image, a '#'-prefixed title, and an
 * optional description and recommendation reason. bindCreator shows the creator line and the
 * builder list. initViews inflates the layout and caches each child view, so the bind methods only
 * work after construction. Optional text parts are hidden with GONE when empty, while the title
 * stays visible and is only cleared.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopTagsItemBean;
import com.jalnelix.android.wdb.homepage.widget.OneLineLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDetailHeader extends LinearLayout{

    private WdImageView headerImage;
    private TextView    titleView;
    private TextView    descriptionView;
    private AllEllipsizeText reasonView;

    private TextView     creatorView;


    public TagDetailHeader(Context context) {
        super(context);
        initViews();
    }


    public TagDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TagDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from each constructor. Inflating with this as root attaches the layout's children
     * directly to this LinearLayout, so findViewById on this view finds them.
     */
    private void initViews() {
        inflate(getContext(),R.layout.wdb_homepage_tag_header,this);
        headerImage = findViewById(R.id.img_bg);
        titleView   = findViewById(R.id.txt_title);
        descriptionView = findViewById(R.id.layout_description);
        reasonView = findViewById(R.id.reason);
        creatorView = findViewById(R.id.creator);
        buildersLayout = findViewById(R.id.builders);
        builderView = findViewById(R.id.builder);
    }

    private OneLineLayout buildersLayout;
    private TextView builderView;


    //创建者
    public void bindCreator(final ShopTagsItemBean.TagCreator creator, List<ShopTagsItemBean.TagCreator> builders){
        if(creator != null){
            creatorView.setVisibility(VISIBLE);
            SpannableString string = new SpannableString("创建者：" + creator.userNickName);
            // The span starts at index 4, the length of the four-character prefix, so only the
            // nickname is blue. For nickname "abc" the text has length 7 and the span covers 4 to
            // 7.
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wdb_homepage_blue4)), 4, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            creatorView.setText(string);
            creatorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the creator's profile, then records a desc_name click with type 0 and
                    // the creator's userId. Each bind replaces the previous listener, so clicks
                    // follow the latest creator.
                    WDBRoute.personalProfile(getContext(),creator.userId,"1");
                    Map<String,String> args = new HashMap<String,String>();
                    args.put("type","0");
                    args.put("userId",creator.userId);
                    WDUT.commitClickEvent("desc_name",args);
                }
            });
        }else{
            creatorView.setVisibility(GONE);
        }

        // The builder label and the list are shown or hidden together, so the label never appears
        // without members. A null or empty list hides both.
        if(builders != null && !builders.isEmpty()){
            builderView.setVisibility(VISIBLE);
            buildersLayout.setVisibility(VISIBLE);
            buildersLayout.setData(builders);
        }else{
            buildersLayout.setVisibility(GONE);
            builderView.setVisibility(GONE);
        }
    }


    public void setHeaderInfo(ShopTagsItemBean.TagDetailInfo detailInfo) {
        // detailInfo must not be null, because its fields are read directly.
        bindTag(detailInfo.tagImage,detailInfo.tag,detailInfo.tagInfo,detailInfo.recReason);
        bindCreator(detailInfo.creator,detailInfo.memberList);
    }


    public void bindTag(String imageUrl,String title,String description,String reason){
        // An empty or null URL still triggers a load, with an empty string, rather than skipping
        // the load.
        if(!TextUtils.isEmpty(imageUrl)){
            headerImage.load(imageUrl);
        }else {
            headerImage.load("");
        }
        if(!TextUtils.isEmpty(title)){
            SpannableString spannableString = new SpannableString("#"+title);
            // Only index 0, the '#', is coloured red; the title text keeps the view's default
            // colour.
            spannableString.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(R.color.wdb_homepage_red)),0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
        }else{
            titleView.setText("");
        }
        if(!TextUtils.isEmpty(description)){
            descriptionView.setText(description);
            descriptionView.setVisibility(VISIBLE);
        }else{
            descriptionView.setVisibility(GONE);
        }
        if(!TextUtils.isEmpty(reason)){
            reasonView.setText(reason);
            reasonView.setVisibility(VISIBLE);
        }else{
            reasonView.setVisibility(GONE);
        }
    }
}
