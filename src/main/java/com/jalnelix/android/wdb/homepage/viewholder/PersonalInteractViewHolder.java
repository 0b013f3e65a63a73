/*
 * Binds one personal-interaction card in a feed: the first comment on a feed item (author, text
 * with emoticons, a sized picture) sits above a quoted block that holds the feed's own text and
 * first image. bind fills every view from PersonalInteractModel and wires the click handlers. The
 * more button appears only for the host and leads through showMoreDialog to deleteComment, which
 * calls the remote service and, on success, hands the model to the FeedEventListener.
 * setFeedContent assembles the quoted text in a fixed order: lottery entries, then tags, then the
 * content with link spans, each helper advancing its own span offsets inside one shared builder.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.homepage.model.LotteryInfoBean;
import com.jalnelix.android.wdb.homepage.model.PersonalInteractModel;
import com.jalnelix.android.wdb.homepage.model.TagBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.jalnelix.android.wdb.homepage.util.LinkSpanUtil;
import com.jalnelix.android.wdb.homepage.view.BottomDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.FeedEventListener;
import melrelor.links.AuthorLinkSpan;
import melrelor.links.ColorUrlSpan;
import melrelor.links.TagLinkSpan;

public class PersonalInteractViewHolder extends CardViewHolder<PersonalInteractModel> {
    /**
     * Side limit for the comment picture in dp; bind converts it to pixels with dip2px before
     * sizing, so neither side of the picture exceeds it.
     */
    private static final int MAX_IMAGE_SIZE = 128;
    private WdImageView avatarView;
    private TextView titleView;
    private TextView timeView;
    private ImageView moreButton;
    private MoreTextView contentView;
    private WdImageView commentImageView;


    private View praiseView;
    private TextView praiseContentView;
    private WdImageView praiseImageView;

    /**
     * Receives removed items: the removal action starts deleteComment only when this is non-null,
     * and a successful delete passes the model to onFeedItem.
     */
    FeedEventListener callback;

    private PersonalInteractModel model;

    public PersonalInteractViewHolder(View itemView, FeedEventListener callback) {
        super(itemView);
        this.callback = callback;
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        avatarView = itemView.findViewById(R.id.iv_user_icon);
        titleView = itemView.findViewById(R.id.tv_user_title);
        timeView = itemView.findViewById(R.id.tv_time);
        moreButton = itemView.findViewById(R.id.iv_more);

        contentView = itemView.findViewById(R.id.tv_content);
        contentView.getShowTextView().setOpenRegionUrl(false);
        commentImageView = itemView.findViewById(R.id.iv_comment);


        praiseView = itemView.findViewById(R.id.praise_view);
        praiseContentView = itemView.findViewById(R.id.praise_content);
        praiseImageView = itemView.findViewById(R.id.praise_image);
    }

    @Override
    public void bind(int i, View view, ViewGroup viewGroup, PersonalInteractModel model) {
        // A null model or feed returns before any view is touched, so the views keep whatever an
        // earlier bind set.
        if (model == null || model.feed == null) return;
        this.model = model;
        setIndexes(model.frontType, model.cardId);

        // Holders are rebound to other items, so the button is shown or hidden on every bind
        // rather than set once.
        if (model.isHost) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(model);
                }
            });
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }

        // A showTime of 0 means there is no time to show, and the time text is cleared.
        if (model.feed.feed.showTime != 0) {
            long showTime = model.feed.feed.showTime;
            long currentTime = System.currentTimeMillis();
            timeView.setText(HomeUiUtil.getRelativeTime(currentTime, showTime));
        } else {
            timeView.setText("");
        }

        if (model.feed.feed.comments != null && model.feed.feed.comments.size() > 0) {

            // Only the first comment is shown, even when the list holds more.
            final PersonalInteractModel.CommentsBean bean = model.feed.feed.comments.get(0);

            avatarView.load(bean.authorInfo.authorLogo);
            avatarView.setVisibility(View.VISIBLE);
            titleView.setText(bean.authorInfo.authorName);

            if (!TextUtils.isEmpty(bean.content)) {
                SpannableString spannableString;
                // When the text holds emoticon content it is converted through
                // EmoticonDisplayUtil, passing the inner text view's text size as the size
                // argument; otherwise the raw text is wrapped unchanged.
                if (EmoticonDisplayUtil.Companion.hasEmojiContent(AppUtil.getAppContext(), bean.content)) {
                    spannableString = EmoticonDisplayUtil.Companion.getEmoticonContent(AppUtil.getAppContext(), bean.content, 0, (int) contentView.getShowTextView().getTextSize());
                } else {
                    spannableString = new SpannableString(bean.content);
                }
                contentView.setText(spannableString);

                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.picUrl)) {

                WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithString(bean.picUrl);

                // ratio is used as width over height: the wider side takes the full limit and the
                // other side is scaled. With a 256px limit, ratio 2 gives 256 by 128, ratio 0.5
                // gives 128 by 256, and ratio 1 falls to the else branch and gives 256 by 256.
                float ratio = getImageRatio(bean.picUrl);
                int maxImageSizePx = AppUtil.DensityUtil.dip2px(commentImageView.getContext(), MAX_IMAGE_SIZE);
                int width;
                int height;

                ViewGroup.LayoutParams layoutParams = commentImageView.getLayoutParams();
                if (ratio > 1) {
                    width = maxImageSizePx;
                    height = Math.min(maxImageSizePx, (int) (maxImageSizePx / ratio));//保证高<=最大值
                } else {
                    width = Math.min(maxImageSizePx, (int) (maxImageSizePx * ratio));
                    height = maxImageSizePx;
                }

                // The fetch request and the layout params get the same numbers, so the image is
                // requested at the size the view is laid out.
                fetcherBuilder.setHeight(height);
                fetcherBuilder.setWidth(width);

                layoutParams.height = height;
                layoutParams.width = width;
                LogUtil.getLogger().d("PersonalInteractVH----" + ratio + "--w:" + width + "--h:" + height);
                commentImageView.setLayoutParams(layoutParams);
                commentImageView.load(fetcherBuilder);

                commentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives a one-item list under the key listUrl, holding only
                        // this comment's picture.
                        List<String> stringList = new ArrayList<>();
                        stringList.add(bean.picUrl);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listUrl", (ArrayList<String>) stringList);
                        WDBRoute.commentImage(commentImageView.getContext(), bundle);
                    }
                });

                commentImageView.setVisibility(View.VISIBLE);
            } else {
                commentImageView.setVisibility(View.GONE);
            }

        } else {
            // Without comments, the avatar is hidden and the title is cleared.
            avatarView.setVisibility(View.INVISIBLE);
            titleView.setText("");
            // Content and picture leave the layout entirely with GONE, while the avatar stays
            // INVISIBLE and keeps its space.
            contentView.setVisibility(View.GONE);
            commentImageView.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(model.feed.feed.feedContent)) {
            // This plain text is replaced straight away by setFeedContent, which sets the spanned
            // version on the same view.
            praiseContentView.setText(model.feed.feed.feedContent);
            setFeedContent(model.feed.feed.feedContent, model.feed.feed.tagInfoList, model.feed.feed.lotteryList, model.feed.authorInfo.authorId);
            praiseContentView.setVisibility(View.VISIBLE);
        } else {
            praiseContentView.setVisibility(View.GONE);
        }

        // Only the first feed image is used, and only when its url is non-empty.
        if (model.feed.feed.feedImg != null && model.feed.feed.feedImg.size() > 0 && !TextUtils.isEmpty(model.feed.feed.feedImg.get(0).url)) {
            praiseImageView.load(model.feed.feed.feedImg.get(0).url);
            praiseImageView.setVisibility(View.VISIBLE);
        } else {
            praiseImageView.setVisibility(View.GONE);
        }

        // The quoted block depends on feedContent alone, so a feed with an image but no text hides
        // the whole block, praiseImageView included.
        if (TextUtils.isEmpty(model.feed.feed.feedContent)) {
            praiseView.setVisibility(View.GONE);
        } else {
            praiseView.setVisibility(View.VISIBLE);

            praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking data holds feedId, card type, author id and, when a comment exists,
                    // the first comment's id. A JSONException is only printed, so the event is
                    // still sent with the fields put before it.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("feedId", model.feed.feed.feedId);
                        object.put("cardType", model.frontType);
                        if (model.feed.feed.comments != null && model.feed.feed.comments.size() > 0){
                            object.put("commentId", model.feed.feed.comments.get(0).id);
                        }
                        object.put("authorId", model.feed.authorInfo.authorId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("interact_card", object);

                    // Navigation runs after tracking and opens the feed's videoFeedUrl through
                    // Nav.
                    Nav.from(praiseView.getContext()).toUri(model.feed.feed.videoFeedUrl);
                }
            });
        }

    }


    /**
     * Shows a bottom sheet with two actions: type 1, labelled as removal from the personal
     * homepage, and type 2 with an empty label. The cast requires the item view's context to be a
     * FragmentActivity; any other context throws ClassCastException.
     */
    private void showMoreDialog(final PersonalInteractModel model) {
        List<BottomAction> actions = new ArrayList<>();
        actions.add(new BottomAction("从个人主页移除", 1));
        actions.add(new BottomAction("", 2));
        final BottomDialog dialog = new BottomDialog();
        dialog.setActions(actions);
        dialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "bottomDialog");
        // The callback is attached after show; every action click dismisses the dialog, and only
        // the removal branch can start deleteComment.
        dialog.setCallback(new BottomDialog.ActionListener() {
            @Override
            public void onActionClick(BottomAction action, int actionType) {
                if (action.action == "从个人主页移除") {
                    if (callback != null){
                       deleteComment(model);
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onDismissed() {

            }
        });
    }


    /**
     * Asks the server to cancel the first comment's interaction, keyed by its id. A true result
     * hands the model to callback.onFeedItem and shows a success toast, false shows a failure
     * toast, and a request failure passes the exception to the toast helper. With no comments no
     * request is made and a service-error toast appears instead.
     */
    private void deleteComment(final PersonalInteractModel model) {
        if (model.feed.feed.comments != null && model.feed.feed.comments.size()>0) {
            String commentId = model.feed.feed.comments.get(0).id;
            Map<String, String> params = new HashMap<>(1);
            params.put("commentId", commentId);
            ThorManager.getInstance()
                    .getService(HomeThorApi.class)
                    .cancelCommentInteraction(params, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object object) {
                            // The result object is cast to Boolean, so this call's service
                            // response must be a Boolean.
                            handleDeleteResult(thorStatus, (Boolean) object);
                        }

                        public void handleDeleteResult(ThorStatus status, Boolean data) {
                            if (data) {
                                callback.onFeedItem(model);
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除成功");
                            } else {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "删除失败");
                            }
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), e);
                        }
                    });
        }else {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "服务异常");
        }
    }




    private void setFeedContent(String content, List<TagBean> tags, List<LotteryInfoBean> lotterys, final String authorId) {

        // One builder collects every part; the order of the two append calls below fixes the
        // visible order, lotteries first.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendLotteries(builder, lotterys, authorId);
        appendTags(builder, tags, authorId);
        LinkSpanUtil.SpanProvider provider = new LinkSpanUtil.SpanProvider() {
            @Override
            public ClickableSpan createUrlSpan(String url) {
                // URL spans get a fixed color and carry the author id.
                return new ColorUrlSpan(url, Color.parseColor("#4A90E2"), authorId, false);
            }

            @Override
            public ClickableSpan createPlainSpan() {

                // Plain spans only restyle the text with a fixed color, and their onClick is
                // empty, so taps on them do nothing.
                return new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#333333"));
                        // 去除下划线
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                };
            }
        };
        if (!TextUtils.isEmpty(content)) {
            // The content goes after the lottery and tag entries; LinkSpanUtil gets the provider
            // above to create its spans, plus a fixed label string.
            builder.append(LinkSpanUtil.buildLinkSpans(content, "网页链接", provider));
        }
        praiseContentView.setText(builder);
    }


    /**
     * Each tag becomes #name with all whitespace removed, then one space, and the span covers only
     * the #name part; a leading space separates tags from any text already present. Example on an
     * empty builder with tags "a b" and "c": "#ab" spans 0 to 3, the space sits at 3 and start
     * moves to 4; "#c" spans 4 to 6 and start ends at 7.
     */
    private void appendTags(SpannableStringBuilder builder, List<TagBean> tags, String authorId) {
        if (tags == null || tags.size() == 0) {
            return;
        }

        if (builder.length() > 0) {
            builder.append(" ");
        }
        int start = builder.length();
        for (TagBean bean : tags) {
            String tagName = bean.tagName;
            String tagString = String.format("#%s", tagName);
            tagString = tagString.replaceAll("\\s*", "");
            builder.append(tagString);
            // 每个话题后接 1 个 space
            builder.append(" ");
            // The span receives the original tagName, whitespace included, while the visible text
            // has none.
            ClickableSpan tagSpan = new TagLinkSpan(bean.redirectUrl, authorId, tagName, false);
            //noinspection PointlessArithmeticExpression
            builder.setSpan(tagSpan, start, start + 1 * tagString.length(), Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            // Adding the tag length plus the trailing space keeps start equal to builder.length()
            // for the next tag.
            start += tagString.length() + 1;
        }
    }

    /**
     * Each lottery with both a title and a url adds three spaces, the title and one space; an
     * entry missing either is skipped without moving start. Example from start 0 with title "abc":
     * the text "   abc " is 7 chars, the icon covers 0 to 2, the link covers 3 to 6, and start
     * becomes 7.
     */
    private void appendLotteries(SpannableStringBuilder builder, List<LotteryInfoBean> lotteries, String authorId) {
        if (lotteries == null || lotteries.size() == 0) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(" ");
        }
        int start = builder.length();
        for (LotteryInfoBean lottery : lotteries) {
            String tag = lottery.title;
            String lotteryUrl = lottery.url;
            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(lotteryUrl)) {
                continue;
            }
            // 前两个 space 显示抽奖图标，第三个 space 为间隔
            builder.append("   ").append(tag).append(" ");

            // A fresh drawable is loaded for each lottery, with bounds set to its intrinsic size;
            // the draw override below reads those bounds.
            Drawable d = itemView.getContext().getResources().getDrawable(R.drawable.wdb_homepage_icon_lottery);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            ImageSpan lotterySpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
                    // Any alignment other than baseline falls back to ImageSpan's own drawing.
                    if (mVerticalAlignment != ALIGN_BASELINE) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                        return;
                    }
                    // 底部与文字基线对齐
                    Drawable b = getDrawable();
                    canvas.save();
                    // Shifting by y minus the bounds bottom lands the drawable's bottom on
                    // baseline y: with bottom 40 and baseline 100 it draws from 60 to 100.
                    int transY = y - b.getBounds().bottom;
                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }
            };
            //noinspection PointlessArithmeticExpression
            builder.setSpan(lotterySpan, start, start + 1 * 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // span start: (start + 3-1)+1
            ClickableSpan lotterySpanTag = new AuthorLinkSpan(lotteryUrl, authorId, false);
            // The link starts after the two icon spaces and the gap space and covers exactly the
            // title.
            builder.setSpan(lotterySpanTag, start + 2 + 1, start + 2 + 1 + tag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // start advances by the three spaces, the title and the trailing space, matching
            // exactly what was appended.
            start += 2 + 1 + tag.length() + 1;
        }
    }


    /**
     * Aspect ratio from ImageUtil2, which bind treats as width over height.
     */
    private float getImageRatio(String url) {
        float ratio = ImageUtil2.getAspectRatio(url);
        return ratio;
    }



}
