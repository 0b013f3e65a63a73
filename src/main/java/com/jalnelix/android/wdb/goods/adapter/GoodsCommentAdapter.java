/*
 * Feeds a RecyclerView with goods comments, "more comments" footers, a no-comment placeholder, a
 * recommend title and recommend cards, and picks a view holder for each by its card type. Every
 * list change goes through both the adapter data and the private comments list, so the two stay
 * the same length and in the same order. Comment holders bind buyer text, seller replies and
 * appended comments, each with its own image or video grid. Tapping a grid item either opens a
 * single-comment image viewer or builds a JSON preview of every comment's media and routes to a
 * media preview page with its index and filters. Which route is taken depends on a cached config
 * flag.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.NineImgVideoBean;
import com.jalnelix.android.wdb.goods.bean.response.comment.CardTyped;
import com.jalnelix.android.wdb.goods.bean.response.comment.CommentRecommendItemModel;
import com.jalnelix.android.wdb.goods.bean.response.comment.GoodsCommentDetailBean;
import com.jalnelix.android.wdb.goods.bean.response.comment.GoodsCommentFootBean;
import com.jalnelix.android.wdb.goods.bean.response.comment.NoCommentBean;
import com.jalnelix.android.wdb.goods.model.commodity.CommodityAppendCommentBean;
import com.jalnelix.android.wdb.goods.util.GoodsRouter;
import com.jalnelix.android.wdb.goods.view.CommentImageView;
import com.jalnelix.android.wdb.goods.view.GoodsNineImgVideoView;
import com.jalnelix.android.wdb.goods.view.VideoImgView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each item in the data must implement CardTyped, because convert and getDefItemViewType cast to
 * it without checking.
 */
public class GoodsCommentAdapter extends BaseQuickAdapter {

    private static final String TAG = "GoodsCommentAdapter";
    /**
     * Maps card types 3, 4, 20 and 5 to their layouts; recommend card types are not in it and are
     * inflated by holderFactory instead.
     */
    protected SparseIntArray layoutIds;

    private String itemId;
    /**
     * scoreType, skuId and tagId are only passed on to the media preview page as filter
     * parameters; the setters change what the next tap sends.
     */
    private int scoreType;
    private String skuId;
    private int tagId;
    /**
     * Set by insertComments only when a non-null time is given, and sent as the "time" preview
     * parameter when not null.
     */
    private Long commentTime;
    /**
     * Read by bindFooter at bind time, so setGoodCommentCount must be called before the footer is
     * bound or rebound for the new count to show.
     */
    private int goodCommentCount;
    private String shopId;
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    private Context context;

    /**
     * Mirrors the adapter data for every insert, append, remove and clear made here, footers
     * included; buildPreviewJson and countImageComments walk it.
     */
    private List<CardTyped> comments = new ArrayList<>();

    /**
     * Rebuilt by buildPreviewJson on each tap and then read by indexOfImage, countImageComments
     * and the "size" click event, so it only holds valid data after that rebuild.
     */
    private List<CommentPreviewBean> previewBeans = new ArrayList<>();

    /**
     * Cached config value; it stays null, and is fetched again on each call, until the config
     * center returns a non-null Boolean.
     */
    Boolean downgradeFlag;

    /**
     * The base adapter calls this for every row; binding is handed to bindItem with the item cast
     * to CardTyped.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        bindItem(baseViewHolder, (CardTyped) o, i);
    }

    /** 点击“更多评论”的点击事件回调 */
    public interface OnMoreClickListener {

        void onMoreClick();

    }

    /**
     * Optional; when null, tapping a footer only switches it to its loading state.
     */
    private OnMoreClickListener onMoreClickListener;

