/*
 * Renders a milestone card message: a title, an optional subtitle, an optional image and an
 * optional action button inside a rounded container. Image sizes are given in design pixels
 * against a 750-pixel-wide design and scaled to the real screen width. bindData fills the text
 * views and hands the image to applyImageStyle. That method picks a circle (avatar) layout, a
 * fixed crop box, or an aspect-ratio fit layout, using imgStyle, imgCrop and the ratio read from
 * the image URL. Layout params and rounding on iv_milestone_image carry over between binds, so
 * each style path sets them again.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.MilestoneCardContent;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.DebugLabelUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import melrelor.drawable.RoundedDrawable;

/**
 * 里程碑卡片。
 */
@MessageHolderAnnotation(send = false, messageType = MessageType.MILESTONE, event = EventCardMsgEvent.class)
public class MilestoneCardHolder extends CommonMessageHolder {

    /**
     * Design pixels become screen pixels by the factor screenWidth / 750. On a 1080 px screen, 300
     * design px gives round(1080 × 0.4) = 432 px.
     */
    private static final float DESIGN_BASE_WIDTH = 750.0f;

    private static final int SIZE_SQUARE_DESIGN_PX = 300;
    private static final int SIZE_LANDSCAPE_WIDTH_DESIGN_PX = 450;
    private static final int SIZE_LANDSCAPE_HEIGHT_DESIGN_PX = 338;
    private static final int SIZE_PORTRAIT_WIDTH_DESIGN_PX = 338;
    private static final int SIZE_PORTRAIT_HEIGHT_DESIGN_PX = 450;
    private static final int SIZE_MAX_DESIGN_PX = 450;
    private static final int SIZE_MIN_WIDTH_DESIGN_PX = 120;
    private static final int STYLE_AVATAR = 1;
    private static final int STYLE_SQUARE = 2;
    /**
     * Used for both the container background radius and the image corner radius.
     */
    private static final int IMAGE_RADIUS_DP = 12;

    View wdb_talk_chat_item_view_container;
    WdImageView iv_milestone_image;
    EmojiableTextView tv_milestone_title;
    EmojiableTextView tv_milestone_sub_title;
    TextView btn_milestone_action;

