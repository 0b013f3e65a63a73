/*
 * Renders a feed card in which a seller liked or shared an existing post. The card shows the
 * author header, the seller's own text, and an embedded block holding the liked post's text and
 * image. bind stores the model and fills every view. The embedded block's click listener and the
 * more-menu read that stored model, so they act on whatever was bound last. Spannable text is
 * built up in order: icons, then tags, then linkified content. A successful delete is reported to
 * the FeedEventListener.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.homepage.model.DeleteFeedRes;
import com.jalnelix.android.wdb.homepage.model.LotteryInfoBean;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.SellerSharePraiseModel;
import com.jalnelix.android.wdb.homepage.model.TagBean;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.LinkSpanUtil;
import com.jalnelix.android.wdb.homepage.util.PraiseIconSpan;
import com.jalnelix.android.wdb.homepage.view.BottomDialog;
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
import melrelor.links.PlainTextSpan;
import melrelor.links.TagLinkSpan;

public class SellerSharePraiseViewHolder extends CardViewHolder<SellerSharePraiseModel> {
    /**
     * Receives onFeedItem with the model after the server confirms a delete, so the owner of the
     * list can react to it.
     */
    FeedEventListener listener;
    private WdImageView userIconView;
    private TextView userTitleView;
    private TextView timeView;
    private ImageView moreButton;
    private TextView viewCountView;
    private View actionLayout;
    private TextView contentView;
    private View praiseView;
    private WdImageView praiseImageView;
    private TextView praiseContentView;
    /**
     * Last model passed to bind; openSellerExperience reads it, and it stays null until the first
     * bind with a non-null feed.
     */
    private SellerSharePraiseModel model;
    /**
     * True only when the bound feed's frontType equals 66; it only decides whether the click event
     * sends experienceType "1" or "0".
     */
    private boolean isExperience;

    public SellerSharePraiseViewHolder(View itemView, FeedEventListener listener) {
        super(itemView);
        this.listener = listener;
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        userIconView = itemView.findViewById(R.id.iv_user_icon);
        userTitleView = itemView.findViewById(R.id.tv_user_title);
        timeView = itemView.findViewById(R.id.tv_time);
        moreButton = itemView.findViewById(R.id.iv_more);
        viewCountView = itemView.findViewById(R.id.tv_view_num);
        actionLayout = itemView.findViewById(R.id.ll_action);
        contentView = itemView.findViewById(R.id.feed_content);
        praiseView = itemView.findViewById(R.id.praise_view);
        praiseImageView = itemView.findViewById(R.id.praise_image);
        praiseContentView = itemView.findViewById(R.id.praise_content);
        // Registered once per holder rather than per bind, so the handler must look up the current
        // model on each click instead of capturing one.
        praiseView.setOnClickListener(view -> {
            openSellerExperience();
        });
    }

    @Override
    public void bind(int position, View view, ViewGroup parent, final SellerSharePraiseModel model) {
        // With no feed, nothing is reset, so a recycled holder keeps showing the previous card's
        // views.
        if(model.feed==null){
            return;
        }
        // Set before the model is stored, so the next embedded-block click reports the type of
        // this card.
        isExperience = model.feed.frontType == 66;
        this.model = model;
        setPosition(position);
        setIndexes(model.frontType,model.cardId);

        final PersonalCommonFeedBean feed = model.feed;
        // The action row is hidden for every card of this kind.
        actionLayout.setVisibility(View.GONE);
        // An empty feedContent falls back to a fixed repost sentence, so the content line is never
        // left blank.
        bindContent(!TextUtils.isEmpty(feed.feedContent) ? feed.feedContent : "转发了1条动态", feed.tagInfoList, feed.lotteryList, feed.authorId);
        String praiseText = feed.referenceInfo.content;
        String imageUrl = feed.referenceInfo.imgUrl;
        // The liked post's tags are linked with the sharing author's id, not an id taken from
        // referenceInfo.
        bindPraiseContent(praiseText, feed.referenceInfo.tagInfoList, feed.authorId);//在原有资源上，点赞了
        if (TextUtils.isEmpty(imageUrl)) {
            praiseImageView.setVisibility(View.GONE);
        } else {
            praiseImageView.setVisibility(View.VISIBLE);
            praiseImageView.load(imageUrl);//点赞图片
        }
        moreButton.setOnClickListener(v -> showMoreMenu(model));
        // A zero or negative count hides the view-count label instead of showing a zero.
        if (feed.viewCount > 0) {//浏览次数
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.format("%s次浏览", HomeUiUtil.formatCount(feed.viewCount)));
        } else {
            viewCountView.setVisibility(View.GONE);
        }
        // A showTime of 0 means no timestamp, and the label is cleared so a recycled holder shows
        // no stale time.
        if (feed.showTime != 0) {//时间
            long showTime = feed.showTime;
            long now = System.currentTimeMillis();
            timeView.setText(HomeUiUtil.getRelativeTime(now, showTime));
        } else {
            timeView.setText("");
        }
        // Name and avatar are only updated when authorInfo is present; otherwise the previous
        // values stay on screen.
        if(model.feed.authorInfo!=null){
            userTitleView.setText(model.feed.authorInfo.userName);
            userIconView.load(model.feed.authorInfo.userLogo);
        }
    }

    private void showMoreMenu(final SellerSharePraiseModel model) {
        List<BottomAction> actions = new ArrayList<>();
        // Hosts get a delete entry and others get a report entry, both with code 1. A second entry
        // with an empty label and code 2 is always appended.
        if (model.isHost) {
            actions.add(new BottomAction("删除", 1));
        }else{
            actions.add(new BottomAction("举报", 1));
        }
        actions.add(new BottomAction("", 2));
        final BottomDialog dialog = new BottomDialog();
        dialog.setActions(actions);
        // The cast assumes the item view's context is a FragmentActivity; any other context throws
        // ClassCastException here.
        dialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "bottomDialog");
        dialog.setCallback(new BottomDialog.ActionListener() {
            @Override
            public void onActionClick(BottomAction item, int position) {
                // Only the entry whose label is the delete text starts a request; every click,
                // whichever entry it hits, then dismisses the dialog.
                if (item.action == "删除") {
                    deleteFeed(model);
                }
                dialog.dismiss();
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    private void deleteFeed(final SellerSharePraiseModel model) {
        // Two-entry request body holding the feed id and its author id for the delete call.
        Map<String,String > seqMap=new HashMap<>(2);
        seqMap.put("feedId",model.feed.feedId);
        seqMap.put("authorId",model.feed.authorId);
        ThorManager.getInstance().getService(HomeThorApi.class).deleteFeed(seqMap, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object ret) {
                // The success payload is cast to DeleteFeedRes; a server-side refusal still
                // arrives here with success false.
                onDeleteResult(status, (DeleteFeedRes) ret);
            }

            public void onDeleteResult(ThorStatus status, DeleteFeedRes ret) {
                if (ret.success) {
                    listener.onFeedItem(model);
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "删除失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Transport or protocol failures show the exception message as a toast, and the
                // card stays in the list.
                ToastManager.appDefaultToast(Globals.getApplication(), e.getMessage());
            }
        });
    }

    // 去卖家晒单页
    private void openSellerExperience() {
        // Guards clicks that happen before any bind.
        if (model == null || model.feed == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("exprienceId", model.feed.referenceInfo.referenceId);
            params.put("feedId", model.feed.feedId);
            params.put("experienceType", isExperience ? "1" : "0");
        } catch (JSONException e) {
            // A JSON error is only printed; tracking and navigation still run with whatever params
            // were put.
            e.printStackTrace();
        }
        WDUT.trackClickEvent("seller_icon_exp",params);
        // Opens the liked post's target URL through Nav, using the application context.
        Nav.from(AppUtil.getAppContext()).toUri(model.feed.referenceInfo.targetUrl);
    }

    // 拼接内容
    private void bindContent(String content, List<TagBean> tagBeans, List<LotteryInfoBean> lotteryInfoBeans, String authorId) {
        // Parts are appended in a fixed order: lottery entries first, then hashtags, then the
        // linkified body.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendLotteries(builder, lotteryInfoBeans, authorId);
        appendTags(builder, tagBeans, authorId);
        if (!TextUtils.isEmpty(content)) {
            builder.append(LinkSpanUtil.linkify(content, "网页链接", new LinkSpanUtil.SpanFactory() {
                @Override
                public ClickableSpan urlSpan(String url) {
                    // URLs in the body become clickable spans in blue #4A90E2, carrying the author
                    // id; other text gets a PlainTextSpan.
                    return new ColorUrlSpan(url, Color.parseColor("#4A90E2"), authorId, false);
                }

                @Override
                public ClickableSpan plainSpan() {
                    return new PlainTextSpan();
                }
            }));
        }
        contentView.setText(builder);
    }

    private void bindPraiseContent(String content, List<TagBean> tagBeans, String authorId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Must run first on an empty builder, because the icon span is set on the fixed range
        // 0..1.
        appendPraiseIcon(builder);
        appendTags(builder, tagBeans, authorId);
        if (!TextUtils.isEmpty(content)) {
            builder.append(LinkSpanUtil.linkify(content, "网页链接", new LinkSpanUtil.SpanFactory() {
                @Override
                public ClickableSpan urlSpan(String url) {
                    return new ColorUrlSpan(url, Color.parseColor("#4A90E2"), authorId, false);
                }

                @Override
                public ClickableSpan plainSpan() {
                    return new PlainTextSpan();
                }
            }));
        }
        praiseContentView.setText(builder);
    }

    private void appendPraiseIcon(SpannableStringBuilder builder) {
        // Resources come from the application context here, whereas appendLotteries uses the item
        // view's context.
        Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_praise);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        PraiseIconSpan span = new PraiseIconSpan(drawable);
        // Two placeholder characters are appended; the span covers only the first one, so the icon
        // replaces it and the space separates the icon from what follows.
        builder.append("图 ");
        builder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void appendTags(SpannableStringBuilder builder, List<TagBean> tagBeans, String authorId) {
        if (tagBeans == null || tagBeans.size() == 0) {
            return;
        }
        // Adds a space separator only when earlier parts exist, so a card whose tags come first
        // has no leading space.
        if (builder.length() > 0) {
            builder.append(" ");
        }
        int startIdx = builder.length();
        for (TagBean tag : tagBeans) {
            String tagName = tag.tagName;
            // Whitespace is removed after the hash is added. For example, tag "a b" becomes "#ab"
            // (length 3), the span covers startIdx..startIdx+3, and startIdx then moves 4 to skip
            // the trailing space.
            String tagStr = String.format("#%s", tagName);
            tagStr = tagStr.replaceAll("\\s*", "");
            builder.append(tagStr);
            builder.append(" ");
            // The span range uses the stripped length, which matches what was appended, while the
            // span itself keeps the unstripped tag name.
            builder.setSpan(new TagLinkSpan(tag.redirectUrl, authorId, tagName, false), startIdx, startIdx + tagStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            startIdx += tagStr.length() + 1;
        }
    }

    private void appendLotteries(SpannableStringBuilder builder, List<LotteryInfoBean> lotteryInfoBeans, String authorId) {
        if (lotteryInfoBeans == null || lotteryInfoBeans.size() == 0) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(" ");
        }
        int startIdx = builder.length();
        for (LotteryInfoBean lottery : lotteryInfoBeans) {
            String name = lottery.title;
            String url = lottery.url;
            // Entries without a title or URL are skipped and append nothing, so startIdx correctly
            // stays put.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                continue;
            }
            // Each entry appends three spaces, the title and one space. For title "Win" at
            // startIdx 0, the text is "   Win " covering indices 0..6.
            builder.append("   ").append(name).append(" ");
            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.wdb_homepage_icon_lottery);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                                 int y, int bottom, Paint paint) {
                    // Non-baseline alignments fall back to the default ImageSpan drawing.
                    if (mVerticalAlignment != ALIGN_BASELINE) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                        return;
                    }

                    // draw the icon with its bottom on the text baseline
                    Drawable b = getDrawable();
                    canvas.save();
                    // Shifts the drawable so its bounds' bottom lands on baseline y. For example,
                    // y 40 and bottom 30 put its top at 10.
                    int transY = y - b.getBounds().bottom;
                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }
            }, startIdx, startIdx + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // In the "Win" example the link covers 3..6, the title alone.
            builder.setSpan(new AuthorLinkSpan(url, authorId, false), startIdx + 3, startIdx + 3 + name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Advance by the title length plus the four added spaces, giving 7 for "Win", which is
            // where the next entry starts.
            startIdx += name.length() + 3 + 1;
        }
    }
}
