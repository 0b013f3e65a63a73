/*
 * Renders one recommended feed card and opens the feed detail page when it is tapped. bindItem
 * first lets the base holder bind, then returns if the item or its feed is missing. Otherwise
 * bindContent picks the cover and text by frontType (101 goods, 61 short video), and
 * bindClickListener wires the tap. loadCover clamps the cover's aspect ratio and stores the loaded
 * URL in coverImageName. openFeedDetail later sends that URL, together with the card's on-screen
 * rectangle in dp, to the detail route.
 */
package melrelor.recfeed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.rec.AuthorInfo;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;

import melrelor.feed.FeedCallback;

public class RecVideoHolder extends FeedItemHolder {
    private static final float MIN_RATIO = 0.6F; //图片宽高比最小值
    private static final float MAX_RATIO = 1.33F; //图片宽高比最大值

    private WdImageView coverImage; //封面
    private TextView recReasonText; // 推荐理由
    private WdImageView authorLogo; //logo
    private TextView authorName; //用户名
    private TextView contentText; //文本
    private ImageView praiseIcon; //赞图标
    private TextView praiseText; //赞数量
    private ImageView videoPlayerView;
    /**
     * URL currently loaded into the cover, or empty when there is none. openFeedDetail sends the
     * cover name and rectangle only when this is non-empty.
     */
    String coverImageName;

    public RecVideoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViews(View view) {
        coverImage = itemView.findViewById(R.id.image);
        recReasonText = itemView.findViewById(R.id.tips_rec_reason);
        authorLogo = itemView.findViewById(R.id.user_logo);
        authorName = itemView.findViewById(R.id.user_name);
        contentText = itemView.findViewById(R.id.tips_content);
        praiseIcon = itemView.findViewById(R.id.praise_icon);
        praiseText = itemView.findViewById(R.id.praise_text);
        videoPlayerView = itemView.findViewById(R.id.video_player_view);
    }

    @Override
    public void bindItem(int position, View parent, ViewGroup decoration, RecFeedItem data, FeedCallback callback) {
        super.bindItem(position, parent, decoration, data, callback);

        // With no item or feed, every view is left exactly as it was; nothing is hidden or
        // cleared.
        if (data == null || data.feed == null) {
            return;
        }

        bindContent();
        bindClickListener();
    }

    private void bindContent() {
        int feedType = data.frontType;
        //处理推荐商品理由样式
        if (feedType == 101) {
            // For goods the reason line shows only when recNum is nonzero, and the body then drops
            // to one line. For example, recNum 3 shows the reason text and a one-line body, while
            // recNum 0 hides the reason and allows two lines.
            if (data.feed.buyerExper == null || data.feed.buyerExper.recNum == 0) {
                recReasonText.setVisibility(View.GONE);
                contentText.setMaxLines(2);
            } else {
                recReasonText.setText(String.format("商品还有%s篇心得", data.feed.buyerExper.recNum));
                contentText.setMaxLines(1);
                recReasonText.setVisibility(View.VISIBLE);
            }
        } else {
            contentText.setMaxLines(2);
            recReasonText.setVisibility(View.GONE);
        }
        //处理feed封面&内容
        if (feedType == 0) {
            // The cover is the first feed image's URL. With no images it is an empty string, which
            // loadCover turns into a blank square cover.
            loadCover(data.feed.feedImg != null && data.feed.feedImg.size() > 0 ? data.feed.feedImg.get(0).url : "");
            setContentText(data.feed.feedContent);
        } else if (feedType == 101) { //商品
            if (data.feed.buyerExper != null) {
                String coverURL = (data.feed.buyerExper.pics != null && data.feed.buyerExper.pics.size() > 0) ?
                        data.feed.buyerExper.pics.get(0) : "";
                //心得图为空时，替换为商品主图
                if (TextUtils.isEmpty(coverURL) && data.feed.itemInfo != null) {
                    coverURL = data.feed.itemInfo.itemMainPic;
                }
                loadCover(coverURL);
                setContentText(data.feed.buyerExper.content);
            } else {
                // Goods without experience data get a blank square cover and hidden text.
                loadCover((String) null);
                setContentText(null);
            }
        } else if (feedType == 61) { //小视频
            loadCover(data.feed.thumbnail);
            setContentText(data.feed.feedContent);
        } else {
            loadCover((String) null);
            setContentText(null);
        }

        // The play overlay shows only for type 61, the branch that uses the video thumbnail as
        // cover.
        videoPlayerView.setVisibility(feedType == 61 ? View.VISIBLE : View.GONE);

        bindAuthor(data.authorInfo);

        //无当前用户信息时不展示点赞
        if (data.currentUserInfo == null || data.feed == null) {
            praiseIcon.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
        } else {
            // The praise row shows the feed's viewCount. bindPraiseCount hides it when the count
            // is zero or below.
            bindPraiseCount(data.feed.viewCount);
        }
    }

