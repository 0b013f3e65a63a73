/*
 * Shows one recommended topic card with an image and a shortened description, and on tap reports a
 * click event with the strip's levelIndex before opening the topic's redirect URL. bindTag can run
 * again on the same card: each call replaces or clears the click listener and hides the
 * description when there is none.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.FollowRecTagBean;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

public class HotTopicItemView extends RelativeLayout{
    private WdImageView topicImage;
    private TextView topicContent;
    private Context context;
    private int scrollIndex;
    private int position;


    public HotTopicItemView(Context context ,int position) {
        super(context);
        this.context = context;
        this.position = position;
        init();
    }


    /**
     * Inflates the card layout into this view and keeps the image and text views for bindTag.
     */
    private void init(){
        LayoutInflater.from(context).inflate(R.layout.attention_hot_topic_item, this);
        topicImage = findViewById(R.id.topic_img);
        topicContent = findViewById(R.id.topic_content);
    }

    public void bindTag(final FollowRecTagBean.FollowRecTagItem tag,int scrollIndex ,final  int levelIndex){
        // A null tag returns at once and leaves the card showing its previous binding.
        if(tag==null){
            return;
        }
        this.scrollIndex = scrollIndex;

        // Without an image URL the previous image stays.
        if(!TextUtils.isEmpty(tag.getExhibitImage())){
            ImageFetcher.loadImage(topicImage,tag.getExhibitImage());
        }
        if(!TextUtils.isEmpty(tag.getTagDesc())){
            topicContent.setText(abbreviate(tag.getTagDesc()));
            topicContent.setVisibility(VISIBLE);
        }else {
            topicContent.setVisibility(GONE);
        }
        // With no redirect URL the listener is cleared, so the card does nothing on tap.
        if(!TextUtils.isEmpty(tag.getRedirectUrl())){
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> params = new NullMap<>();
                    params.put("url", tag.getRedirectUrl());
                    // levelIndex comes from this bind call's argument, captured by the listener,
                    // not from a field.
                    params.put("levelIndex", levelIndex+"");
                    WDUT.commitClickEvent("follow_topic", params);
                    Nav.from(context).toUri(tag.getRedirectUrl());
                }
            });
        }else{
            this.setOnClickListener(null);
        }

    }
    /**
     * Keeps at most the first 10 characters and adds an ellipsis when cut: a 14-character
     * description becomes its first 10 characters plus "…", while one of 10 or fewer stays whole.
     */
    private String abbreviate(String content){
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(content)&&content.length()>10){
            builder.append(content.substring(0,10)).append("…");
        }else{
            builder.append(content);
        }
        return builder.toString();
    }

}
