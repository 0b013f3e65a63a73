/*
 * Builds the item-description section of a goods detail page as one vlayout delegate adapter.
 * loadDescriptions requests the description, parseDescriptions turns each JSON entry into a typed
 * bean, and addDescription splits the beans into a visible list and a folded list once the
 * configured number of pictures is reached. When pictures exceed that number, a type-1001 more row
 * is appended, and clicking it appends the folded beans and the category tags; otherwise
 * everything is shown at once. Each bean's type is also its RecyclerView view type, which
 * onCreateViewHolder maps to a holder and spacingFor turns into a top spacing. A fold flag is
 * reported as a page property, held back until a view holder supplies a Context.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionCouponBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionFoldPicBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionGoodsBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionGroupBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionImgAlbum;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionImgBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionNotesBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionTableContent;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionTagsBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionTxtBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionVideoBean;
import com.jalnelix.android.wdb.goods.bean.description.ItemCateBean;
import com.jalnelix.android.wdb.goods.bean.request.DetailDescRequest;
import com.jalnelix.android.wdb.goods.bean.response.GoodsDescriptionResponse;
import com.jalnelix.android.wdb.goods.util.GoodsDetailCallback;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionCouponVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionFoldPicVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionGoodsVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionGroupVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionImgAlbumVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionImgVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionMoreVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionNoteVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionTableContentVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionTagsVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionTxtVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionVH;
import com.jalnelix.android.wdb.goods.viewholder.DescriptionVideoVH;
import melrelor.service.CommentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情描述模块的适配器
 */

public class IntroduceModuleAdapter extends DelegateAdapter.Adapter {


    /**
     * The list the RecyclerView shows. getItemCount treats null as empty. After a response with
     * content, it is the same object as visibleDescriptions.
     */
    private List<BaseDescriptionBean> descriptions;
    /**
     * Spacing values that spacingFor passes to each DescriptionVH on bind, chosen by the types of
     * neighbouring items.
     */
    private final int normalSpacing = 10;
    private final int noSpacing = 0;
    private final int lineSpacing = 15;
    private Context context;
    /**
     * Each DescriptionCouponVH created is appended here and this class never removes any, so the
     * list can hold recycled holders that are no longer on screen.
     */
    private List<GoodsDetailActivity.CouponHolder> couponHolders = new ArrayList<>();
    private String shopId;
    private String itemId;

    private GoodsDetailCallback goodsCallback;
    private boolean hideCoupons;

    /**
     * Number of pictures shown before folding, read from remote config. 0 turns folding off.
     */
    private int foldCount = 0;
    /**
     * Count of type-2 pictures seen by addDescription, including those sent to the folded list, so
     * it can exceed foldCount.
     */
    private int imageCount = 0;

    /**
     * Beans shown before the fold. parseDescriptions appends to it, starting with a header bean,
     * and returns it.
     */
    private List<BaseDescriptionBean> visibleDescriptions = new ArrayList<>();
    /**
     * Beans after the fold point. They are appended to descriptions either at once when there is
     * no more row, or when the more row is clicked.
     */
    private List<BaseDescriptionBean> foldedDescriptions = new ArrayList<>();
    /**
     * Category tags held back until the more row is clicked. Only the folding branch sets this.
     */
    private List<ItemCateBean> itemCates = new ArrayList<>();
    /**
     * Page property waiting for a context, sent once the first view holder is created.
     */
    private Map<String, String> pendingPageProperty;

    public IntroduceModuleAdapter(GoodsDetailCallback goodsCallback) {
        this.goodsCallback = goodsCallback;
    }