    private void bindClickListener() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedDetail();
            }
        });
    }

    private void openFeedDetail() {
        // Both ids go into the route, so a tap on a card missing either one does nothing.
        if (data.feed == null || data.authorInfo == null) {
            return;
        }
        HashMap<String, String> infoMap = new NullMap<>();
        infoMap.put("feedId", data.feed.feedId);
        infoMap.put("authorId", data.authorInfo.authorId);
        infoMap.put("adsk", data.adsk);
        infoMap.put("spoor", data.spoor);
        if (!TextUtils.isEmpty(data.feed.url)) {
            infoMap.put("videoUrl", data.feed.url);
        }
        Rect bound = new Rect();
        // getGlobalVisibleRect returns false when no part of the card is visible on screen; no
        // cover rectangle is sent then.
        boolean flag = itemView.getGlobalVisibleRect(bound);
        if (!TextUtils.isEmpty(coverImageName) && flag) {
            Context context = itemView.getContext();
            // The rectangle is sent as left+top+right+bottom in dp. If px2dip divides by density
            // 2, a card at px (100,200) sized 600x800 gives 50+100+350+500.
            int x1 = DensityUtil.px2dip(context, bound.left);
            int y1 = DensityUtil.px2dip(context, bound.top);
            int x2 = x1 + DensityUtil.px2dip(context, bound.width());
            int y2 = y1 + DensityUtil.px2dip(context, bound.height());
            String rect = String.format("%s+%s+%s+%s",x1,y1,x2,y2);
            infoMap.put("coverImageName", coverImageName);
            infoMap.put("coverImageRect", rect);
        }
        // Navigation runs before tracking. The tracking params copy infoMap, then add a cover url
        // chosen by frontType, the video id and the type.
        WDBRoute.navToFeedDetail(itemView.getContext(), infoMap);
        HashMap<String, Object> params = new NullMap<>();
        params.putAll(infoMap);
        // Types other than 0, 66 and 101 add no url to the tracking params.
        if (data.frontType == 0) {
            if (data.feed.feedImg != null && data.feed.feedImg.size() > 0) {
                params.put("url", data.feed.feedImg.get(0).url);
            }
        } else if (data.frontType == 66) {
            if (data.feed.buyerExper.pics != null && data.feed.buyerExper.pics.size() > 0) {
                params.put("url", data.feed.buyerExper.pics.get(0));
            }
        } else if (data.frontType == 101) {
            params.put("url", data.feed.thumbnail);
        }
        params.put("videoId", data.feed.vid);
        params.put("feedType", data.frontType);
        WDUT.trackClickEvent("recommendVideo", params);

    }

    private void loadCover(String url) {
        // An empty URL gives ratio 1 (a square cover), clears coverImageName and loads an empty
        // string into the view.
        if (TextUtils.isEmpty(url)) {
            setCoverRatio(1);
            coverImageName = "";
            coverImage.load("");
            return;
        }
        //从图片地址路径中解析宽高比，解析不到时为1
        float ratio = WdImageUrl.from(url).getRatioInPath(1f);
        //路径中无宽高比时，尝试用w、h参数计算宽高比
        if (ratio == 1f) {
            // The fallback uses the w and h query parameters. For example, ?w=600&h=800 gives
            // 0.75. A path ratio of exactly 1 also lands here. A non-numeric value makes
            // Float.valueOf throw NumberFormatException, which is caught so the ratio stays 1.
            Uri uri = Uri.parse(url);
            String wInPath = null;
            String hInPath = null;
            try {
                wInPath = uri.getQueryParameter("w");
                hInPath = uri.getQueryParameter("h");
                if (wInPath != null && hInPath != null) {

                    float wd = Float.valueOf(wInPath);
                    float ht = Float.valueOf(hInPath);
                    float r = wd / ht;
                    ratio = r;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCoverRatio(ratio);
        } else {
            setCoverRatio(ratio);
        }
        // The name is recorded only for a non-empty URL, after the ratio is set.
        coverImageName = url;
        coverImage.load(url);

    }

    private void setContentText(String content) {
        // Empty or null text hides the view entirely instead of leaving an empty line.
        if (TextUtils.isEmpty(content)) {
            contentText.setText("");
            contentText.setVisibility(View.GONE);
            return;
        }
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
        contentText.setTextSize(13);
        // Bold is applied on top of the view's current typeface.
        contentText.setTypeface(contentText.getTypeface(), Typeface.BOLD);
        contentText.setLineSpacing(0, 1.3f);
        // The cast requires the content view's parent to be a LinearLayout. The 8 dp top margin is
        // converted to px for the current screen.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentText
                .getLayoutParams();
        params.topMargin = DensityUtil.dip2px(itemView.getContext(), 8);
    }

    private void bindAuthor(AuthorInfo authorInfo) {
        if (authorInfo == null) {
            authorLogo.setVisibility(View.GONE);
            authorName.setVisibility(View.GONE);
            return;
        }
        //头像
        authorLogo.setVisibility(View.VISIBLE);
        authorLogo.load(authorInfo.authorLogo);
        //姓名
        authorName.setVisibility(View.VISIBLE);
        // The name is trimmed of surrounding spaces; a null or empty name shows an empty label
        // while keeping the view visible.
        if (!TextUtils.isEmpty(authorInfo.authorName)) {
            authorName.setText(authorInfo.authorName.trim());
        } else {
            authorName.setText("");
        }
    }

    private void bindPraiseCount(long num) {
        if (num <= 0) {
            praiseIcon.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
        } else {
            // The count text comes from FollowCommonUtil.formatCount.
            String number = String.format("%s", FollowCommonUtil.formatCount(num));
            praiseText.setText(number);
            praiseIcon.setVisibility(View.VISIBLE);
            praiseText.setVisibility(View.VISIBLE);
        }
    }

    private void setCoverRatio(float ratio) {
        // The ratio is clamped into [0.6, 1.33]. For example, 0.5 becomes 0.6, 2.0 becomes 1.33,
        // and 0.75 is unchanged.
        if (ratio > MAX_RATIO) {
            ratio = MAX_RATIO;
        } else if (ratio < MIN_RATIO) {
            ratio = MIN_RATIO;
        }
        coverImage.setAspectRatio(ratio);
    }
}
