/*
 * Loads a goods item's description over Thor, turns its JSON items into typed beans and shows them
 * as rows of one linear vlayout section. loadDescription starts the request; onSuccess runs
 * parseDescriptions, which puts a header row first and, once a configured number of images is
 * reached, holds the rest back, then adds either a "more" row or the category tag row. Tapping
 * "more" appends the held-back items and the tags. Each bean's type is its view type, which picks
 * the holder, and binders receive the bean plus a spacing from getItemSpacing. A fold tracking
 * property waits in pendingPageProperty until an Activity context is known.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api2.GoodsThorApi;
import melrelor.holder2.ChildLayoutViewHolder;
import melrelor.holder2.CouponViewHolder;
import melrelor.holder2.DescriptionItemBinder;
import melrelor.holder2.FoldPicViewHolder;
import melrelor.holder2.GroupViewHolder;
import melrelor.holder2.ImgAlbumViewHolder;
import melrelor.holder2.ImgViewHolder;
import melrelor.holder2.MoreViewHolder;
import melrelor.holder2.NotesViewHolder;
import melrelor.holder2.TableViewHolder;
import melrelor.holder2.TagsViewHolder;
import melrelor.holder2.TextViewHolder;
import melrelor.holder2.VideoViewHolder;

public class GoodsDescriptionAdapter extends DelegateAdapter.Adapter {
    private Context context;
    /**
     * The rows actually shown; after a successful parse it is the same object as visibleItems, and
     * while it is null getItemCount is 0.
     */
    private List<BaseDescriptionBean> descriptionList;
    private String shopId;
    private String itemId;
    /**
     * Spacing values handed to each binder by getItemSpacing: 0 between joined rows, 10 by default
     * and 15 next to a separator.
     */
    private final int zeroSpacing = 0;
    private final int regularSpacing = 10;
    private final int lineSpacing = 15;
    /**
     * Every CouponViewHolder created is added here and handed out through getCouponHolders as a
     * login listener.
     */
    private List<GoodsDetailActivity.LoginSuccessListener> couponHolders = new ArrayList<>();
    /**
     * When true, coupon items (type 7) are dropped during parsing and never become rows.
     */
    private boolean hideCoupons;
    /**
     * 折叠图片阀值
     */
    private int foldThreshold = 0;

    /**
     * 已统计的图片数
     */
    private int foldedCount = 0;

    /**
     * 显示内容的集合
     */
    private List<BaseDescriptionBean> visibleItems = new ArrayList<>();

    /**
     * 折叠之外的内容集合
     */
    private List<BaseDescriptionBean> foldedItems = new ArrayList<>();

    /**
     * 分类标签数据
     */
    private List<ItemCateBean> itemCates = new ArrayList<>();

    /**
     * Page property waiting for a context, sent once the first view holder is created.
     */
    private Map<String, String> pendingPageProperty;

    /**
     * Passed into each coupon holder.
     */
    private GoodsUtTracker helper;

    public GoodsDescriptionAdapter(GoodsUtTracker helper) {
        this.helper = helper;
    }

    /**
     * Stores the ids and sends the request; the fold threshold is read from config only after the
     * request call has been made, so folding in onSuccess relies on the callback running after
     * that block.
     */
    public void loadDescription(String itemId, String shopId, boolean hideCoupons) {
        this.shopId = shopId;
        this.itemId = itemId;
        this.hideCoupons = hideCoupons;
        DetailDescRequest request = new DetailDescRequest();
        request.setItemId(itemId);
        ThorManager.getInstance().getService(GoodsThorApi.class).getDetailDesc(request, new ThorCallback<GoodsDescriptionResponse>() {
            @Override public void onSuccess(ThorStatus thorStatus, GoodsDescriptionResponse response) {
                // A null response or itemDetail leaves the list untouched, as does any failure,
                // since onFailure does nothing.
                if (response != null && response.itemDetail != null) {
                    // parseDescriptions returns null for a missing or empty item list; the else
                    // branch then builds a list holding just the header and any tags.
                    descriptionList = parseDescriptions(response.itemDetail.itemContents);
                    // A threshold of 0 turns folding off. The "more" row is added only when some
                    // content was held back after the threshold was reached.
                    if (!foldedItems.isEmpty() && foldThreshold != 0) {
                        //添加"更多"项
                        BaseDescriptionBean description = new BaseDescriptionBean();
                        // 1001 marks the "more" row, and it must be the last row because
                        // onSpreadClicked removes the last element.
                        description.setType(1001);
                        descriptionList.add(description);

                        //保存标签数据
                        itemCates = response.itemDetail.itemCates;

                        //记录ut 折叠数据
                        Map<String, String> pSpmExt = new HashMap<>();
                        pSpmExt.put("foldTag", "1");
                        pendingPageProperty = pSpmExt;
                    } else {
                        //还是将分类标签的数据添加到整体内容中
                        addItemCates(response.itemDetail.itemCates);

                        //记录ut 未折叠数据
                        Map<String, String> pSpmExt = new HashMap<>();
                        pSpmExt.put("foldTag", "0");
                        pendingPageProperty = pSpmExt;
                    }
                    // context is only assigned in onCreateViewHolder; without it the property
                    // waits there for the first holder.
                    if (context != null) {
                        // Sent at once when a holder has already supplied the context, then
                        // cleared so onCreateViewHolder does not send it a second time.
                        WDUT.appendPageProperty((Activity) context, pendingPageProperty);
                        pendingPageProperty = null;
                    }

                    notifyDataSetChanged();
                }
            }

            @Override public void onFailure(ThorException e) {

            }
        });

        try {
            // Reads WDBDetailFoldConfig.picNum; an empty value keeps the current threshold and a
            // non-numeric one is swallowed by the catch, so folding stays off while the threshold
            // is 0.
            String foldConfigPic = ConfigAgent.getConfigParams("WDBDetailFoldConfig", "picNum");
            if (!TextUtils.isEmpty(foldConfigPic)) {
                foldThreshold = Integer.valueOf(ConfigAgent.getConfigParams("WDBDetailFoldConfig", "picNum"));
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A single linear section holds every description row.
     */
    @Override public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each new holder refreshes the stored context; here and in onSuccess it is cast to
        // Activity, so the list must sit in an Activity context.
        context = viewGroup.getContext();
        // Flushes a fold property that arrived before any holder existed.
        if (pendingPageProperty != null) {
            WDUT.appendPageProperty((Activity) context, pendingPageProperty);
            pendingPageProperty = null;
        }
        RecyclerView.ViewHolder holder = null;
        // The view type is the bean type; every type that parseDescriptions, addItemCates or the
        // "more" row produce has a case here.
        switch (viewType) {
            //标题
            case 0:
                holder = new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_header_view, viewGroup, false));
                break;
            //文本
            case 1:
                holder = new TextViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_txt_view, viewGroup, false));
                break;
            //图片
            case 2:
                holder = new ImgViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_img_view, viewGroup, false), context, shopId, itemId);
                break;
            case 3:
                holder = new ChildLayoutViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_detail_child_layout, viewGroup, false), context);
                break;
            //视频
            case 4:
                holder = new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_video_container, viewGroup, false), context, itemId);
                break;
            //分割线
            case 5:
                holder = new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_line_view, viewGroup, false));
                break;
            case 6:
                holder = new NotesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_notes_view, viewGroup, false), context);
                break;
            //优惠券
            case 7:
                holder = new CouponViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_coupon_layout, viewGroup, false), shopId, helper);
                // Kept so callers of getCouponHolders can reach every coupon row as a login
                // listener.
                couponHolders.add((CouponViewHolder) holder);
                break;
            case 8:
                holder = new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_group_view, viewGroup, false), context);
                break;
            case 14:
                holder = new TableViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_table_content_layout, viewGroup, false));
                break;
            //原视频
            case 11:
                // Same holder as type 4; parsing sets videoType to "3" on these beans.
                holder = new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_video_container, viewGroup, false), context, itemId);
                break;
            case 13:
                holder = new ImgAlbumViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_img_album_view, viewGroup, false));
                break;

            //分类标签
            case 1000:
                holder = new TagsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_tags_view, viewGroup, false), context, shopId);
                break;

            case 10000:
                holder = new FoldPicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_fold_pic_ll, viewGroup, false));
                break;

            //更多宝贝详情
            case 1001:
                holder = new MoreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wdb_goods_description_more_view, viewGroup, false));
                ((MoreViewHolder) holder).setOnMoreClickListener(new MoreViewHolder.OnMoreClickListener() {
                    @Override
                    public void onSpreadClicked() {
                        // Drops the trailing "more" row that onSuccess added last, then appends
                        // the folded items and the held-back tags in that order before refreshing.
                        descriptionList.remove(descriptionList.size() - 1);
                        descriptionList.addAll(foldedItems);
                        addItemCates(itemCates);
                        notifyDataSetChanged();
                        WDUT.commitClickEvent("item_spread");
                    }
                });
                break;
        }
        return holder;
    }

    /**
     * Rules apply in order: position 1 gets 0; an image or album (2 or 13) right after another
     * gets 0; a separator (5) as this or the previous row gets 15; a tag row gets 0; anything else
     * gets 10. For [header, text, img, img, line, text], positions 1 to 5 get 0, 10, 0, 15, 15.
     * Position 0 would read index -1, but the header is a SimpleViewHolder and never asks for
     * spacing.
     */
    private int getItemSpacing(int position) {
        if (position == 1) {//第一个标题和第二个描述不需要间隙
            return zeroSpacing;
        }
        int currentType = descriptionList.get(position).getType();
        if ((currentType == 2 || currentType == 13)
                && (descriptionList.get(position - 1).getType() == 2
                || descriptionList.get(position - 1).getType() == 13)) {
            //同类型相邻的不用设置间隙
            return zeroSpacing;
        }
        // Checked before the tag rule, so a tag row after a separator gets 15, not 0.
        if (currentType == 5 || descriptionList.get(position - 1).getType() == 5) {
            return lineSpacing;
        } else if (currentType == 1000) {
            //分类标签不设置间隙
            return zeroSpacing;
        } else {
            return regularSpacing;
        }
    }

    /**
     * Holders are therefore created and recycled per bean type.
     */
    @Override public int getItemViewType(int position) {
        return descriptionList.get(position).getType();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only holders implementing DescriptionItemBinder take data; header and separator rows are
        // SimpleViewHolders whose layouts need no binding.
        if (viewHolder instanceof DescriptionItemBinder) {
            ((DescriptionItemBinder) viewHolder).bind(position, viewHolder.itemView, descriptionList.get(position), getItemSpacing(position));
        } else {
            SimpleViewHolder simpleViewHolder = (SimpleViewHolder) viewHolder;
        }
    }

    @Override public int getItemCount() {
        return descriptionList == null ? 0 : descriptionList.size();
    }

    public List<GoodsDetailActivity.LoginSuccessListener> getCouponHolders() {
        return couponHolders;
    }

    /**
     * Appends one type-1000 row wrapping the whole tag list; null or empty tags add nothing. If
     * nothing has loaded yet, the list is created with the header row first so the tags are never
     * row 0.
     */
    public void addItemCates(List<ItemCateBean> tags) {
        if (tags != null && tags.size() > 0) {
            DescriptionTagsBean tagsBean = new DescriptionTagsBean();
            tagsBean.setTags(tags);
            tagsBean.setType(1000);
            if (descriptionList == null) {
                descriptionList = new ArrayList<>();

                BaseDescriptionBean navigation = new BaseDescriptionBean(0);
                descriptionList.add(navigation);
            }

            descriptionList.add(tagsBean);
        }
    }

    //解析描述内容，返回显示内容的集合
    public List<BaseDescriptionBean> parseDescriptions(JSONArray descriptions) {
        // Null and empty input both return null, and no header row is added in either case.
        if (descriptions == null) {
            return null;
        }
        if (descriptions.size() == 0) {
            return null;
        }
        // The header goes into visibleItems first, so it is row 0 and the first content row is
        // position 1, which getItemSpacing gives no gap.
        BaseDescriptionBean navigation = new BaseDescriptionBean(0);
        visibleItems.add(navigation);
        for (int i = 0; i < descriptions.size(); i++) {
            JSONObject jsonObject = descriptions.getJSONObject(i);
            if (jsonObject != null) {
                String jsonStr = jsonObject.toJSONString();
                // Each item is parsed twice: once as the base bean just to read type, then as the
                // concrete bean for that type.
                BaseDescriptionBean txtBean = FastJsonConverUtil.JsonToObject(jsonStr, BaseDescriptionBean.class);
                switch (txtBean.type) {
                    //文本
                    case 1:
                        DescriptionTxtBean bean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionTxtBean.class);
                        // Text items with empty text are dropped.
                        if (!TextUtils.isEmpty(bean.text)) {
                            addDescription(false, bean);
                        }
                        break;
                    //图片，计入折叠图片数
                    case 2:

                        DescriptionImgBean imgBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionImgBean.class);

                        // Only images pass true, so only they count toward the fold threshold.
                        addDescription(true, imgBean);

                        break;
                    case 3:
                        DescriptionGoodsBean goodsBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionGoodsBean.class);
                        addDescription(false, goodsBean);
                        break;
                    //原视频
                    case 11:
                        DescriptionVideoBean primeVideoBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionVideoBean.class);
                        primeVideoBean.videoType = "3";
                        addDescription(false, primeVideoBean);
                        break;
                    //视频
                    case 4:
                        DescriptionVideoBean videoBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionVideoBean.class);
                        addDescription(false, videoBean);
                        break;

                    case 6:
                        DescriptionNotesBean notesBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionNotesBean.class);
                        addDescription(false, notesBean);
                        break;
                    //分割线
                    case 5:
                        BaseDescriptionBean lineBean = FastJsonConverUtil.JsonToObject(jsonStr, BaseDescriptionBean.class);
                        addDescription(false, lineBean);
                        break;
                    //优惠券
                    case 7:
                        if (!hideCoupons) {
                            DescriptionCouponBean couponBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionCouponBean.class);
                            if (couponBean.coupon != null) {
                                // statusType 0 maps to status 0 and any other value to 2; a coupon
                                // item without a coupon object is still added.
                                if (couponBean.coupon.statusType == 0) {
                                    couponBean.coupon.status = 0;
                                } else {
                                    couponBean.coupon.status = 2;
                                }
                            }
                            addDescription(false, couponBean);
                        }
                        break;
                    case 8:
                        DescriptionGroupBean groupBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionGroupBean.class);
                        addDescription(false, groupBean);
                        break;
                    case 14:
                        DescriptionTableContent contentBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionTableContent.class);
                        addDescription(false, contentBean);
                        break;
                    case 13:
                        DescriptionImgAlbum imgAlbum = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionImgAlbum.class);
                        addDescription(false, imgAlbum);
                        break;

                    case 10000:
                        DescriptionFoldPicBean foldBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionFoldPicBean.class);
                        addDescription(false, foldBean);
                        break;

                    // Unknown types are dropped.
                    default:
                        break;
                }
            }
        }

        // Returns the field itself, so the caller and visibleItems share one list.
        return visibleItems;
    }

    /**
     * With threshold 0 everything stays visible. Otherwise an item is held back once foldedCount
     * has reached the threshold, and the count grows only after an image is placed. Threshold 3
     * over img, img, txt, img, txt, img: the first four are visible and the count ends at 3, then
     * txt and img fold, because the check comes before the increment. Once folding starts, every
     * later item folds, images or not.
     */
    private void addDescription(boolean hasImg, BaseDescriptionBean descriptionBean) {
        if (foldThreshold == 0) {//未配置折叠阀值
            visibleItems.add(descriptionBean);
        } else {//已配置折叠阀值
            if (foldedCount >= foldThreshold) {
                foldedItems.add(descriptionBean);
            } else {
                visibleItems.add(descriptionBean);
            }

            if (hasImg) {
                foldedCount++;
            }
        }
    }

    public static final class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
