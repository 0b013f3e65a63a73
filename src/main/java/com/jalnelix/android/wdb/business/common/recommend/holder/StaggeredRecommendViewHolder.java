/*
 * Binds a recommendation item to a staggered-grid card. The card shows a main image or a video, a
 * top tag image, a row of text or image tags, an optional action text, an optional review block,
 * price and instalment text, an ad label and optional card-style borders. Each bind first resets
 * the head container's transforms and the sections' visibility, then fills every section from the
 * model. A card click sends a tracking event, stores the clicked id and time in public fields, and
 * routes to a tips feed, a micro detail activity or goods detail. Tag trimming relies on a static
 * row width that is measured once and shared by all instances.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.microitems.MicroDetailItemActivity;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendUtil;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.util.UrlCacheUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

public class StaggeredRecommendViewHolder extends BaseRecommendViewHolder {
    public static final int TYPE_GUESS_LIKE_CONTENT = 0;
    public static final int TYPE_GUESS_LIKE_GROUP = 1;
    public static final int TYPE_GUESS_LIKE_CPM = 2;
    /**
     * Item id of the last card click and the System.currentTimeMillis() value at that click; the
     * click listener sets both after committing the event and before navigating.
     */
    public String clickItemId;
    public long clickTime;
    public RelativeLayout recommendItemView;
    /**
     * 图片
     */
    public WdImageView recommendItemImg;
    /**
     * 描述
     */
    public TextView recommendItemDes;
    /**
     * 价格
     */
    public WDPriceTextView recommendPriceFinalTxt;
    public TextView recommendPriceOriTxt;
    /**
     * 广告标签
     */
    private TextView recommendAdView;
    /**
     * Tag row width in pixels. It is static, so every instance shares it. It stays zero until the
     * first global layout of any tag row records it, and from then on every bind trims its tags
     * synchronously.
     */
    private static int tagContentWith;
    private TextView tvFenqi;

    public WdImageView recommendTagImg;

    protected LinearLayout llTags;
    protected TextView tvAction;
    private LinearLayout descSubContent;
    private LinearLayout contentKoubei;
    private WDImageView wdivKoubeiHead;
    private TextView tvKoubeiName;
    private TextView tvKoubeiDes;
    private TextView tvKoubeiRelated;
    private FrameLayout contentHeadImg;
    private FrameLayout tagContent;
    private View contentDesc;
    private WDImageView bottomBg;
    private WDImageView leftBg;
    private WDImageView rightBg;

    public CommonVideoView videoView;

    private boolean showCardStyle;
    private String itemId;

    public StaggeredRecommendViewHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        super(layoutInflater.inflate(R.layout.wdb_common_item_recommend, parent, false));
        recommendItemView = itemView.findViewById(R.id.recommend_item);
        recommendItemImg = itemView.findViewById(R.id.item_img);
        recommendItemDes = itemView.findViewById(R.id.item_des_txt);
        recommendPriceFinalTxt = itemView.findViewById(R.id.price_final);
        recommendPriceOriTxt = itemView.findViewById(R.id.original_prize);
        recommendAdView = itemView.findViewById(R.id.transaction_ad_tag);
        tvFenqi = itemView.findViewById(R.id.tv_fenqi);
        recommendTagImg = itemView.findViewById(R.id.cpm_tag);
        videoView = itemView.findViewById(R.id.video_player_view);
        // Outline clipping needs the Lollipop outline API, so on older devices the card keeps
        // square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radius = AppUtil.DensityUtil.dip2px(parent.getContext(), 9.0F);
            recommendItemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1.0F));
            recommendItemView.setClipToOutline(true);
            // This provider replaces the one set just above. The outline is therefore a rounded
            // rect built from the view's current width and height, with the 9 dp radius and a 0.3
            // alpha.
            recommendItemView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    outline.setAlpha(0.3f);
                }
            });
        }

        llTags = itemView.findViewById(R.id.ll_tags);
        tvAction = itemView.findViewById(R.id.tv_action);
        descSubContent = itemView.findViewById(R.id.desc_sub_content);
        contentKoubei = itemView.findViewById(R.id.content_koubei);
        wdivKoubeiHead = itemView.findViewById(R.id.wdiv_koubei_head);
        tvKoubeiName = itemView.findViewById(R.id.tv_koubei_name);
        tvKoubeiDes = itemView.findViewById(R.id.tv_koubei_des);
        tvKoubeiRelated = itemView.findViewById(R.id.tv_koubei_related);
        contentHeadImg = itemView.findViewById(R.id.content_head_img);
        tagContent = itemView.findViewById(R.id.tag_content);
        contentDesc = itemView.findViewById(R.id.content_desc);
        bottomBg = itemView.findViewById(R.id.bottom_bg);
        leftBg = itemView.findViewById(R.id.left_bg);
        rightBg = itemView.findViewById(R.id.right_bg);
        initVideo();
    }

    @Override
    public void setData(final RecommendItemModel model) {
        itemId = model.itemId;
        setRecommendItem(model);
    }


    /**
     * Holders are recycled, so any translation, scale or hiding left on these views by an earlier
     * item is undone before the new item is filled in.
     */
    private void setRecommendItem(final RecommendItemModel model) {
        contentHeadImg.setVisibility(View.VISIBLE);
        contentHeadImg.setTranslationX(0);
        contentHeadImg.setTranslationY(0);
        contentHeadImg.setScaleX(1.0f);
        contentHeadImg.setScaleY(1.0f);
        tagContent.setVisibility(View.VISIBLE);
        contentDesc.setVisibility(View.VISIBLE);

        // Order matters: setKoubei sets the description's colour and size before the text and line
        // limit are applied below.
        setupImgOrVideoContent(model);
        setTags(model);
        setKoubei(model.experience);
        // Each line break becomes a space so the name fits the single line set next. \r\n is tried
        // first, so "A\r\nB" becomes "A B" with one space. itemName must not be null.
        recommendItemDes.setText(model.itemName.replaceAll("(\r\n|\r|\n|\n\r)", " "));
        recommendItemDes.setMaxLines(1);
        recommendItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String itemId = model.itemId;
                HashMap<String, String> property = new HashMap<>(2);
                property.put("itemId", itemId);
                property.put("spoor", model.spoor);
                property.put("adsk", model.adsk);
                property.put("shopId", model.sellerId);
                //卡片样式，固定传guesslike
                property.put("cardType", "guesslike");
                //固定传0
                property.put("type", "0");
                // experienceTag is "1" exactly when jumpUrlType is 2, which is the tips-feed
                // branch of jumpRecommendItem.
                property.put("experienceTag", model.jumpUrlType == 2 ? "1" : "0");
                property.put("cardStyle", model.cardStyle != null ? "1" : "0");
                // picId and url are sent together, and only when a picId exists.
                if (!TextUtils.isEmpty(model.picId)) {
                    property.put("picId", model.picId);
                    property.put("url", model.itemMainPic);
                }
                // The size check guarantees at least one tag, so the builder ends in a slash that
                // substring can always cut off. For example, text tags A with data x and B with
                // data y give "A:x/B:y". Image tags (showType 1) put a fixed label in place of
                // their data.
                if (model.tagList != null && model.tagList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (RecommendItemModel.TopTag tag : model.tagList) {
                        if (tag.showType == 1) {
                            builder.append(tag.name + ":" + "图片");
                        } else
                            builder.append(tag.name + ":" + tag.data);
                        builder.append("/");
                    }
                    property.put("labelInfo", builder.substring(0, builder.length() - 1));
                }

                WDUT.commitClickEvent("recitem_item", property);
                StaggeredRecommendViewHolder.this.clickItemId = itemId;
                StaggeredRecommendViewHolder.this.clickTime = System.currentTimeMillis();
                jumpRecommendItem(model);
            }
        });

        // Instalment text shows only when both the count and the monthly pay are non-zero. monPay
        // is in hundredths, so monPay 12345 with 3 instalments shows ￥, PriceUtil's string for
        // 123.45, then x3 and the unit.
        if (model.numOfInstalments == 0 || model.monPay == 0) {
            tvFenqi.setVisibility(View.GONE);
        } else {
            tvFenqi.setVisibility(View.VISIBLE);
            tvFenqi.setText("￥" + PriceUtil.getPriceString(model.monPay / 100.0) + "x" + model.numOfInstalments + "期");
        }

        // Any non-zero adIcon shows the ad label.
        if (model.adIcon == 0) {
            recommendAdView.setVisibility(View.GONE);
        } else {
            recommendAdView.setVisibility(View.VISIBLE);
        }

        // Prices are stored in hundredths: 1999 becomes 19.99, is concatenated to the string
        // "19.99", and that string is what doublePrecision receives.
        recommendPriceFinalTxt.showPriceText(RecommendUtil.doublePrecision(model.itemPrice / 100.0 + ""));

        // The struck-through original price is hidden when it is 0, equal to the current price, or
        // when the instalment line is showing, so the two never appear together. This reads
        // tvFenqi's visibility, so it must stay after the instalment block above.
        if (model.itemOriginalPrice == 0 || model.itemPrice == model.itemOriginalPrice || tvFenqi.getVisibility() != View.GONE) {
            recommendPriceOriTxt.setVisibility(View.GONE);
        } else {
            recommendPriceOriTxt.setText("￥" + RecommendUtil.doublePrecision(model.itemOriginalPrice / 100.0 + ""));
            // ORs the strike flag in and leaves other paint flags as they are; on a recycled view
            // the flag may already be set.
            recommendPriceOriTxt.setPaintFlags(recommendPriceOriTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            recommendPriceOriTxt.setVisibility(View.VISIBLE);
        }
        // Card-style backgrounds need both a cardStyle on the model and the showCardStyle flag.
        // Bottom padding is 19 dp with them and 13 dp without, and the bottom image's 5.41 ratio
        // is applied before it loads.
        if (model.cardStyle != null && showCardStyle) {
            bottomBg.setVisibility(View.VISIBLE);
            leftBg.setVisibility(View.VISIBLE);
            rightBg.setVisibility(View.VISIBLE);
            bottomBg.enableAutoRatio(5.41F);
            bottomBg.load(WdFetcherBuilder.newBuilderWithString(model.cardStyle.bottomImgUrl).setIsFormat(false));
            leftBg.load(model.cardStyle.borderImgUrl);
            rightBg.load(model.cardStyle.borderImgUrl);
            descSubContent.setPadding(descSubContent.getPaddingLeft(), descSubContent.getPaddingTop(), descSubContent.getPaddingRight(), DensityUtils.dip2px(itemView.getContext(), 19.0F));

        } else {
            bottomBg.setVisibility(View.GONE);
            leftBg.setVisibility(View.GONE);
            rightBg.setVisibility(View.GONE);
            descSubContent.setPadding(descSubContent.getPaddingLeft(), descSubContent.getPaddingTop(), descSubContent.getPaddingRight(), DensityUtils.dip2px(itemView.getContext(), 13.0F));
        }


    }

    /**
     * Picks one destination. jumpUrlType 2 opens the tips feed, where the experience type and id
     * are appended only when an experience exists, and the Uri-encoded main picture is appended
     * unless notReplacePicture is set. Otherwise the bucket flag itemDetailListFlood opens
     * MicroDetailItemActivity, and failing that the item opens in goods detail.
     */
    private void jumpRecommendItem(RecommendItemModel model) {
        if (model.jumpUrlType == 2) {
            if (model.experience == null) {
                String url = "weidianbuyer://wdb/buyer_tips_feed?itemId=" + model.itemId + "&adsk=" + model.adsk;
                if (!model.notReplacePicture) {
                    url = url + "&top_pic_url=" + Uri.encode(model.itemMainPic);
                }
                Nav.from(itemView.getContext()).toUri(url);
            } else {
                String url = "weidianbuyer://wdb/buyer_tips_feed?itemId=" + model.itemId + "&adsk=" + model.adsk + "&type="
                        + model.experience.type + "&id=" + model.experience.id;
                if (!model.notReplacePicture) {
                    url = url + "&top_pic_url=" + Uri.encode(model.itemMainPic);
                }
                Nav.from(itemView.getContext()).toUri(url);
            }
        } else if (model.bucketInfo != null && model.bucketInfo.itemDetailListFlood) {
            Intent intent = new Intent(itemView.getContext(), MicroDetailItemActivity.class);
            intent.putExtra("itemId", model.itemId);
            intent.putExtra("adsk", model.adsk);
            intent.putExtra("spoor", model.spoor);
            itemView.getContext().startActivity(intent);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            // 页面跳转
            param.put("product_id", model.itemId);
            param.put("adsk", model.adsk);
            param.put("spoor", model.spoor);
            // Only the path of the main picture URL is used here, so its scheme, host and query
            // are dropped before UrlCacheUtils builds the skeleton URL. itemMainPic must parse as
            // a URI.
            param.put("skeleton_url", UrlCacheUtils.getFinalUrl(Uri.parse(model.itemMainPic).getPath()));
            if (!model.notReplacePicture) {
                // Unlike the tips-feed URL, the picture URL goes in unencoded as a plain map
                // value.
                param.put("top_pic_url", model.itemMainPic);
            }
            WDBRoute.goodsDetail(recommendItemView.getContext(), param);
        }
    }

    /**
     * 设置数据
     *
     * @param data
     * @param needPadding
     */
    @Override
    public void setData(RecommendItemModel data, boolean needPadding) {
        // Uses 4.5 dp left and right margins when needPadding is true and zero otherwise. Existing
        // layout params are edited in place and must be MarginLayoutParams for the cast to
        // succeed. When none are attached, wrap-content params are created and set. Binding then
        // proceeds as in the one-argument setData.
        int padding = needPadding ? DensityUtils.dip2px(itemView.getContext(), 4.5f) : 0;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (marginLayoutParams != null) {
            marginLayoutParams.leftMargin = padding;
            marginLayoutParams.rightMargin = padding;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParams.leftMargin = padding;
            marginLayoutParams.rightMargin = padding;
            itemView.setLayoutParams(marginLayoutParams);
        }
        setData(data);
    }

    /**
     * With no experience the review block is hidden and the description uses the darker 13 sp
     * style. With one, the description uses lighter 12 sp text, and the creator's head image, name
     * and reason are shown. When there is no creator those fields are hidden or cleared, so a
     * recycled holder shows no stale creator.
     */
    private void setKoubei(final RecommendItemModel.Experience experience) {
        if (experience == null) {
            contentKoubei.setVisibility(View.GONE);
            recommendItemDes.setTextColor(0xFF373C43);
            recommendItemDes.setTextSize(13);
            recommendItemDes.setMaxLines(1);
        } else {
            recommendItemDes.setTextColor(0xFF646A7D);
            recommendItemDes.setMaxLines(1);
            recommendItemDes.setTextSize(12);
            contentKoubei.setVisibility(View.VISIBLE);
            if (experience.creator != null) {
                wdivKoubeiHead.setVisibility(View.VISIBLE);
                wdivKoubeiHead.load(experience.creator.userHeadUrl);
                tvKoubeiName.setText(experience.creator.userNickName);
                if (!TextUtils.isEmpty(experience.recommendReason)) {
                    tvKoubeiRelated.setText(experience.recommendReason);
                    tvKoubeiRelated.setVisibility(View.VISIBLE);
                } else {
                    tvKoubeiRelated.setVisibility(View.GONE);
                }
            } else {
                wdivKoubeiHead.setVisibility(View.GONE);
                tvKoubeiName.setText("");
                tvKoubeiRelated.setVisibility(View.GONE);
            }
            // These drawables have no size until setBounds is called below; ImageSpan uses those
            // bounds both to measure the span's width and to draw it.
            final Drawable left = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_common_left_quotatio);
            Drawable right = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_common_right_quotatio);

            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            QuoteSpan leftSpan = new QuoteSpan(left);
            final QuoteSpan rightSpan = new QuoteSpan(right);
            // The leading placeholder character is covered by the left quote span, so the first
            // text shows only an opening quote before the content.
            StringBuilder builder = new StringBuilder("图").append(experience.content);
            SpannableString spannable = new SpannableString(builder);
            spannable.setSpan(leftSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Posted so it runs after tvKoubeiDes has laid out the text set at the end of this
            // method. If the last line has no ellipsis, the content fits, and the text is rebuilt
            // with spaces and quotes at both ends. If the text is cut off, or the layout is null
            // (giving -1), only the opening quote remains.
            tvKoubeiDes.post(new Runnable() {
                @Override
                public void run() {
                    int ellipsisCount = tvKoubeiDes.getLayout() != null ? tvKoubeiDes.getLayout().getEllipsisCount(tvKoubeiDes.getLineCount() - 1) : -1;
                    if (ellipsisCount == 0) {
                        // 没有折叠，加个标识
                        StringBuilder spannableStringBuilder = new StringBuilder("图 ").append(experience.content).append(" 图");
                        SpannableString result = new SpannableString(spannableStringBuilder);
                        result.setSpan(new QuoteSpan(left), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        result.setSpan(rightSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvKoubeiDes.setText(result);
                    }
                }
            });
            tvKoubeiDes.setText(spannable);
        }
    }

    /**
     * Draws its drawable with the top on the text's ascent line, not with ImageSpan's default
     * bottom alignment. For example, with baseline y 40 and ascent -30, the canvas moves to 10, so
     * the quote mark sits at the top of the text.
     */
    public static class QuoteSpan extends ImageSpan {
        public QuoteSpan(Drawable b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            int transY = y + paint.getFontMetricsInt().ascent;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A top tag's aspect ratio comes from the width and height encoded in its URL path: 120 by 40
     * gives 3.0, and a missing or zero size falls back to 2.
     */
    private void setTags(RecommendItemModel model) {
        if (model.topTag != null) {
            WdImageUrl wdImageUrl = WdImageUrl.from(model.topTag.data);
            int width = wdImageUrl.getWidthInPath();
            int height = wdImageUrl.getHeightInPath();
            if (width > 0 && height > 0) {
                recommendTagImg.setAspectRatio(width * 1.0f / height);
            } else {
                recommendTagImg.setAspectRatio(2);
            }
            recommendTagImg.load(model.topTag.data);
            recommendTagImg.setVisibility(View.VISIBLE);
        } else {
            recommendTagImg.setVisibility(View.GONE);
        }

        // The row is cleared and rebuilt on every bind because the holder is recycled. The current
        // child count is passed so that only the first tag view gets no left margin.
        if (!CollectionUtil.isEmpty(model.tagList)) {
            llTags.setVisibility(View.VISIBLE);
            llTags.removeAllViews();
            RecommendItemModel.TopTag tvTag = null;
            for (int i = 0; i < model.tagList.size(); i++) {
                // A tag of type 130 is not added to the row; the last one in the list supplies
                // tvAction's text.
                if (model.tagList.get(i).type == 130) {
                    tvTag = model.tagList.get(i);
                } else {
                    View tagView = getTagView(model.tagList.get(i), llTags.getChildCount());
                    llTags.addView(tagView);
                }
            }
            // Runs after every tag view is added, so trimming sees the full row.
            judgeTooLong();
            if (tvTag != null) {
                tvAction.setVisibility(View.VISIBLE);
                tvAction.setText(tvTag.data);
            } else {
                tvAction.setVisibility(View.GONE);
            }
        } else {
            llTags.setVisibility(View.GONE);
            tvAction.setVisibility(View.GONE);
        }

    }

    // view 过长 removeView
    private void judgeTooLong() {
        // While the shared width is unknown, trimming waits for a global layout; that listener
        // removes itself, records llTags' width into the static field and trims. Once the width is
        // known, measure(0, 0) measures with UNSPECIFIED specs so each child's measured width is
        // its natural width, and trimming happens at once.
        if (tagContentWith == 0) {
            llTags.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llTags.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    tagContentWith = llTags.getWidth();
                    removeTooLongView();
                }
            });
        } else {
            llTags.measure(0, 0);
            removeTooLongView();
        }
    }

    /**
     * Adds up each child's measured width plus its left margin. The first child at which the total
     * reaches or passes the row width is removed, along with every child after it. For example,
     * with a 200 px row and tags of 80, 5+70 and 5+60, the totals are 80, 155 and 220, so the
     * third tag is dropped. A tag that ends exactly at the edge is removed too. The cast relies on
     * the MarginLayoutParams that getTagView sets.
     */
    private void removeTooLongView() {
        int tagIndex = -1;
        int sumLength = 0;
        for (int i = 0; i < llTags.getChildCount(); i++) {
            sumLength += (llTags.getChildAt(i).getMeasuredWidth() + ((ViewGroup.MarginLayoutParams) llTags.getChildAt(i).getLayoutParams()).leftMargin);
            if (tagContentWith <= sumLength) {
                tagIndex = i;
                break;
            }
        }
        if (tagIndex != -1) {
            llTags.removeViews(tagIndex, llTags.getChildCount() - tagIndex);
        }
    }

    /**
     * Wraps a plain string as a text tag (showType 0) with no left margin, built as if it were the
     * first tag in a row.
     */
    View getTagView(String data) {
        RecommendItemModel.TopTag topTag = new RecommendItemModel.TopTag();
        topTag.showType = 0;
        topTag.data = data;
        return getTagView(topTag, 0);
    }

    /**
     * showType 2 goes to createSuperTextTag, showType 0 becomes a red text chip, and any other
     * value becomes a centre-cropped image sized by its URL path ratio, falling back to 2. Every
     * tag is 15 dp tall, and all but the first get a 5 dp left margin, which removeTooLongView
     * counts.
     */
    private View getTagView(RecommendItemModel.TopTag topTag, int childCount) {
        LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(itemView.getContext(), 15.0F));
        if (childCount != 0) {
            marginLayoutParams.setMargins(DensityUtils.dip2px(itemView.getContext(), 5.0F), 0, 0, 0);
        }
        if (topTag.showType == 2) {
            return createSuperTextTag(itemView.getContext(), topTag, marginLayoutParams);
        } else {
            if (topTag.showType == 0) {
                TextView view = new TextView(itemView.getContext());
                view.setTextSize(10);
                view.setText(topTag.data);
                view.setTextColor(0xFFFF1F50);
                view.setGravity(Gravity.CENTER);
                view.setIncludeFontPadding(false);
                view.setBackgroundResource(R.drawable.wdb_common_bg_recommend_item_tag);
                // Horizontal padding is 3 dp on each side, with none vertically, so the 15 dp
                // height set in the layout params controls the chip's height.
                int dip2px5 = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3.0F);
                view.setPadding(dip2px5, 0, dip2px5, 0);
                view.setLayoutParams(marginLayoutParams);
                return view;
            } else {
                WdImageView view = new WDImageView(itemView.getContext());
                WdImageUrl url = WdImageUrl.from(topTag.data);
                int width = url.getWidthInPath();
                int height = url.getHeightInPath();
                if (width > 0 && height > 0) {
                    view.setAspectRatio(width * 1.0f / height);
                } else {
                    view.setAspectRatio(2);
                }
                view.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                view.load(topTag.data);
                view.setLayoutParams(marginLayoutParams);
                return view;
            }
        }
    }


    /**
     * Runs once per holder, so looping, non-unique playback and speed mode 5 carry over to every
     * video this card shows.
     */
    private void initVideo() {
        videoView.setLooping(true);
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoView.setSpeedMod(5);
    }

    /**
     * viewType 0 shows the image. viewType 2 shows the video when a videoId exists and the image
     * otherwise. Any other viewType changes neither view, so both keep the visibility from the
     * previous bind.
     */
    private void setupImgOrVideoContent(RecommendItemModel model) {
        if (model.viewType == 0) {
            showImg(model);
        } else if (model.viewType == 2) {
            if (TextUtils.isEmpty(model.videoId)) {
                showImg(model);
            } else {
                showVideo(model);
            }
        }
    }


    /**
     * Hides the video view so that only one of the two media views is visible.
     */
    protected void showImg(RecommendItemModel model) {
        recommendItemImg.setVisibility(View.VISIBLE);
        recommendItemImg.load(model.itemMainPic);
        videoView.setVisibility(View.GONE);
    }

    /**
     * The video's cover comes from coverUrl, not from itemMainPic.
     */
    private void showVideo(RecommendItemModel model) {
        videoView.setVisibility(View.VISIBLE);
        recommendItemImg.setVisibility(View.GONE);
        videoView.setVideoId(model.videoId, model.coverUrl);
    }

}