    /**
     * Stores the ids and the coupon flag that parsing and holder creation use later, starts the
     * description request, then reads the fold threshold.
     */
    public void loadDescriptions(final String itemId,final String shopId,final boolean hideCoupons) {
        this.shopId=shopId;
        this.itemId = itemId;
        this.hideCoupons= hideCoupons;

        DetailDescRequest request = new DetailDescRequest();
        request.setItemId(itemId);

        // 获取itemDesc(描述信息)
        ThorManager.getInstance().getService(CommentService.class).getItemDescription(request, new ThorCallback<GoodsDescriptionResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, GoodsDescriptionResponse response) {
                parseResponse(thorStatus,response);
            }


            @Override
            public void onFailure(ThorException e) {

            }

            public void parseResponse(ThorStatus thorStatus,GoodsDescriptionResponse response){
                // A missing response or itemDetail leaves the list and the display as they were,
                // and no page property is sent.
                if (null == response || null == response.itemDetail) {
                    return;
                }

                // parseDescriptions returns null for missing or empty content, which the else
                // branch tolerates.
                descriptions = parseDescriptions(response.itemDetail.itemContents);
                // Folding applies only with a nonzero threshold and more pictures than it. With
                // foldCount 3, four pictures give imageCount 4 > 3, so the more row is added.
                // Exactly three pictures followed by text give imageCount 3, so the trailing text
                // is appended directly in the else branch.
                if (imageCount > foldCount && foldCount != 0) {
                    // 插入一个折叠项
                    BaseDescriptionBean moreDescriptionBean = new BaseDescriptionBean();
                    // Type 1001 is the more row. It must stay the last element, because the click
                    // handler removes descriptions.size() - 1.
                    moreDescriptionBean.setType(1001);
                    descriptions.add(moreDescriptionBean);
                    // The tags are kept rather than added, so they end up after the folded content
                    // once it is expanded.
                    itemCates = response.itemDetail.itemCates;
                    Map<String, String> map = new HashMap<>();
                    map.put("foldTag", "1");
                    sendPageProperty(map);

                } else {
                    // 不需要折叠时，最后一张图之后的内容也要展示
                    if (descriptions != null) {
                        descriptions.addAll(foldedDescriptions);
                    }
                    // Appends a type-1000 tag row after the content. If descriptions is still
                    // null, addItemCates creates the list with a header first.
                    addItemCates(response.itemDetail.itemCates);
                    Map<String, String> map = new HashMap<>();
                    map.put("foldTag", "0");
                    sendPageProperty(map);
                }
                notifyDataSetChanged();
            }
        });
        // foldCount is only read here, after the request is issued. parseResponse uses it through
        // addDescription, so the threshold applies only to a response handled after this block. A
        // missing or non-numeric value leaves foldCount unchanged (0 on first use), which means no
        // folding.
        try {
            if(!TextUtils.isEmpty(ConfigAgent.getConfigParams("WDBDetailFoldConfig","picNum"))){
                foldCount = Integer.valueOf(ConfigAgent.getConfigParams("WDBDetailFoldConfig","picNum"));

            }
        } catch (Exception e) {

        }

    }

    /**
     * Reports the map at once when a Context exists. Otherwise it keeps only the latest map for
     * onCreateViewHolder. The cast requires the Context to be an Activity.
     */
    private void sendPageProperty(Map<String, String> map) {
        if (context == null) {
            pendingPageProperty = map;
            return;
        }
        WDUT.appendPageProperty((Activity) context, map);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Holder creation supplies the Context that sendPageProperty uses and that several holders
        // receive.
        context = parent.getContext();
        // Flushes, once, a fold flag that arrived before any holder was created.
        if (pendingPageProperty != null) {
            WDUT.appendPageProperty((Activity) context, pendingPageProperty);
            pendingPageProperty = null;
        }
        // Every type that parseDescriptions, parseResponse and addItemCates can put in
        // descriptions has a case here. 0 (header) and 5 (divider line) share DescriptionLineVH
        // with different layouts, and 4 and 11 share the video holder.
        switch (viewType) {
            case 0:
                viewHolder = new DescriptionLineVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_header_view, parent, false));
                break;
            case 5:
                viewHolder = new DescriptionLineVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_line_view, parent, false));
                break;
            case 1:
                viewHolder = new DescriptionTxtVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_txt_view, parent, false));
                break;
            case 2:
                viewHolder = new DescriptionImgVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_img_view, parent, false), context, shopId, itemId);
                break;
            case 7:
                viewHolder = new DescriptionCouponVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_coupon_layout, parent, false), shopId, goodsCallback);
                // Kept so that getCouponHolders can expose the coupon holders to the detail page.
                couponHolders.add((DescriptionCouponVH) viewHolder);

                break;
            case 6:
                viewHolder = new DescriptionNoteVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_notes_view, parent, false), context);
                break;
            case 4:
                viewHolder = new DescriptionVideoVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_video_container, parent, false), context, itemId);
                break;
            case 3:
                viewHolder = new DescriptionGoodsVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_detail_child_layout, parent, false), context);
                break;
            case 13:
                viewHolder = new DescriptionImgAlbumVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_img_album_view, parent, false));
                break;
            case 8:
                viewHolder = new DescriptionGroupVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_group_view, parent, false), context);
                break;
            case 14:
                viewHolder = new DescriptionTableContentVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_table_content_layout, parent, false));
                break;
            case 1000:
                viewHolder = new DescriptionTagsVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_tags_view, parent, false), context, shopId);
                break;
            case 11:
                viewHolder = new DescriptionVideoVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_video_container, parent, false), context, itemId);
                break;
            case 10000:
                viewHolder = new DescriptionFoldPicVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_fold_pic_ll, parent, false));
                break;
            case 1001:
                viewHolder = new DescriptionMoreVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_description_more_view, parent, false));

                ((DescriptionMoreVH) viewHolder).setOnMoreClickListener(new DescriptionMoreVH.OnMoreClickListener() {
                    @Override
                    public void onMoreClick() {

                        // 将foldDescriptions加入原描述中，去掉原描述中的moreVH，最后加入推荐 标签
                        descriptions.remove(descriptions.size() - 1);
                        descriptions.addAll(foldedDescriptions);
                        addItemCates(itemCates);
                        notifyDataSetChanged();
                        WDUT.commitClickEvent("item_spread");
                    }
                });
                break;
            default:
                break;

        }
        return viewHolder;

    }

    /**
     * Picks the top spacing for the item at position from its own type and the type of the item
     * before it. A picture after a picture gives 0. Anything next to a divider (type 5) gives 15.
     * A tag row otherwise gives 0. Text after a picture gives 10.
     */
    private int spacingFor(int position) {
        // Position 1 is the first item after the header. Position 0 is always a header bound
        // without spacing, so position - 1 below is never negative.
        if (position == 1) {
            return noSpacing;
        }
        BaseDescriptionBean currentDescriptionBean = descriptions.get(position);
        // Types 2 (picture) and 13 (album) both count as images for this join check.
        if (currentDescriptionBean.getType() == 2 || currentDescriptionBean.getType() == 13) {
            if (descriptions.get(position - 1).getType() == 2 || descriptions.get(position - 1).getType() == 13) {
                return noSpacing;
            }
        }
        // The divider check comes first, so a tag row right after a divider gets 15 rather than 0.
        if (currentDescriptionBean.getType() == 5 || descriptions.get(position - 1).getType() == 5) {
            return lineSpacing;
        } else if (currentDescriptionBean.getType() == 1000) {
            return noSpacing;

        } else {
            return normalSpacing;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean type is used directly as the view type, matching the cases in
        // onCreateViewHolder.
        return descriptions.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only DescriptionVH holders receive data and spacing. Header and divider rows use
        // DescriptionLineVH and stay as inflated.
        if (holder instanceof DescriptionVH) {
            ((DescriptionVH) holder).bind(position, holder.itemView, descriptions.get(position), spacingFor(position));
        } else {
            // 分隔行没有数据需要绑定
            DescriptionLineVH lineVH = (DescriptionLineVH) holder;
        }
    }

    @Override
    public int getItemCount() {
        return descriptions == null ? 0 : descriptions.size();
    }


    public List<GoodsDetailActivity.CouponHolder> getCouponHolders() {
        return couponHolders;
    }

    /**
     * Appends one tag row (type 1000) holding all the given categories. Null or empty input adds
     * nothing. When descriptions is null, a header bean goes first, so position 0 is always a
     * header.
     */
    public void addItemCates(List<ItemCateBean> itemCateBeans) {
        if (itemCateBeans != null && itemCateBeans.size() > 0) {
            DescriptionTagsBean descriptionTagsBean = new DescriptionTagsBean();
            descriptionTagsBean.setTags(itemCateBeans);
            descriptionTagsBean.setType(1000);
            if (descriptions == null) {
                descriptions = new ArrayList<BaseDescriptionBean>();
                BaseDescriptionBean baseDescriptionBean = new BaseDescriptionBean(0);
                descriptions.add(baseDescriptionBean);

            }
            descriptions.add(descriptionTagsBean);
        }
    }

    /**
     * Converts each JSON entry to a bean of the class that matches its type and routes it through
     * addDescription. Null entries, entries of unknown type and empty text entries are dropped.
     * Returns visibleDescriptions itself with a type-0 header first, or null when there is no
     * content.
     */
    public List<BaseDescriptionBean> parseDescriptions(JSONArray itemContents) {
        if (itemContents == null) {
            return null;
        }
        if (itemContents.size() == 0) {
            return null;
        }
        // This list is not cleared here, so each call appends another header and its entries to
        // what is already there.
        BaseDescriptionBean headerBean = new BaseDescriptionBean(0);
        visibleDescriptions.add(headerBean);
        for (int i = 0; i < itemContents.size(); i++) {
            JSONObject jsonObject = itemContents.getJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            String paramString = jsonObject.toJSONString();
            // Each entry is parsed once as a base bean to read its type, then again as the
            // concrete class below.
            BaseDescriptionBean baseDescriptionBean = FastJsonConverUtil.JsonToObject(paramString, BaseDescriptionBean.class);
            switch (baseDescriptionBean.type) {
                case 6:
                    addDescription(false, FastJsonConverUtil.JsonToObject(paramString, DescriptionNotesBean.class));
                    break;
                case 1:
                    DescriptionTxtBean bean = FastJsonConverUtil.JsonToObject(paramString, DescriptionTxtBean.class);
                    // 文本为空不展示
                    if (!TextUtils.isEmpty(bean.text)) {
                        addDescription(false, bean);
                    }
                    break;
                case 2:
                    addDescription(true, FastJsonConverUtil.JsonToObject(paramString, DescriptionImgBean.class));
                    break;
                case 4:
                    addDescription(false, FastJsonConverUtil.JsonToObject(paramString, DescriptionVideoBean.class));
                    break;
                case 11:// 此类视频的 videoType 固定为 "3"
                    DescriptionVideoBean videoBean = FastJsonConverUtil.JsonToObject(paramString, DescriptionVideoBean.class);
                    videoBean.videoType = "3";
                    addDescription(false, videoBean);
                    break;
                case 13:
                    addDescription(false, FastJsonConverUtil.JsonToObject(paramString, DescriptionImgAlbum.class));
                    break;
                case 5:
                    addDescription(false, FastJsonConverUtil.JsonToObject(paramString, BaseDescriptionBean.class));
                    break;
                case 3:
                    addDescription(false, FastJsonConverUtil.JsonToObject(paramString, DescriptionGoodsBean.class));
                    break;
                case 7:
                    // When hideCoupons is set, coupon entries are skipped entirely, so no type-7
                    // row or coupon holder appears.
                    if (!hideCoupons) {
                        DescriptionCouponBean bean1 = FastJsonConverUtil.JsonToObject(paramString, DescriptionCouponBean.class);
                        if (null != bean1.coupon) {
                            // A statusType of 0 maps to status 0, and any other value maps to
                            // status 2.
                            if(bean1.coupon.statusType == 0) {
                                bean1.coupon.status = 0;
                            }else{
                                bean1.coupon.status = 2;
                            }
                        }
                        addDescription( false, bean1);
                    }
                    break;
                case 8:
                    addDescription( false, FastJsonConverUtil.JsonToObject(paramString, DescriptionGroupBean.class));
                    break;
                case 14:
                    addDescription( false, FastJsonConverUtil.JsonToObject(paramString, DescriptionTableContent.class));
                    break;
                case 10000:
                    addDescription( false, FastJsonConverUtil.JsonToObject(paramString, DescriptionFoldPicBean.class));
                    break;
                default:
                    break;
            }
        }
        return visibleDescriptions;
    }

    /**
     * With a threshold set, an item is visible only while fewer than foldCount pictures have been
     * counted. The count rises after the check, so the picture that reaches the threshold is still
     * visible. With foldCount 2, the sequence picture, text, picture, text shows the first three
     * items and folds the final text. Only type-2 pictures count; albums (13) do not.
     */
    private void addDescription( boolean isImg, BaseDescriptionBean descriptionBean) {
        // 如果foldCount=0，就不折叠
        if (foldCount == 0) {
            visibleDescriptions.add(descriptionBean);
        } else {
            if (imageCount < foldCount) {
                visibleDescriptions.add(descriptionBean);
            } else {
                foldedDescriptions.add(descriptionBean);
            }
            if (isImg) {
                imageCount++;
            }
        }
    }

    /**
     * Holder for rows with nothing to bind: the header (type 0) and the divider lines (type 5).
     */
    public static final class DescriptionLineVH extends RecyclerView.ViewHolder {

        public DescriptionLineVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