    /**
     * Registers the four fixed layouts; recommend layouts come from holderFactory at creation
     * time.
     */
    public GoodsCommentAdapter(Context context, String itemId, String shopId, int mScoreType, String skuId, int tagId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        this.context = context;
        this.itemId = itemId;
        this.shopId = shopId;
        this.skuId = skuId;
        this.scoreType = mScoreType;
        this.tagId = tagId;
        // Keys are card types: 3 comment, 4 more-comments footer, 20 recommend title, 5 no-comment
        // placeholder.
        layoutIds.put(3, R.layout.wdb_goods_comment_list_item);
        layoutIds.put(4, R.layout.wdb_goods_comment_foot);
        layoutIds.put(20, R.layout.wdb_goods_comment_recommend_title);
        layoutIds.put(5, R.layout.wdb_goods_module_no_comment);
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Only items laid out by a StaggeredGridLayoutManager are touched; with other layout managers
     * this does nothing beyond the base call.
     */
    @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Full span is set or cleared on every attach, because a recycled holder keeps the layout
        // params of its earlier type.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {

            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) params;
            //做瀑布流独占一行的处理
            if (isFullSpanType(holder.getItemViewType())) {
                lp.setFullSpan(true);
            } else {
                lp.setFullSpan(false);
            }
        }
    }

    /**
     * 瀑布流独占一行的类型
     */
    private boolean isFullSpanType(int type) {
        // Every type the factory does not treat as a recommend card spans the whole row, so only
        // recommend cards sit side by side in columns.
        return !holderFactory.typeConvert.isRecommendConvertType(type);
    }

    /**
     * 插入评论
     *
     * @param location 位置
     * @param data 插入的数据
     */
    public void insertComments(int location, List<? extends CardTyped> data, Long commentTime) {
        // A null or empty list returns early, so commentTime is not updated and no refresh
        // happens.
        if (data == null || data.size() == 0) {
            return;
        }
        // Copying into a List<CardTyped> lets the wildcard-typed input be added to both lists.
        List<CardTyped> tmpList = new ArrayList<>();
        tmpList.addAll(data);
        // The same location goes to both lists, which only matches up while they hold the same
        // items; a location past either size makes ArrayList throw IndexOutOfBoundsException.
        getData().addAll(location, tmpList);
        comments.addAll(location, tmpList);

        if (commentTime != null) {
            this.commentTime = commentTime;
        }
        // A full refresh, so every visible row is rebound, not only the inserted ones.
        notifyDataSetChanged();
    }

    /**
     * 删除评论
     *
     * @param location 位置
     */
    @Override
    public void remove(int location) {
        // Removes from comments first, then from the adapter; any exception, such as an
        // out-of-range location, is caught and dropped, so the call returns quietly.
        try {
            comments.remove(location);
            super.remove(location);
        } catch (Exception ex) {

        }

    }

    /**
     * 加载更多评论，数据追加在List尾部
     */
    public void appendComments(List<? extends CardTyped> data) {
        // Null or empty input adds nothing.
        if (data == null || data.size() == 0) {
            return;
        }
        // The copy is typed as List<CardTyped> so the same list can go to addData and to comments.
        List<CardTyped> tmpList = new ArrayList<>();
        tmpList.addAll(data);
        // The adapter data and the comments list grow together, so getCommentCount and the
        // preview list include these items.
        addData(tmpList);
        comments.addAll(tmpList);

    }

    /**
     * 插入FooterViewHolder
     *
     * @param location 位置
     * @param foot footer实体
     */
    public void insertFooter(int location, GoodsCommentFootBean foot) {
        // Wraps the single footer in a list so the index-based addAll can be used on both lists,
        // then refreshes everything.
        List<GoodsCommentFootBean> tmpList = new ArrayList<>();
        tmpList.add(foot);
        getData().addAll(location, tmpList);
        comments.addAll(location, tmpList);

        notifyDataSetChanged();
    }

    /**
     * 添加FooterViewHolder
     *
     * @param foot footer实体
     */
    public void addFooter(GoodsCommentFootBean foot) {
        // Unlike insertFooter, this relies on addData for the refresh and does not call
        // notifyDataSetChanged itself.
        List<CardTyped> tmpList = new ArrayList<>();
        tmpList.add(foot);
        addData(tmpList);

        comments.addAll(tmpList);
    }

    /**
     * 清除数据 *
     */
    public void clearComments() {
        // Clears the base adapter's backing list directly and the mirror list together, then
        // refreshes.
        mData.clear();
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取已保存的条目总数
     *
     * @return int
     */
    public int getCommentCount() {
        // Counts everything added through this adapter, footers and placeholders included, not
        // only comment cards.
        return comments.size();
    }

    /**
     * 添加加载更多的响应事件
     * @param onMoreClickListener 响应事件
     */
    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        // The listener is called from the footer's click handler after it switches to its loading
        // animation.
        this.onMoreClickListener = onMoreClickListener;
    }

    /**
     * Recommend types are checked before the switch so the factory builds those holders; the empty
     * string is passed as its last argument.
     */
    @Override protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, viewGroup, mLayoutInflater, "");
        }
        // Each case inflates the layout registered for that type in the constructor.
        switch (viewType) {
            // 评论
            case 3:
                return new CommentDetailViewHolder(getItemView(layoutIds.get(viewType), viewGroup));
            // 更多评论
            case 4:
                return new MoreCommentsViewHolder(getItemView(layoutIds.get(viewType), viewGroup));
            // 推荐标题
            case 20:
                return new RecommendTitleViewHolder(getItemView(layoutIds.get(viewType), viewGroup));
            // 无评论
            case 5:
                return new EmptyTextViewHolder(getItemView(layoutIds.get(viewType), viewGroup));
            // Types with no entry in layoutIds still get a plain BaseViewHolder with no binding
            // here.
            default:
                return new BaseViewHolder(getItemView(layoutIds.get(viewType), viewGroup));
        }
    }

    /**
     * 获取item的类型
     *
     * @param position 位置
     * @return 类型
     */
    @Override protected int getDefItemViewType(int position) {
        // With no data the base class decides the type.
        if (mData == null || mData.isEmpty()) {
            return super.getDefItemViewType(position);
        }
        // A recommend item with card type 20 is shown as the recommend title; any other recommend
        // item gets its own viewType converted through the factory, so card types and recommend
        // types share one type space.
        if (mData.get(position) instanceof CommentRecommendItemModel) {
            //根据不同类型，处理不同的Holder
            if (((CardTyped) mData.get(position)).getCardType() == 20) {
                return ((CardTyped) mData.get(position)).getCardType();
            } else {
                return holderFactory.typeConvert.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
            }
        } else {
            // Comment, footer and placeholder items use their card type directly, which must be
            // one of the keys in layoutIds.
            return ((CardTyped) mData.get(position)).getCardType();
        }

    }

    /**
     * Recomputes the view type from the position so recommend rows are routed to the factory
     * before the holder-class checks below.
     */
    protected void bindItem(final BaseViewHolder holder, CardTyped item, int position) {
        int viewType = getDefItemViewType(position);
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            // Recommend rows are bound entirely by the factory, with false as the last argument,
            // and skip the comment bindings.
            holderFactory.setData((BaseRecommendViewHolder) holder, (RecommendItemModel) item, false);
            return;
        }
        // The holder class, chosen in onCreateDefViewHolder, decides which item subtype the cast
        // expects.
        if (holder instanceof CommentDetailViewHolder) {
            ((CommentDetailViewHolder) holder).bindDetail((GoodsCommentDetailBean) item);
        } else if (holder instanceof MoreCommentsViewHolder) {
            ((MoreCommentsViewHolder) holder).bindFooter((GoodsCommentFootBean) item);
        } else if (holder instanceof RecommendTitleViewHolder) {
            // 推荐标题无需绑定数据
        } else if (holder instanceof EmptyTextViewHolder) {
            ((EmptyTextViewHolder) holder).bindNoComment((NoCommentBean)item);
        }
    }


    /**
     * Reads "FlutterPreviewPicDowngrade" synchronously on first use and then reuses it; a true
     * value sends image taps to the single-comment viewer instead of the media preview.
     */
    private Boolean getFlutterPreviewDowngrade(){
        if(null == downgradeFlag){
            downgradeFlag = ConfigCenter.getInstance().getConfigSync(context, "FlutterPreviewPicDowngrade", Boolean.class);
        }
        return downgradeFlag;
    }

    /**
     * 绑定评论/追评/卖家回复/追加回复下的图片及视频信息
     *
     * @param imgContainer 图片容器
     * @param picUrls 图片地址
     * @param videoId 视频ID
     * @param videoCoverImg 视频封面图片地址
     */
    private void bindImages(GoodsNineImgVideoView<NineImgVideoBean> imgContainer, final List<String> picUrls, final String videoId, final String videoCoverImg, final GoodsCommentDetailBean bean) {
        // The grid is shown when there is at least one picture or a video id; otherwise it is
        // hidden and no renderer is set.
        if ((picUrls != null && picUrls.size() > 0) || !TextUtils.isEmpty(videoId)) {
            // A new renderer is set on each bind so its callbacks capture this comment's picUrls,
            // videoId and cover.
            imgContainer.setAdapter(new DescriptionImageRenderer() {

                @Override
                public void bindCommentImage(final Context context, CommentImageView view, Object item) {
                    // Plain picture cells load the picture URL straight into the view.
                    showCommentImage(context, view, (NineImgVideoBean) item);
                }

                @Override
                public void bindVideo(final Context context, VideoImgView view, Object item) {
                    // Video cells route to openVideoPreview, which plays the video or, when there
                    // is none, opens the picture preview.
                    openVideoPreview(context, view, (NineImgVideoBean) item);
                }

                @Override
                public void bindVideoCover(Context context, VideoImgView view, Object item) {
                    showVideoContent(context, view, (NineImgVideoBean) item);
                }


                /**
                 * 按类型显示视频或图片
                 * @param context 上下文
                 * @param view 视频图片组件
                 * @param bean 视频对象
                 */
                public void showVideoContent(Context context, VideoImgView view, NineImgVideoBean bean) {
                    // Types come from buildMediaList: 2 is the video entry, 1 a picture; any other
                    // type leaves the view as it was.
                    if (bean.type == 2) {
                        view.showVideo(bean.videoId, bean.videoCoverImg);
                    } else if (bean.type == 1) {
                        view.showPicture(bean.picUrl);
                    }
                }

                /**
                 * 显示图片，图片直接显示
                 * @param context 上下文
                 * @param view 图片组件
                 * @param bean 图片对象
                 */
                public void showCommentImage(Context context, CommentImageView view, NineImgVideoBean bean) {

                    view.load(bean.picUrl);
                }

                // i is the tapped cell's index in the media grid, which starts with the video when
                // there is one.
                @Override
                public void bindImage(final Context context, WdImageView imageView, final int i) {
                    // The cached flag is read twice; only a non-null true takes the single-comment
                    // route.
                    if (getFlutterPreviewDowngrade() !=null && getFlutterPreviewDowngrade()) {
                        Bundle extras = new Bundle();
                        extras.putStringArrayList("listUrl", (ArrayList<String>) picUrls);
                        // The video sits first in the grid, so the index is shifted back by one;
                        // with a video and three pictures, tapping cell 2 opens picture 1.
                        int position = !TextUtils.isEmpty(videoId) ? i - 1 : i;
                        extras.putInt("position", position);
                        extras.putString("itemId", itemId);
                        extras.putString("shopId", shopId);
                        extras.putString("transparent", "1");
                        extras.putString("transitionType", "3");
                        extras.putBoolean("animated", false);
                        WDBRoute.commentImage(context, extras);
                        WDUT.commitClickEvent("item_comment_pic");
                        return;
                    }

                    // The media preview page gets its filters as string parameters and the
                    // serialized media list as a Bundle extra.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("itemId", itemId);
                    Bundle extras = new Bundle();
                    // Must run before indexOfImage and countImageComments below, because it
                    // rebuilds previewBeans, which both of them read.
                    extras.putString("mediaList", buildPreviewJson(comments));
                    if (commentTime != null) {
                        params.put("time", String.valueOf(commentTime));
                    }
                    int position = !TextUtils.isEmpty(videoId) ? i - 1 : i;
                    // Turns the tapped picture into its position across all comments' media; with
                    // comment A holding a cover and two pictures, A's second picture maps to 2.
                    params.put("imageIndex", String.valueOf(indexOfImage(picUrls.get(position), previewBeans)));
                    // Sends how many loaded comments have pictures of their own or in their
                    // appended comment.
                    params.put("imageCommentIndex", String.valueOf(countImageComments(comments)));
                    params.put("scoreType", String.valueOf(scoreType));
                    params.put("skuId", skuId);
                    params.put("tagId", String.valueOf(tagId));
                    params.put("transparent", "1");
                    params.put("transitionType", "3");
                    params.put("animated", String.valueOf(false));
                    WDBRoute.navToCommentMediaPreview(context, params, extras);
                    HashMap<String, String> map = new HashMap<>();
                    // The click event reports the number of preview entries, or 0 when the list is
                    // empty.
                    map.put("size", previewBeans != null && previewBeans.size() > 0 ? previewBeans.size() + "" : 0 + "");
                    WDUT.commitClickEvent("nav_to_preview", map);
                }

                /**
                 * 有视频时全屏播放视频，否则打开图片预览
                 */
                public void openVideoPreview(final Context context, VideoImgView videoImg, NineImgVideoBean media) {
                    // When this grid has a video, the tap plays it full screen with the URL
                    // resolved from the cell's video view.
                    if (!TextUtils.isEmpty(videoId)) {
                        GoodsRouter.playFullVideo(videoImg.getVideoView().getVideoUrl(media.videoId), media.videoCoverImg, itemId);
                    } else {
                        // With no video, the tap opens the first picture, at index 0, through the
                        // same two routes as bindImage, using the adapter's context.
                        if (getFlutterPreviewDowngrade() !=null && getFlutterPreviewDowngrade()) {

                            Bundle extras = new Bundle();
                            extras.putStringArrayList("listUrl", (ArrayList<String>) picUrls);
                            extras.putInt("position", 0);
                            extras.putString("itemId", itemId);
                            extras.putString("shopId", shopId);
                            extras.putString("transparent", "1");
                            extras.putString("transitionType", "3");
                            extras.putBoolean("animated", false);
                            WDBRoute.commentImage(GoodsCommentAdapter.this.context, extras);
                            WDUT.commitClickEvent("item_comment_pic");
                            return;
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("itemId", itemId);
                        Bundle extras = new Bundle();
                        extras.putString("mediaList", buildPreviewJson(comments));
                        if (commentTime != null) {
                            params.put("time", String.valueOf(commentTime));
                        }
                        // The first picture's URL is looked up in the freshly built previewBeans
                        // to get its global index.
                        params.put("imageIndex", String.valueOf(indexOfImage(picUrls.get(0), previewBeans)));
                        params.put("imageCommentIndex", String.valueOf(countImageComments(comments)));
                        params.put("scoreType", String.valueOf(scoreType));
                        params.put("skuId", skuId);
                        params.put("tagId", String.valueOf(tagId));
                        params.put("transparent", "1");
                        params.put("transitionType", "3");
                        params.put("animated", String.valueOf(false));
                        WDBRoute.navToCommentMediaPreview(GoodsCommentAdapter.this.context, params, extras);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("size", previewBeans != null && previewBeans.size() > 0 ? previewBeans.size() + "" : 0 + "");
                        WDUT.commitClickEvent("nav_to_preview", map);
                    }
                }

            });
            // The media list is set after the renderer so the grid binds with the callbacks above.
            imgContainer.setImgVideoData(buildMediaList(picUrls, videoId, videoCoverImg));
            imgContainer.setVisibility(View.VISIBLE);
        } else {
            // Hiding the grid on recycled holders keeps an earlier comment's pictures from
            // showing.
            imgContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 封装视频和图片数据，将视频放在首位，图片放在后面
     *
     * @param picUrls 图片链接
     * @param videoId 视频ID
     * @param videoCoverImg 视频封面链接
     * @return List NineImgVideoBean 封装后的数据
     */
    private List<NineImgVideoBean> buildMediaList(List<String> picUrls, String videoId, String videoCoverImg) {
        // The result has the video first, as type 2, then each picture in order as type 1, which
        // is the order the index shift in bindImage relies on.
        List<NineImgVideoBean> mediaList = new ArrayList<>();
        NineImgVideoBean media;
        // A video entry is added only for a non-empty video id; an empty cover is still stored.
        if (!TextUtils.isEmpty(videoId)) {
            media = new NineImgVideoBean();
            media.type = 2;
            media.videoId = videoId;
            media.videoCoverImg = videoCoverImg;
            mediaList.add(media);
        }
        // A null picture list counts as empty, so a video-only comment gives a single entry.
        int size = picUrls != null ? picUrls.size() : 0;
        for (int i = 0; i < size; i++) {
            media = new NineImgVideoBean();
            media.type = 1;
            media.picUrl = picUrls.get(i);
            mediaList.add(media);
        }
        return mediaList;
    }

    /**
     * 遍历评论数据，得到评论预览数据（同时过滤没有图片的评论数据）
     *
     * @param dataList 评论列表
     * @return json 数据
     */
    private String buildPreviewJson(List<CardTyped> dataList) {
        // Clears and refills the shared previewBeans on every call; the returned JSON and the list
        // hold the same entries.
        previewBeans.clear();
        // index runs across all comments, so each entry's index is its position in the combined
        // list.
        int index = 0;
        for (int i = 0; i < dataList.size(); i++) {
            // Footers, placeholders and recommend items are skipped; only comment cards add
            // entries.
            if (dataList.get(i) instanceof GoodsCommentDetailBean) {
                GoodsCommentDetailBean commentDetail = (GoodsCommentDetailBean) dataList.get(i);
                // 视频封面作为一张预览图
                if(!TextUtils.isEmpty(commentDetail.videoCoverImg)) {
                    // For each comment the cover comes first, then its pictures, then the appended
                    // comment's pictures; a comment with a cover and two pictures followed by one
                    // with one appended picture gives indices 0 to 3.
                    CommentPreviewBean previewBean = new CommentPreviewBean();
                    previewBean.comment = commentDetail.comment;
                    previewBean.skuInfo = buildSkuTitle(commentDetail);
                    previewBean.index = String.valueOf(index);
                    previewBean.imageUrl = commentDetail.videoCoverImg;
                    previewBeans.add(previewBean);
                    index++;
                }
                // Seller reply pictures are not added, so indexOfImage finds no match for them and
                // returns 0.
                if (commentDetail.imageList != null && commentDetail.imageList.size() > 0) {
                    for (int j = 0; j < commentDetail.imageList.size(); j++) {
                        CommentPreviewBean previewBean = new CommentPreviewBean();
                        previewBean.comment = commentDetail.comment;
                        previewBean.skuInfo = buildSkuTitle(commentDetail);
                        previewBean.index = String.valueOf(index);
                        previewBean.imageUrl = commentDetail.imageList.get(j);
                        previewBeans.add(previewBean);
                        index++;
                    }
                }
                // Appended pictures carry the appended text as their caption but the main
                // comment's SKU title.
                if (commentDetail.appendComment != null) {
                    CommodityAppendCommentBean appendCommentBean = commentDetail.appendComment;
                    if (appendCommentBean.imageList != null && appendCommentBean.imageList.size() > 0) {
                        for (int j = 0; j < appendCommentBean.imageList.size(); j++) {
                            CommentPreviewBean previewBean = new CommentPreviewBean();
                            previewBean.comment = appendCommentBean.appendContent;
                            previewBean.skuInfo = buildSkuTitle(commentDetail);
                            previewBean.index = String.valueOf(index);
                            previewBean.imageUrl = appendCommentBean.imageList.get(j);
                            previewBeans.add(previewBean);
                            index++;
                        }
                    }
                }
            }
        }
        // Serialized by FastJsonConverUtil from the public fields of CommentPreviewBean.
        return FastJsonConverUtil.ObjectToJsonString(previewBeans);
    }

    /**
     * 图片评论统计
     */
    private int countImageComments(List<CardTyped> dataList) {
        // Counts comments rather than pictures; a comment with five pictures adds one.
        int count = 0;
        // Relies on previewBeans already being rebuilt for the same list; when it is empty the
        // count is 0 without scanning.
        if (previewBeans == null || previewBeans.size() == 0) {
            return 0;
        }
        // A comment counts if its own picture list or its appended comment's picture list is
        // non-empty; a video cover alone does not count.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) instanceof GoodsCommentDetailBean &&
                    ((((GoodsCommentDetailBean) dataList.get(i)).imageList != null && ((GoodsCommentDetailBean) dataList.get(i)).imageList.size() > 0)
                    || (((GoodsCommentDetailBean) dataList.get(i)).appendComment != null && (((GoodsCommentDetailBean) dataList.get(i)).appendComment.imageList != null && ((GoodsCommentDetailBean) dataList.get(i)).appendComment.imageList.size() > 0)
                    ))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 根据评论中的图片URL和预览列表中的url进行比对，索引出当前图片在预览队列中的位置
     *
     * @param url 图片地址
     * @return 位置索引
     */
    private int indexOfImage(String url, List<CommentPreviewBean> previewBeans) {
        // An empty URL or empty preview list gives 0, the same value as a match at the first
        // entry.
        if (TextUtils.isEmpty(url) || previewBeans == null || previewBeans.size() == 0) {
            return 0;
        }
        // Returns the first match, so a URL that appears twice always maps to its earlier
        // position; no match gives 0.
        for (int i = 0; i < previewBeans.size(); i++) {
            if (previewBeans.get(i).imageUrl.equals(url)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 评论详情的viewHolder，用于分类展示买家评论和卖家回复
     */
    public class CommentDetailViewHolder extends BaseViewHolder {

        /**
         * 评论时间
         */
        public TextView timeText;

        /**
         * 评论星级
         */
        public RatingBar ratingBar;
        /**
         * 评论内容
         */
        public MoreTextView contentText;
        /**
         * 评论买家名称或手机号
         */
        public TextView phoneText;
        /**
         * 评论图片
         */
        public GoodsNineImgVideoView<NineImgVideoBean> imageView;
        /**
         * 评论型号
         */
        public TextView modelText;
        /**
         * 买家头像
         */
        public WdImageView userAvatar;
        /**
         * 买家等级
         */
        public WdImageView levelImage;
        /**
         * 卖家选中标识
         */
        public ImageView sellerSelectedImage;
        /**
         * 卖家回复区域
         */
        public RelativeLayout replyLayout;
        /**
         * 卖家第一次回复
         */
        public MoreTextView replyContent;
        /**
         * 卖家第一次回复图片
         */
        public GoodsNineImgVideoView<NineImgVideoBean> replyImage;
        /**
         * 买家追评区域
         */
        public View additionLayout;
        /**
         * 买家追评时间
         */
        public TextView additionTime;
        /**
         * 买家追评内容
         */
        public MoreTextView additionContent;
        /**
         * 买家追评图片
         */
        public GoodsNineImgVideoView<NineImgVideoBean> additionImage;
        /**
         * 卖家追评回复区域
         */
        public View sellerAdditionReplyLayout;
        /**
         * 卖家追评回复内容
         */
        public MoreTextView sellerAdditionReplyContent;
        /**
         * 卖家追评回复图片
         */
        public GoodsNineImgVideoView<NineImgVideoBean> sellerAdditionReplyImage;

        /**
         * Looks up every view once so binding only sets content; the grid views are cast to the
         * generic nine-image type.
         */
        public CommentDetailViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.wdb_comment_time);
            ratingBar = itemView.findViewById(R.id.wdb_comment_rating);
            contentText = itemView.findViewById(R.id.wdb_comment_content);
            phoneText = itemView.findViewById(R.id.wdb_comment_phone);
            imageView = (GoodsNineImgVideoView) itemView.findViewById(R.id.wdb_comment_image);
            modelText = itemView.findViewById(R.id.wdb_comment_model);
            userAvatar = itemView.findViewById(R.id.user_img);
            levelImage = itemView.findViewById(R.id.user_level_img_comment);
            sellerSelectedImage = itemView.findViewById(R.id.seller_Selected_Img);
            replyLayout = itemView.findViewById(R.id.wdb_comment_reply_layout);
            replyContent = itemView.findViewById(R.id.wdb_comment_reply_content);
            replyImage = (GoodsNineImgVideoView) itemView.findViewById(R.id.wdb_comment_reply_image);
            additionLayout = itemView.findViewById(R.id.wdb_comment_addition_layout);
            additionTime = itemView.findViewById(R.id.wdb_comment_addition_time);
            additionContent = itemView.findViewById(R.id.wdb_comment_addition_content);
            additionImage = (GoodsNineImgVideoView) itemView.findViewById(R.id.wdb_comment_addition_image);
            sellerAdditionReplyLayout = itemView.findViewById(R.id.wdb_seller_comment_addition_reply_layout);
            sellerAdditionReplyContent = itemView.findViewById(R.id.wdb_seller_comment_reply_addition_content);
            sellerAdditionReplyImage = (GoodsNineImgVideoView) itemView.findViewById(R.id.wdb_seller_comment_reply_addition_image);
        }

        /**
         * 评论详情，包含详情，卖家第一次回复，买家第二次评论，卖家第二次回复
         *
         * @param bean 评论bean
         */
        public void bindDetail(GoodsCommentDetailBean bean) {
            // Binds the four parts in order: buyer comment, first seller reply, appended comment,
            // seller reply to the appended comment; each shows or hides its own area.
            bindBuyer(bean);
            bindReply(bean);
            bindAppend(bean);
            bindSellerAppendReply(bean);

        }

        /**
         * 绑定买家评论信息
         */
        private void bindBuyer(final GoodsCommentDetailBean bean) {
            // Most buyer fields are set inside the try, so a failure, such as a null buyerVO,
            // stops the rest of this block but not the comment text below.
            try {
                // buyerVO is dereferenced without a null check; a null value throws here and is
                // caught below.
                GoodsCommentDetailBean.BuyerVO buyer = bean.buyerVO;
                userAvatar.load(buyer.buyerAvatar);
                //展示卖家选中标识
                if (bean.sellerSelected == 1)
                    sellerSelectedImage.setVisibility(View.VISIBLE);
                else
                    sellerSelectedImage.setVisibility(View.GONE);

                // Shows the joined SKU titles with a model prefix, or a default label when there
                // are none.
                modelText.setText(buildModelText(bean));
                timeText.setText(bean.addTime);
                // A score of 0 or less hides the stars; visibility is only changed when it
                // differs.
                float score = (float) bean.score;
                if (score > 0) {
                    ratingBar.setRating(score);
                    if (ratingBar.getVisibility() != View.VISIBLE) {
                        ratingBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ratingBar.getVisibility() != View.GONE) {
                        ratingBar.setVisibility(View.GONE);
                    }
                }

                // The buyer name is preferred; the phone is shown only when the name is empty, and
                // when both are empty the text is left unchanged.
                String userPhone = buyer.buyerPhone;
                String userName = buyer.buyerName;
                if (!TextUtils.isEmpty(userName)) {
                    phoneText.setText(userName);
                } else if (!TextUtils.isEmpty(userPhone)) {
                    phoneText.setText(userPhone);
                }
                // A level icon shows only when its URL is non-empty; the aspect ratio is set from
                // the URL, with 3.9375f passed to getRatioInPath, before loading.
                if (!TextUtils.isEmpty(buyer.buyerLevelIcon)) {
                    levelImage.setVisibility(View.VISIBLE);
                    levelImage.setAspectRatio(WdImageUrl.from(buyer.buyerLevelIcon).getRatioInPath(3.9375f));
                    levelImage.load(buyer.buyerLevelIcon);
                } else {
                    levelImage.setVisibility(View.GONE);
                }
                // The buyer grid may contain a video, so taps on it use the shifted index in
                // bindImage.
                bindImages(imageView, bean.imageList, bean.videoId, bean.videoCoverImg, bean);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            // Set outside the try so the comment text is bound even when buyer binding fails.
            contentText.setText(bean.comment);

        }


        /**
         * 绑定卖家第一次回复
         */
        private void bindReply(GoodsCommentDetailBean bean) {
            // The reply area is hidden only when there is neither reply text nor a reply picture;
            // otherwise text and pictures are shown or hidden separately.
            if (TextUtils.isEmpty(bean.sellerReplyContent) && (bean.sellerReplyImageList == null || bean.sellerReplyImageList.size() <= 0)) {
                replyLayout.setVisibility(View.GONE);
            } else {
                replyLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.sellerReplyContent)) {
                    replyContent.setVisibility(View.VISIBLE);
                    replyContent.setText(bean.sellerReplyContent);
                } else {
                    replyContent.setVisibility(View.GONE);
                }
                if (bean.sellerReplyImageList != null && bean.sellerReplyImageList.size() > 0) {
                    replyImage.setVisibility(View.VISIBLE);
                    // Reply pictures are bound with no video, so the grid has only pictures and no
                    // index shift applies.
                    bindImages(replyImage, bean.sellerReplyImageList, "", "", bean);

                } else {
                    replyImage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 绑定买家追加评论信息
         */
        private void bindAppend(GoodsCommentDetailBean bean) {
            // The whole appended area depends only on appendComment being non-null, even when its
            // text and pictures are empty.
            CommodityAppendCommentBean appendBean = bean.appendComment;
            if (appendBean != null) {
                additionLayout.setVisibility(View.VISIBLE);
                additionTime.setText(appendBean.addTime);
                // Appended pictures are bound with no video; bindImages hides the grid when the
                // list is null or empty.
                bindImages(additionImage, bean.appendComment.imageList, "", "", bean);
                additionContent.setText(bean.appendComment.appendContent);

            } else {
                additionLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 绑定卖家对追加评论的回复
         */
        private void bindSellerAppendReply(GoodsCommentDetailBean bean) {
            // The seller's reply to an appended comment lives inside the appended comment, so
            // without one there is nothing to show.
            CommodityAppendCommentBean appendBean = bean.appendComment;
            if (appendBean == null) {
                //没有追加评论数据，无需展示卖家回复
                sellerAdditionReplyLayout.setVisibility(View.GONE);
                return;
            }
            //卖家有回复，则展示
            if ((!TextUtils.isEmpty(appendBean.sellerReplyContent)) || ((appendBean.sellerReplyImageList != null) && (appendBean.sellerReplyImageList.size() > 0))) {
                // Shown when the seller replied with text or pictures; each part is shown or
                // hidden on its own.
                sellerAdditionReplyLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(appendBean.sellerReplyContent)) {
                    sellerAdditionReplyContent.setVisibility(View.VISIBLE);
                    sellerAdditionReplyContent.setText(appendBean.sellerReplyContent);
                } else {
                    sellerAdditionReplyContent.setVisibility(View.GONE);
                }
                if (appendBean.sellerReplyImageList != null && appendBean.sellerReplyImageList.size() > 0) {
                    sellerAdditionReplyImage.setVisibility(View.VISIBLE);
                    bindImages(sellerAdditionReplyImage, appendBean.sellerReplyImageList, "", "", bean);
                } else {
                    sellerAdditionReplyImage.setVisibility(View.GONE);
                }

            } else {
                sellerAdditionReplyLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 推荐标题
     */
    public static final class RecommendTitleViewHolder extends BaseViewHolder {
        /**
         * Has no views to look up; the title layout is shown as inflated.
         */
        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 加载更多评论ViewHolder
     */
    public class MoreCommentsViewHolder extends BaseViewHolder {

        /**
         * The arrow and the progress bar switch places: the arrow while idle, the progress bar
         * after a tap.
         */
        VIcon arrowIcon;
        ProgressBar loadingView;
        TextView goodCommentsText;

        public MoreCommentsViewHolder(View view) {
            super(view);
            arrowIcon = view.findViewById(R.id.arrow_down_vicon);
            // Sets the icon's glyph once at creation; it does not change per bind.
            arrowIcon.setIconData("&#xe733;");
            loadingView = view.findViewById(R.id.loading_img);
            goodCommentsText = view.findViewById(R.id.tv_good_comments);
        }

        /**
         * Each bind resets the footer to its idle state, so a recycled footer does not keep
         * showing the loading animation.
         */
        public void bindFooter(final GoodsCommentFootBean bean) {
            // Shows the adapter's current good-comment count, joined with a fixed text.
            goodCommentsText.setText(goodCommentCount + "条默认好评");
            arrowIcon.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // The click switches to the loading state at once and then asks the listener for more
            // comments; it does not wait for the load.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    //切换为加载中状态
                    arrowIcon.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    Animation loadAnim = AnimationUtils.loadAnimation(GoodsCommentAdapter.this.context, R.anim.wdb_goods_loading_anim);
                    loadingView.startAnimation(loadAnim);
                    // With no listener the footer stays in the loading state.
                    if (onMoreClickListener != null) {
                        onMoreClickListener.onMoreClick();
                    }
                }
            });
        }
    }

    /**
     * Holds the single text view of the no-comment placeholder.
     */
    public static final class EmptyTextViewHolder extends BaseViewHolder {
        public TextView emptyText;
        public EmptyTextViewHolder(View view) {
            super(view);
            emptyText = view.findViewById(R.id.empty_text);
        }

        /**
         * The placeholder's wording depends only on whether the bean carries a SKU id.
         */
        public void bindNoComment(NoCommentBean noCommentBean) {
            // An empty skuId shows the general no-comment text; a non-empty one shows the text for
            // the selected spec.
            if (TextUtils.isEmpty(noCommentBean.skuId)) {
                emptyText.setText("暂无评价");
            } else {
                emptyText.setText("该规格暂无相关评价");
            }
        }

    }

    /**
     * 预览bean
     */
    public static class CommentPreviewBean implements Serializable{
        /**
         * One preview entry per image or video cover; index is stored as a string holding its
         * position in the combined list.
         */
        public String comment;
        public String skuInfo;
        public String imageUrl;
        public String index;
    }

    /**
     * Joins every SKU title with single spaces, as in "Red XL", and adds the model prefix; with no
     * titles it shows the default label.
     */
    private String buildModelText(GoodsCommentDetailBean bean) {
        StringBuilder builder = new StringBuilder();
        if (bean.skuList != null) {
            for (int i = 0; i < bean.skuList.size(); i++) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append(" ");
                }
                builder.append(bean.skuList.get(i).skuTitle);
            }
        }

        // TextUtils.isEmpty accepts the builder as a CharSequence, so the joined text is tested
        // without converting it first.
        return "型号: " + (TextUtils.isEmpty(builder) ? "默认" : builder);
    }

    /**
     * Same joining as buildModelText but without the prefix; used as each preview entry's SKU
     * caption.
     */
    private String buildSkuTitle(GoodsCommentDetailBean bean) {
        StringBuilder builder = new StringBuilder();
        if (bean.skuList != null) {
            for (int i = 0; i < bean.skuList.size(); i++) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append(" ");
                }
                builder.append(bean.skuList.get(i).skuTitle);
            }
        }
        // An empty join, from a null or empty SKU list or only empty titles, falls back to the
        // default label.
        return TextUtils.isEmpty(builder) ? "默认" : builder.toString();
    }

    /**
     * 购买者好评数
     */
    public void setGoodCommentCount(int goodCommentCount) {
        // Only stored; footers show the new value the next time they are bound.
        this.goodCommentCount = goodCommentCount;
    }

    /**
     * Exposes the factory that converts recommend types, so callers use the same type mapping as
     * this adapter.
     */
    public RecommendHolderFactory getHolderFactory() {
        return holderFactory;
    }
}