    public MilestoneCardHolder(View litemView) {
        super(litemView);
        wdb_talk_chat_item_view_container = litemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        iv_milestone_image = litemView.findViewById(R.id.iv_milestone_image);
        tv_milestone_title = litemView.findViewById(R.id.tv_milestone_title);
        tv_milestone_sub_title = litemView.findViewById(R.id.tv_milestone_sub_title);
        btn_milestone_action = litemView.findViewById(R.id.btn_milestone_action);


        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // The container is the screen width minus 126 dp (52 + 26 + 48). For example, if dip2px
        // turns 126 dp into 378 px, a 1080 px screen gives 702 px.
        layoutParams.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 52 + 26 + 48);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);

        // setClipToOutline clips children to the outline that the background drawable reports.
        wdb_talk_chat_item_view_container.setBackground(new RoundedDrawable(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), IMAGE_RADIUS_DP)));
        wdb_talk_chat_item_view_container.setClipToOutline(true);
    }

    @Override
    public void bindData(int pos, View v, ViewGroup parent, final Message data) {
        super.bindData(pos, v, parent, data);
        // On a null message or non-milestone content, only the base binding runs, and the card
        // views keep whatever a previous bind left in them.
        if (data == null || !(data.getMessageContent() instanceof MilestoneCardContent)) {
            return;
        }
        MilestoneCardContent content = (MilestoneCardContent) data.getMessageContent();
        if (content == null) {
            return;
        }

        String title = content.getTitle();
        tv_milestone_title.setText(title == null ? "" : title);
        // The container width is fixed in the constructor, so the title always gets that width
        // minus 72 dp, whatever the message.
        int titleMaxWidth = wdb_talk_chat_item_view_container.getLayoutParams().width - dp2px(72);
        tv_milestone_title.setMaxWidth(titleMaxWidth);

        String subTitle = content.getSubTitle();
        // TextUtils.isEmpty treats both null and "" as no subtitle.
        if (TextUtils.isEmpty(subTitle)) {
            tv_milestone_sub_title.setVisibility(View.GONE);
        } else {
            tv_milestone_sub_title.setVisibility(View.VISIBLE);
            tv_milestone_sub_title.setText(subTitle);
        }

        if (!TextUtils.isEmpty(content.getImage())) {
            iv_milestone_image.setVisibility(View.VISIBLE);
            applyImageStyle(content);
        } else {
            iv_milestone_image.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content.getBtnText())) {
            btn_milestone_action.setVisibility(View.VISIBLE);
            btn_milestone_action.setText(content.getBtnText());
            // msgEvent is checked when the click happens, not at bind time, so the listener works
            // even if msgEvent is set later.
            btn_milestone_action.setOnClickListener(v1 -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v1.getContext(), buildClickEventData(data));
                }
            });
        } else {
            btn_milestone_action.setVisibility(View.GONE);
        }

        DebugLabelUtil.showDebugLabel(wdb_talk_chat_item_view_container, MessageType.MILESTONE);
    }

    /**
     * Sets the layout, scale type and rounding first, then starts the load on the last line, so
     * the image is requested into an already-sized view.
     */
    private void applyImageStyle(MilestoneCardContent content) {
        if (content == null) {
            return;
        }
        String image = content.getImage();
        if (TextUtils.isEmpty(image)) {
            return;
        }
        if (content.getImgStyle() == STYLE_AVATAR) {
            iv_milestone_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            applyActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            iv_milestone_image.setAdjustViewBounds(false);
            applyCircleStyle();
            designPx2ScreenPx(SIZE_SQUARE_DESIGN_PX);
        } else if (content.getImgCrop()) {
            applyCropStyle(content, image);
        } else {
            float imgRatio = getImageRatio(image);
            // Narrow portrait images are cropped instead of fitted. At ratio 0.25, 0.25 × 450 =
            // 112.5 < 120, so the crop path is taken. At ratio 0.5, 225 ≥ 120, so the image is
            // fitted.
            if (imgRatio < 1f && imgRatio * SIZE_MAX_DESIGN_PX < SIZE_MIN_WIDTH_DESIGN_PX) {
                applyCropStyle(content, image);
            } else {
                applyFitStyle(content, image);
            }
        }

        iv_milestone_image.load(image);
    }

    /**
     * Crop uses a fixed box chosen only by orientation: 450×338 for landscape, 338×450 for
     * portrait and 300×300 otherwise. Rounded corners are applied on top.
     */
    private void applyCropStyle(MilestoneCardContent content, String image) {
        iv_milestone_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        applyActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        iv_milestone_image.setAdjustViewBounds(false);
        applyRoundedStyle(resolveCropDimensions(image));
    }

    /**
     * Fit lets the view size itself from the image ratio. FIT_CENTER shows the whole image inside
     * that box.
     */
    private void applyFitStyle(MilestoneCardContent content, String image) {
        applyAutoRatioFitLayout(getImageRatio(image));
        iv_milestone_image.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        iv_milestone_image.setEnableAutoRatio(true);
    }

    /**
     * The avatar is a 300-design-px square drawn as a circle through the hierarchy's rounding
     * params.
     */
    private void applyCircleStyle() {
        int size = designPx2ScreenPx(SIZE_SQUARE_DESIGN_PX);
        ViewGroup.LayoutParams layoutParams = iv_milestone_image.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        iv_milestone_image.setLayoutParams(layoutParams);
        updateRoundAsCircle(true, 0, 0f);
    }

    private void applyRoundedStyle(int[] displaySize) {
        applyRoundedStyle(displaySize[0], displaySize[1]);
    }

    /**
     * Both sides are scaled separately, while the aspect ratio uses the unscaled design values.
     * For example, 450/338 ≈ 1.331.
     */
    private void applyRoundedStyle(int widthDesignPx, int heightDesignPx) {
        ViewGroup.LayoutParams layoutParams = iv_milestone_image.getLayoutParams();
        layoutParams.width = designPx2ScreenPx(widthDesignPx);
        layoutParams.height = designPx2ScreenPx(heightDesignPx);
        iv_milestone_image.setLayoutParams(layoutParams);
        iv_milestone_image.setAspectRatio(widthDesignPx / (float) heightDesignPx);

        // Clears circle rounding first so a holder reused after an avatar card gets corner
        // rounding instead of staying circular.
        updateRoundAsCircle(false, 0, 0f);

        int radiusPx = dp2px(IMAGE_RADIUS_DP);
        iv_milestone_image.setCornersRadius(radiusPx, radiusPx, radiusPx, radiusPx);
    }

    private int[] applyAutoRatioFitLayout(float imgRatio) {
        ViewGroup.LayoutParams layoutParams = iv_milestone_image.getLayoutParams();
        int width;
        int height;
        // Landscape fixes the width at 450 design px and portrait fixes the height; the other side
        // wraps and follows the aspect ratio. Ratio 1.5 on a 1080 px screen gives a width of 648
        // px. Exactly 1 gives a 300×300 square.
        if (imgRatio > 1f) {
            width = designPx2ScreenPx(SIZE_MAX_DESIGN_PX);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            iv_milestone_image.setAspectRatio(imgRatio);
        } else if (imgRatio < 1f) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
            height = designPx2ScreenPx(SIZE_MAX_DESIGN_PX);
            iv_milestone_image.setAspectRatio(imgRatio);
        } else {
            width = designPx2ScreenPx(SIZE_SQUARE_DESIGN_PX);
            height = designPx2ScreenPx(SIZE_SQUARE_DESIGN_PX);
            iv_milestone_image.setAspectRatio(1f);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        iv_milestone_image.setLayoutParams(layoutParams);

        updateRoundAsCircle(false, 0, 0f);

        int radiusPx = dp2px(IMAGE_RADIUS_DP);
        iv_milestone_image.setCornersRadius(radiusPx, radiusPx, radiusPx, radiusPx);
        return new int[]{width, height};
    }

    /**
     * Returns design-pixel sizes, not screen pixels. applyRoundedStyle converts them.
     */
    private int[] resolveCropDimensions(String url) {
        float imgRatio = getImageRatio(url);
        if (imgRatio > 1f) {
            return new int[]{SIZE_LANDSCAPE_WIDTH_DESIGN_PX, SIZE_LANDSCAPE_HEIGHT_DESIGN_PX};
        }
        if (imgRatio < 1f) {
            return new int[]{SIZE_PORTRAIT_WIDTH_DESIGN_PX, SIZE_PORTRAIT_HEIGHT_DESIGN_PX};
        }
        return new int[]{SIZE_SQUARE_DESIGN_PX, SIZE_SQUARE_DESIGN_PX};
    }

    private int dp2px(int dpValue) {
        // Uses the item view's context, while the constructor uses the application context for the
        // same conversion.
        return AppUtil.DensityUtil.dip2px(itemView.getContext(), dpValue);
    }

    private void applyActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        try {
            // Any exception from the hierarchy is swallowed, so the scale type simply stays as it
            // was.
            iv_milestone_image.getHierarchy().setActualImageScaleType(scaleType);
        } catch (Exception ignored) {
        }
    }

    private float getImageRatio(String url) {
        if (TextUtils.isEmpty(url)) {
            return 1f;
        }
        try {
            // The ratio is read from the URL path. Values outside (0.1, 10), a parse failure or an
            // empty URL all fall back to 1, which callers treat as a square. For example, 12
            // becomes 1.
            float ratio = WdImageUrl.from(url).getRatioInPath(1);
            if (ratio > 0.1f && ratio < 10f) {
                return ratio;
            }
        } catch (Exception ignored) {
        }
        return 1f;
    }

    private int designPx2ScreenPx(int designPx) {
        // designPx / 750f is float division; Math.round then rounds to the nearest pixel.
        return Math.round(AppUtil.getScreenWidth(AppUtil.getAppContext()) * (designPx / DESIGN_BASE_WIDTH));
    }

    /**
     * Does nothing when there is no hierarchy. When the circle flag already matches, it also
     * returns before touching the border, so border arguments only apply on a change of shape.
     */
    private void updateRoundAsCircle(boolean roundAsCircle, int borderColor, float borderWidth) {
        GenericDraweeHierarchy hierarchy = iv_milestone_image.getHierarchy();
        if (hierarchy == null) {
            return;
        }
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        if (roundingParams == null) {
            // With no existing rounding params, a fresh instance is built and installed below.
            roundingParams = new RoundingParams();
        }
        if (roundingParams.getRoundAsCircle() == roundAsCircle) {
            return;
        }
        roundingParams.setBorder(borderColor, borderWidth);
        roundingParams.setRoundAsCircle(roundAsCircle);
        hierarchy.setRoundingParams(roundingParams);
    }
}
