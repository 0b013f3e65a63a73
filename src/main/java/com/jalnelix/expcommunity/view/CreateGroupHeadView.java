/*
 * Header for a created group's detail page, filled from one CreateGroupInfo by setData. Every
 * constructor calls initViews, which inflates the tree and looks up its parts once, so setData can
 * run any number of times afterwards and just overwrites the texts, images and header height.
 * GroupHeadPhotoLayout builds the member avatars and hands each new image view back through a
 * callback for styling.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.vap.community.model.response.CreateGroupInfo;
import com.jalnelix.expcommunity.widget.EllipsizeText;
import com.jalnelix.expcommunity.widget.GroupHeadPhotoLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 顶部headview(创建团的详情内容显示)
 *
 */
public class CreateGroupHeadView extends LinearLayout {

    private WdImageView headIcon;
    private WdImageView groupHeadBg;
    private EllipsizeText titleView;
    private TextView memberCountView;
    private GroupHeadPhotoLayout headPhotoLayout;
    private RelativeLayout headLayout;
    private EllipsizeText contentView;
    private LinearLayout contentLayout;

    public CreateGroupHeadView(Context context) {
        super(context);
        initViews();
    }

    public CreateGroupHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CreateGroupHeadView(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Loaded once in initViews and shared as the placeholder for every member avatar that setData
     * styles.
     */
    private Drawable defaultAvatar;

    private void initViews() {

        inflate(getContext(), R.layout.group_head_view, this);
        headIcon = findViewById(R.id.head_icon);
        groupHeadBg = findViewById(R.id.group_head_bg);
        titleView = findViewById(R.id.title_head);
        memberCountView = findViewById(R.id.member_count);
        headPhotoLayout = findViewById(R.id.layout_head_photo);
        headLayout = findViewById(R.id.head_layout);
        contentView = findViewById(R.id.content_head);
        contentLayout = findViewById(R.id.content_layout);

        defaultAvatar = getResources().getDrawable(R.drawable.wd_lib_exp_normal_avatar);
    }


    public void setData(CreateGroupInfo data) {
        // TextUtils.isEmpty treats a null and an empty description alike, so both hide the
        // description block and shrink the header to 95 dp, while any text shows the block and
        // grows the header to 145 dp.
        if (TextUtils.isEmpty(data.description)) {
            contentLayout.setVisibility(View.GONE);
            int headLayoutHeight = DensityUtils2.dip2px(getContext(), 95);
            // A new LayoutParams replaces the one from the layout file on each call, so any
            // margins or weight set there for the header are dropped.
            LinearLayout.LayoutParams customPara = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, headLayoutHeight);
            headLayout.setLayoutParams(customPara);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            contentView.setText(data.description);
            int headLayoutHeight = DensityUtils2.dip2px(getContext(), 145);
            LinearLayout.LayoutParams customPara = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, headLayoutHeight);
            headLayout.setLayoutParams(customPara);
        }

        headIcon.showImgWithUri(data.logo);
        groupHeadBg.showImgWithUri(data.background);
        titleView.setText(data.name);
        // Both counts are joined into one label, member count first and groupStateCount second,
        // with no formatting of large numbers.
        memberCountView.setText(data.groupMemberCount + "成员 · " + data.groupStateCount + "话题");

        headPhotoLayout.setMembers(data.members, new GroupHeadPhotoLayout
                .OnImageViewCreatedListener() {
            @Override
            public void onImageViewCreated(WdImageView imageView) {
                // Runs once for each avatar image view the photo layout creates: each one gets the
                // shared placeholder and is cropped to a circle with a 1 px white border.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPlaceHolderImg(defaultAvatar);

                RoundingParams params = new RoundingParams();
                params.setBorder(Color.WHITE, 1);
                params.setRoundAsCircle(true);
                imageView.getHierarchy().setRoundingParams(params);
            }
        });
    }
}
