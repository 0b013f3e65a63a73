/*
 * Shows one feed picture with tag markers laid over it, in a RelativeLayout whose first child is
 * always the image view, so every loop and removal that deals with tags starts at child index 1.
 * In read-only mode, setTags places TagViews from fractional positions and makes the whole picture
 * clickable. A click on the picture opens a preview, opens the single target URL, or offers a list
 * dialog of targets, and tapping a tag opens that tag's URL. In editable mode, callers place a dot
 * with showDot and add tags at pixel positions with addTag, and tapping a draggable tag asks
 * before deleting it. Every opened URL goes through openTagUrl, which may first report a click
 * event and then jumps to a URL that buildTrackedUrl has extended with a reqID built from the
 * report fields.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.ListDialog;
import com.fenvolin.qualator.buyer.model.TagInfo;
import com.fenvolin.qualator.buyer.model.feed.FeedPicClickInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageTagView extends RelativeLayout{

    private WdImageView imageView;
    private RelativeLayout dotLayout;

    /**
     * Chooses between the two modes; each TagView gets this value when it is created, so changing
     * it later does not affect tags already shown.
     */
    private boolean editable;
    /**
     * Never null; setClickInfos clears and refills this list in place instead of replacing it.
     */
    private List<FeedPicClickInfo> clickInfos = new ArrayList<>();
    /**
     * Tag data for the markers: setTags fills it wholesale in read-only mode, while in editable
     * mode addTagView appends to it and delete confirmation removes from it; getTags hands out
     * this same list.
     */
    private List<TagInfo> tags = new ArrayList<>();
    /**
     * Side in pixels of the box used to clamp dots and tags, set in init from 30 dp converted for
     * the screen density.
     */
    private int iconSize;
    private String recommendId;
    private String reqSource;
    private String clickFrom;
    private String spoor;
    /**
     * Horizontal insets of the picture from the screen edges, read from styled attribute indices 0
     * and 1; getRect subtracts them from the screen width.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    /**
     * Corner radius in pixels from attribute index 2; it is built into the image hierarchy once in
     * init, so a later value has no effect.
     */
    private int cornerRadius = 0;
    private String tagFromWhere;
    private String imgFromWhere;
    private String shopId;
    private String feedId;
    private Handler handler = new Handler();
    private Runnable hideTagsRunnable = new Runnable() {
        @Override
        public void run() {
            hideTags();
        }
    };
    public ImageTagView(Context context) {
        super(context);
        init(context, null);
    }

    public ImageTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes are read before the Drawee hierarchy is built because the corner radius goes into
     * its RoundingParams; with the one-argument constructor attrs is null, so the insets and the
     * radius stay 0.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTagView);
            if (a != null) {
                if (a.hasValue(0)) {
                    paddingLeft = a.getDimensionPixelSize(0, 0);
                }
                if (a.hasValue(1)) {
                    paddingRight = a.getDimensionPixelSize(1, 0);
                }
                if (a.hasValue(2)) {
                    cornerRadius = a.getDimensionPixelSize(2, 0);
                }
                a.recycle();
            }
        }
        Drawable placeholder = getResources().getDrawable(R.drawable.wdb_default_place_holder);
        int borderColor = getResources().getColor(R.color.feed_img_border);
        float borderWidth = getResources().getDimension(R.dimen.feed_img_border_width);

        // Placeholder and failure images are the same default drawable stretched to fit, while the
        // loaded picture is center-cropped inside the rounded, bordered corners.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FIT_XY)
                .setFailureImage(placeholder, ScalingUtils.ScaleType.FIT_XY)
                .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius).setBorder(borderColor, borderWidth))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        imageView = new WdImageView(context);
        imageView.setHierarchy(hierarchy);
        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added first, so the image is always child 0 and tag views and the dot follow it.
        addView(imageView, params);

        iconSize = AppUtil.DensityUtil.dip2px(context, 30.0f);
    }

    /**
     * setReportInfo also sets feedId, so the value from whichever call runs last is used.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * 获取内部ImageView
     */
    public WdImageView getImageView() {
        return imageView;
    }

    /**
     * Also set by setReportInfo; a non-empty spoor is both reported and passed in a Bundle to the
     * opened page.
     */
    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    /**
     * Where the picture's tag and picture clicks are reported from: the reqID source (NORMAL when
     * empty), the feed, the page the click opens from, and the spoor.
     */
    public void setReportInfo(String reqSource, String feedId, String clickFrom, String spoor) {
        this.reqSource = reqSource;
        this.feedId = feedId;
        this.clickFrom = clickFrom;
        this.spoor = spoor;
    }

    /**
     * When non-empty, every opened tag or picture URL is reported under this event name.
     */
    public void setTagFromWhere(String tagFromWhere) {
        this.tagFromWhere = tagFromWhere;
    }

    /**
     * When non-empty, each picture click is reported under this event name before anything opens.
     */
    public void setImgFromWhere(String imgFromWhere) {
        this.imgFromWhere = imgFromWhere;
    }

    /**
     * 设置高宽比。高度宽度比例一定
     *
     * @param scale 显示的图片适应此scale，以填充组件，图片可能被裁剪。
     */
    public void setScaleByWidth(float scale) {
        // Stores the reciprocal, so a height-to-width scale of 0.5 becomes an aspect ratio of 2;
        // getScale inverts it back.
        imageView.setAspectRatio(1/scale);
    }

    public float getScale() {
        return 1/imageView.getAspectRatio();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Top stays 0, left and right are the insets, and bottom is the width times the
     * height-to-width scale, rounded by adding 0.5 before the cast; with a 1080 px screen, 30 px
     * insets and scale 0.75, the width is 1020 and bottom is 765.
     */
    public Rect getRect() {
        Rect rect = new Rect();
        rect.left = paddingLeft;
        rect.right = AppUtil.getScreenWidth(getContext()) - paddingRight;
        rect.bottom = (int) ((rect.right - rect.left) * getScale() + 0.5f);
        return rect;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 是否可添加标签
     */
    public boolean canAddTag() {
        // Counts only TagView children, so the image and the dot layout do not use up the limit;
        // with four tags this returns true and with five it returns false, and outside editable
        // mode it is always false.
        boolean canAddTag = false;
        if (editable) {
            int tagCount = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof TagView) {
                    tagCount++;
                }
            }
            if (tagCount < 5) {
                canAddTag = true;
            }
        }
        return canAddTag;
    }

    /**
     * A null or empty list clears the targets; otherwise the stored list is rebuilt only when it
     * lacks some entry of the new list, judged by the entries' equals, and is kept unchanged if it
     * already holds them all.
     */
    public void setClickInfos(List<FeedPicClickInfo> clickInfos) {
        if (clickInfos != null && clickInfos.size() > 0) {
            if (!this.clickInfos.containsAll(clickInfos)) {
                this.clickInfos.clear();
                this.clickInfos.addAll(clickInfos);
            }
        } else {
            this.clickInfos.clear();
        }
    }

    /**
     * 设置标签
     */
    public void setTags(List<TagInfo> tags) {
        // Has no effect in editable mode, where tags arrive through addTag instead.
        if (!editable) {
            if (tags != null && tags.size() > 0) {
                // When every given tag is already held, the markers are kept and only made visible
                // again, and the container listener below is not set again.
                if (this.tags.containsAll(tags)) {
                    showTags();
                    return;
                }
                this.tags.clear();
                this.tags.addAll(tags);
                // Removes every child after the image, so the markers are rebuilt from the new
                // list.
                int count = getChildCount();
                if (count > 1) {
                    removeViews(1, count - 1);
                }
                Rect rect = getRect();
                for (TagInfo info : this.tags) {
                    if (info == null) {
                        continue;
                    }
                    // locX and locY are fractions of the picture area: 0.5 and 0.25 on a 1020 by
                    // 765 area give 510 and 191 after rounding.
                    addTagView((int) (info.locX * rect.width() + 0.5f), (int) (info.locY * rect.height() + 0.5f), rect, info);
                }
            } else {
                this.tags.clear();
                int count = getChildCount();
                if (count > 1) {
                    removeViews(1, count - 1);
                }
            }

            // Set on both the filled path and the emptied path, so a picture without tags still
            // responds to clicks.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContainerClick();
                }
            });
        }
    }

    /**
     * Returns the field itself, so changes made by the caller show up in this view's list.
     */
    public List<TagInfo> getTags() {
        return tags;
    }

    public int countTagsOfType(int type) {
        int count = 0;
        for (TagInfo info : tags) {
            // Null entries are skipped rather than compared.
            count = info != null && type==info.type ? count+1 : count;
        }
        return count;
    }

    /**
     * 显示标签
     */
    public void showTags() {
        // Starts at child 1 so the image stays visible; in editable mode nothing changes.
        if (!editable) {
            int count = getChildCount();
            for (int i = 1; i < count; i++) {
                View tagView = getChildAt(i);
                tagView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏标签
     */
    public void hideTags() {
        // Covers the same children as showTags, using GONE so the hidden markers take no layout
        // space.
        if (!editable) {
            int count = getChildCount();
            for (int i = 1; i < count; i++) {
                View tagView = getChildAt(i);
                tagView.setVisibility(View.GONE);
            }
        }
    }

    public void showDot(int x, int y) {
        // The dot layout is created once and reused, and Android's addView rejects a child that
        // already has a parent, so hideDot must run before showDot is called again.
        if (editable) {
            if (dotLayout == null) {
                Context context = getContext();
                dotLayout = new RelativeLayout(context);
                ImageView dotView = new ImageView(context);
                dotView.setImageResource(R.drawable.wdb_ic_dot);
                LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT);
                dotLayout.addView(dotView, params);
            }
            Rect rect = getRect();
            LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers the box on the touch point and clamps it inside getRect: with a 60 px box on
            // a 1000 px wide picture, x = 10 gives -20 and moves to 0, while x = 995 gives 965,
            // which overflows and becomes 940.
            int left = x - iconSize / 2;
            int top =  y - iconSize / 2;
            if (left < 0) {
                left = 0;
            } else if (left + iconSize > rect.width()) {
                left = rect.width() - iconSize;
            }
            if (top < 0) {
                top = 0;
            } else if (top + iconSize > rect.height()) {
                top = rect.height() - iconSize;
            }

            params.leftMargin = left;
            params.topMargin = top;
            params.width = iconSize;
            params.height = iconSize;

            addView(dotLayout, params);
        }
    }

    public void hideDot() {
        removeView(dotLayout);
    }

    /**
     * Takes pixel coordinates inside getRect, unlike setTags, which works from fractions; the
     * limit reported by canAddTag is not checked here.
     */
    public void addTag(int x, int y, TagInfo info) {
        addTagView(x, y, getRect(), info);
    }

    /**
     * 显示Tag
     */
    private boolean addTagView(int x, int y, Rect rect, TagInfo info) {
        // The TagView receives the picture area and the current editable flag when it is created.
        TagView tagView = new TagView(getContext(), rect, info, editable);
        tagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onClick(TagView view) {
                // A tag that reports itself draggable asks for deletion on tap; any other tag
                // opens its URL and passes its tagId as the tracking id.
                if (view.isDraggable()) {
                    confirmDeleteTag(view);
                } else {
                    TagInfo tagInfo = view.getTagInfo();
                    // type 20 tags are not opened from here
                    if (!TextUtils.isEmpty(tagInfo.tagUrl) && AppUtil.getTypeFromTagUrl(tagInfo.tagUrl) != 20) {
                        openTagUrl(tagInfo.tagUrl, true, tagInfo.tagId);
                    }
                }
            }
        });
        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same centering and clamping as showDot, so a tag placed at the edge keeps its iconSize
        // box inside the picture.
        int subWidth = x - iconSize/2;
        int subHeight = y - iconSize/2;

        if (subWidth < 0) {
            subWidth = 0;
        } else if (subWidth + iconSize > rect.width()) {
            subWidth = rect.width() - iconSize;
        }
        if (subHeight < 0) {
            subHeight = 0;
        } else if (subHeight + iconSize > rect.height()) {
            subHeight = rect.height() - iconSize;
        }

        params.leftMargin = subWidth;
        params.topMargin = subHeight;
        addView(tagView, params);
        tagView.setVisibility(VISIBLE);
        // Only editable mode records the tag here; in read-only mode setTags has already stored
        // the list before it builds the views, so adding the tag again would duplicate entries.
        if (editable) {
            this.tags.add(tagView.getTagInfo());
        }
        return true;
    }

    /**
     * 确认是否要删除标签
     */
    private void confirmDeleteTag(final TagView tagView) {
        // Only the confirm button removes anything, and it removes both the data entry and the
        // marker, which keeps tags in step with the views.
        CommonDialog.newInstance()
                .setBodyText("确定要删除标签吗？")
                .setLeftButtonText("取消")
                .setCommonButtonText("确定")
                .setCommonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tags.remove(tagView.getTagInfo());
                        removeView(tagView);
                    }
                })
                .showDialog(getContext());
    }

    private void onContainerClick() {

        // The click is reported first whenever imgFromWhere is set, whichever path follows.
        if (!TextUtils.isEmpty(imgFromWhere)) {
            Map<String, String> params = new HashMap<>();
            params.put("dynamicId", feedId);
            params.put("spoor", spoor);
            params.put("shopId", shopId);
            WDUT.commitClickEvent(imgFromWhere, params);
        }

        // Without targets, the picture opens in preview only when the image view's tag holds a
        // String, which is passed as the preview URL.
        if (clickInfos== null || clickInfos.size() == 0) {
            if (getImageView().getTag() instanceof String) {
                Bundle extras = new Bundle();
                extras.putString("preview_url", (String) getImageView().getTag());
                WDBRoute.feedPicPreview(getContext(), extras);
            }
            return;
        }
        // A single target, or several that share one URL, opens directly with clickFrom as the
        // tracking id.
        if (clickInfos.size() == 1) {
            openTagUrl(clickInfos.get(0).clickUrl, false, clickFrom);
        } else {
            String firstUrl = clickInfos.get(0).clickUrl;
            int i = 1;
            // Stops at the first URL that differs from the first one; for URLs a, a, b it stops at
            // 2, so the dialog path is taken.
            while (i < clickInfos.size()) {
                if (TextUtils.equals(firstUrl, clickInfos.get(i).clickUrl)) {
                    i++;
                } else {
                    break;
                }
            }
            if (i == clickInfos.size()) {
                openTagUrl(clickInfos.get(0).clickUrl, false, clickFrom);
            } else {
                List<String> clickInfoNames = new ArrayList<>();
                final List<FeedPicClickInfo> shownInfos = new ArrayList<>();
                for (FeedPicClickInfo info : clickInfos) {
                    // Entries without a URL are left out, and shownInfos is filled in step with
                    // the names so that a dialog index maps back to the right entry; in the a, a,
                    // b case all three are listed.
                    if (!TextUtils.isEmpty(info.clickUrl)) {
                        clickInfoNames.add(info.name);
                        shownInfos.add(info);
                    }
                }

                ListDialog dialog = new ListDialog(getContext());
                dialog.setTitle(R.string.wdb_select_item_see);
                dialog.setItems(clickInfoNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        openTagUrl(shownInfos.get(index).clickUrl, false, clickFrom);
                    }
                });
                dialog.show();
            }
        }
    }
    /**
     * An empty URL does nothing; when tagFromWhere is set, a click event is reported first, with
     * itemId taken from the URL's id parameter, or left empty when no parameters parse.
     */
    private void openTagUrl(String tagUrl, boolean isClickFromTag, String id) {
        if (!TextUtils.isEmpty(tagUrl)) {

            if (!TextUtils.isEmpty(tagFromWhere)) {
                Bundle params = AppUtil.parseParamsFromUrlToBundle(tagUrl);
                String itemId = "";
                if (params != null) {
                    itemId = params.getString("id");
                }
                Map<String, String> extraParams = new HashMap<>();
                extraParams.put("tagurl", tagUrl);
                extraParams.put("dynamicId", feedId);
                extraParams.put("spoor", spoor);
                extraParams.put("shopId", shopId);
                extraParams.put("itemId", itemId);
                WDUT.commitClickEvent(tagFromWhere, extraParams);
            }

            // spoor travels to the opened page in a Bundle only when it is non-empty.
            if (TextUtils.isEmpty(spoor)) {
                AppUtil.jumpToAppPage(getContext(), buildTrackedUrl(tagUrl, isClickFromTag, id), 0);
            } else {
                Bundle params = new Bundle();
                params.putString("spoor", spoor);
                AppUtil.jumpToAppPage(getContext(), buildTrackedUrl(tagUrl, isClickFromTag, id), 0, params);
            }
        }
    }

    /**
     * The suffix is a segment picked by whether recommendId is set and whether a tag was clicked,
     * plus the id and the current time in milliseconds; for a tag click with recommendId empty, id
     * t1, empty reqSource and a URL without type=9, the suffix is _nomalFeedTag_nomal_t1_ plus the
     * time, and the reqID is FEED_TAG_NORMAL_edit_t1 followed by that suffix.
     */
    private String buildTrackedUrl(String tagUrl, boolean isClickFromTag, String id) {
        if (!TextUtils.isEmpty(tagUrl)) {
            // A null id becomes empty, so the text null never appears in the reqID.
            if (id == null) {
                id = "";
            }

            boolean isFromRecommend = !TextUtils.isEmpty(recommendId);
            String reqIdSuffix = "_" + System.currentTimeMillis();

            StringBuilder reqIdBuilder = new StringBuilder();
            if (isClickFromTag && isFromRecommend){
                reqIdBuilder.append("_recommendFeedTag_").append(recommendId)
                        .append("_").append(id);
            } else if (isFromRecommend){
                reqIdBuilder.append("_recommendFeedPic_").append(recommendId)
                        .append("_").append(id);
            } else if (isClickFromTag){
                reqIdBuilder.append("_nomalFeedTag_nomal_").append(id);
            } else {
                reqIdBuilder.append("_nomalFeedPic_nomal_").append(id);
            }
            reqIdSuffix = reqIdBuilder.toString() + reqIdSuffix;

            String reqId;
            // URLs containing type=9 get a SHOPLIST reqID whether a tag or the picture was
            // clicked; other URLs get FEED_TAG_ or FEED_PIC_ followed by the reqSource.
            if (tagUrl.contains("type=9")) {
                reqId = "reqID=SHOPLIST"+reqIdSuffix;
            }else if (isClickFromTag) {
                reqId = "reqID=FEED_TAG_"+(TextUtils.isEmpty(reqSource)?
                        "NORMAL": reqSource)+
                        "_edit_"+id+reqIdSuffix;
            } else {
                reqId = "reqID=FEED_PIC_"+(TextUtils.isEmpty(reqSource)?
                        "NORMAL": reqSource)+
                        "_edit_"+id+reqIdSuffix;
            }
            tagUrl = AppUtil.appendParamForUrl(tagUrl, reqId);
            // URLs containing type=20 also get flag=feed and the bare suffix as reqIdSuffix.
            if (tagUrl.contains("type=20")) {
                tagUrl = AppUtil.appendParamForUrl(tagUrl, "flag=feed");
                tagUrl = AppUtil.appendParamForUrl(tagUrl, "reqIdSuffix="+reqIdSuffix);
            }
        }
        return tagUrl;
    }
}
