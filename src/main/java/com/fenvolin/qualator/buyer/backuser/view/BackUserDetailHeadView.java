/*
 * Renders the header of a returning-customer detail page: the author's avatar, nickname, member
 * badge, post text, date, image grid, up to five recommended items, and a shop card with a collect
 * button. setData must run before any click handler fires, because the handlers and isSelfSaying
 * all read detailResponse. Two checks built on that state decide what a viewer may do.
 * isSelfSaying (the logged-in user wrote the post) unlocks the add-image and delete actions and
 * the invalid-item overlays. canOpenProfile (a logged-in shop owner) allows opening the author's
 * profile. Deleting asks for confirmation in a dialog, calls the delete API and reports success
 * through SayingDeleteListener.
 */
package com.fenvolin.qualator.buyer.backuser.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserDetailResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.fenvolin.qualator.buyer.backuser.bean.DeleteSayingRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.network.vap.core.VapClient;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回头客详情栏目的headview
 */
public class BackUserDetailHeadView extends LinearLayout {

    /**
     * Assigned in setData. Every click handler, isSelfSaying and updateDeleteButton read it, so it
     * must be non-null before any of them run.
     */
    private BackUserDetailResponse detailResponse;
    /**
     * Copied from detailResponse.shopOwner in setData and read only by canOpenProfile; it stays
     * false until setData runs.
     */
    private boolean isShopOwner;//当前账户是否为该店铺的店主
    private Context context;

    private TextView nicknameText;
    private TextView memberTagText;
    private TextView descText;
    private TextView contentText;
    private TextView dateText;
    private BackUserNineImgView nineImgView;
    private View recLayout;
    private TextView addImgText;
    private TextView deleteText;
    private WdImageView headerImage;
    private PraiseLayout praiseLayout;
    private ImageView selectTagIcon;

    //回头客底部店铺
    private WdImageView shopLogoImage;
    private TextView shopNameText;
    private TextView shopDescText;
    private CollectShopButton collectButton;
    /**
     * itemIds lists the five recommended-item slots in display order. setData appends their views
     * to itemViews in that order, so recItems index i fills slot item_(i+1).
     */
    private final int itemCount = 5;
    private List<View> itemViews = new ArrayList<>(itemCount);
    private int[] itemIds = new int[]{R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};

    /**
     * Set through setOnDelectSayingListener and called only after the server confirms a deletion.
     */
    private SayingDeleteListener deleteListener;

    /**
     * True only when a user is logged in, has a non-empty id, and that id equals the post author's
     * userId.
     */
    private boolean isSelfSaying() {
        return WdLogin.getInstance().isLogin() && !TextUtils.isEmpty(WdLogin.getInstance().getUserId())
                && WdLogin.getInstance().getUserId().equals(detailResponse.saying.authorInfo.userId);
    }

    /**
     * 头像链接控制
     *
     * @return true 表示可以跳转
     */
    private boolean canOpenProfile() {
        // A shop owner who is no longer logged in is refused, so a stale shopOwner flag alone does
        // not grant access.
        return isShopOwner && WdLogin.getInstance().isLogin();
    }


    /**
     * Each constructor stores the context and inflates at once, so the child views exist before
     * setData is called.
     */
    public BackUserDetailHeadView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BackUserDetailHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public BackUserDetailHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the layout directly into this view, then caches the child views. Only the avatar
     * listener is attached here, since the other listeners need data from setData.
     */
    private void initViews() {
        View.inflate(context, R.layout.wdb_backuser_detail_headview, this);
        nicknameText = findViewById(R.id.tv_shop_name);
        memberTagText = findViewById(R.id.tv_member);
        descText = findViewById(R.id.tv_times);

        dateText = findViewById(R.id.tv_date);
        addImgText = findViewById(R.id.tv_add_img);
        deleteText = findViewById(R.id.tv_delete);
        contentText = findViewById(R.id.tv_content);

        recLayout = findViewById(R.id.rec_layout);

        headerImage = findViewById(R.id.img_header);
        praiseLayout = findViewById(R.id.praise_layout);

        nineImgView = findViewById(R.id.img_nine_grid);
        selectTagIcon = findViewById(R.id.good_select_tag_icon);

        headerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the viewing shop owner or the post's author can open the author's profile;
                // for anyone else the tap does nothing. A click event carrying the author's userId
                // is logged before navigating.
                if (canOpenProfile() || isSelfSaying()) {
                    HashMap<String, String> ut = new HashMap<String, String>();
                    ut.put("userId", detailResponse.saying.authorInfo.userId);
                    WDUT.commitClickEvent("shop_back_user", ut);
                    Nav.from(v.getContext()).toUri
                            ("weidianbuyer://wdb/person_profile?userId=" + detailResponse.saying.authorInfo.userId);
                }
            }
        });

        shopLogoImage = findViewById(R.id.img_shop_logo);
        collectButton = findViewById(R.id.btn_collect);
        shopNameText = findViewById(R.id.tv_shop_name);
        shopDescText = findViewById(R.id.tv_backuser);



    }

    /**
     * Binds one full response in order: author block, date label, highlight icon, member badge,
     * image grid, recommended items, shop card, collect button, and finally the delete action. The
     * nested objects it dereferences (saying, authorInfo, memberInfo, shopInfo) must be non-null.
     */
    public void setData(final BackUserDetailResponse detail) {
        detailResponse = detail;

        isShopOwner = detailResponse.shopOwner;

        headerImage.load(detail.saying.authorInfo.userHeadUrl);
        nicknameText.setText(detail.saying.authorInfo.userNickName);
        descText.setText(detail.saying.authorInfo.userDesc);
        contentText.setText(detail.saying.text);


        // getDayRelation picks the label: 1 is today, 2 is yesterday, and anything else (including
        // 3 for tomorrow) falls through to the date format. For example, a createTime from three
        // days ago yields 0 and prints as yyyy.MM.dd in the device's default time zone.
        int relation = getDayRelation(detail.saying.createTime);
        if (relation == 1) {
            dateText.setText("今天");
        } else if (relation == 2) {
            dateText.setText("昨天");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String dateStr = dateFormat.format(new Date(detail.saying.createTime));
            dateText.setText(dateStr);
        }

        // The icon is set in both branches, so a second setData call on the same view also clears
        // an earlier highlight.
        if (detailResponse.saying.top) {
            selectTagIcon.setVisibility(VISIBLE);
        } else {
            selectTagIcon.setVisibility(GONE);
        }

        // Gathers the five slot views in itemIds order; setRecItems indexes this list in step with
        // recItems.
        for (int i = 0; i < itemCount; i++) {
            final View v = findViewById(itemIds[i]);
            itemViews.add(v);
        }
        /**设置回头客 数据 */
        setTag(detail.saying.authorInfo.memberInfo.level);
        // Placed after detailResponse is assigned, because setImageList consults isSelfSaying,
        // which reads it.
        setImageList(detailResponse.saying.imgList, detailResponse.saying.shopId);

        setRecItems(detailResponse.saying.recItems);

        /**设置底部店铺 数据 */
        shopLogoImage.load(detailResponse.shopInfo.shopLogo);
        shopNameText.setText(detailResponse.shopInfo.shopName);
        shopDescText.setText(detailResponse.shopInfo.shopDesc);
        // The button needs the shop id before any tap, both to open the shop and to send collect
        // or cancel requests.
        collectButton.setShopId(detailResponse.shopInfo.shopId);

        shopLogoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", detail.shopInfo.shopId);
                WDBRoute.shopDetail(v.getContext(), params);
            }
        });

        // These callbacks only log statistics: type 0 when a tap collects, 1 when it uncancels or
        // a failed collect is reverted, 2 when the button opens the shop.
        collectButton.setCallback(new CollectShopButton.CollectCallback() {
            @Override
            public void onClick(boolean followed) {
                Map<String, String> ut = new HashMap<>();
                ut.put("type", followed ? "0" : "1");
                WDUT.commitClickEvent("shop_back_collect", ut);
            }

            @Override
            public void onShopOpen() {
                Map<String, String> ut = new HashMap<>();
                ut.put("type", "2");
                WDUT.commitClickEvent("shop_back_collect", ut);
            }
        });
        // setFollow(true) turns the button into an enter-shop button for an already collected
        // shop; false makes it a collect button.
        collectButton.setFollow(detailResponse.shopInfo.hasFavorite);
        //是本人的店铺 隐藏按钮
        if (detailResponse.shopOwner) {
            collectButton.setVisibility(GONE);
        } else {
            collectButton.setVisibility(VISIBLE);
        }

        // Runs last, once detailResponse is in place, because isSelfSaying decides whether delete
        // is offered.
        updateDeleteButton();
    }

    /**
     * Independent of setData; the praise list and its total count are handed straight to
     * praiseLayout.
     */
    public void setPraiseList(List<BackUserFavourInfo> list, int favourCount) {
        praiseLayout.setFavourData(list, favourCount);
    }

    /**
     * 会员类型 0-普卡会员,1-银卡会员,2-金卡会员,3-黑卡会员,其他不显示
     *
     * @param level 会员类型
     */
    private void setTag(int level) {
        switch (level) {
            case 0:
                memberTagText.setVisibility(VISIBLE);
                memberTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_normal));
                memberTagText.setText("微店普卡会员");
                break;
            case 1:
                memberTagText.setVisibility(VISIBLE);
                memberTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_silver));
                memberTagText.setText("微店银卡会员");
                break;
            case 2:
                memberTagText.setVisibility(VISIBLE);
                memberTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_gold));
                memberTagText.setText("微店金卡会员");
                break;
            case 3:
                memberTagText.setVisibility(VISIBLE);
                memberTagText.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_user_black));
                memberTagText.setText("微店黑卡会员");
                break;
            default:
                memberTagText.setVisibility(GONE);
                memberTagText.setText("");
                break;
        }
    }

    /**
     * With no images, the author sees an add-image entry and other viewers see nothing. With
     * images, the grid gets a fresh adapter before setImgData, because the grid creates its image
     * views through that adapter and stops adding views without it.
     */
    private void setImageList(final List<String> imgList, final String shopId) {
        if (imgList == null || imgList.isEmpty()) {
            if (isSelfSaying()) {//说说是自己的
                addImgText.setVisibility(VISIBLE);
                addImgText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        WDUT.commitClickEvent("shop_back_add_pic");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("saying_model", detailResponse.saying);
                        bundle.putString("shopId", shopId);
                        // The editor receives the whole saying under "saying_model" plus the
                        // shopId, so it can attach images to this post.
                        WDBRoute.backUserEdit(context, bundle);
                    }
                });
            } else {//不是自己的说说
                addImgText.setVisibility(GONE);
                addImgText.setOnClickListener(null);
            }
            nineImgView.setVisibility(GONE);
        } else {//9宫格图片展示
            addImgText.setOnClickListener(null);
            addImgText.setVisibility(GONE);
            nineImgView.setVisibility(VISIBLE);
            // defineImg loads each URL when the grid lays out. ItemClick copies the list into an
            // ArrayList for the bundle and passes the tapped position, so the image viewer opens
            // at that image.
            NineImgAdapter<String> adapter = new NineImgAdapter<String>() {
                @Override
                public void defineImg(Context context, WdImageView wdImageView, String imgSrc) {
                    wdImageView.load(imgSrc);
                }

                @Override
                public void ItemClick(Context context, WdImageView wdImageView, int position, String imgSrc) {
                    WDUT.commitClickEvent("shop_back_pic");
                    ArrayList<String> listUrl = new ArrayList<>();
                    listUrl.addAll(imgList);
                    Bundle data = new Bundle();
                    data.putStringArrayList("listUrl", listUrl);
                    data.putInt("position", position);
                    WDBRoute.commentImage(BackUserDetailHeadView.this.context, data);
                }
            };
            nineImgView.setAdapter(adapter);
            nineImgView.setImgData(imgList);
        }

    }

    /**
     * Pairs slots with items up to the shorter of the two lists, so at most five items appear. For
     * example, with three items, slots 1 to 3 are filled and slots 4 and 5 keep whatever
     * visibility they already had. An empty or null list hides the whole recommendation block.
     */
    private void setRecItems(List<BackBuyListResponse.Item> items) {
        if (items == null || items.size() == 0) {
            recLayout.setVisibility(GONE);
        } else {
            recLayout.setVisibility(VISIBLE);
            for (int i = 0; i < items.size() && i < itemViews.size(); i++) {
                final View v = itemViews.get(i);
                final BackBuyListResponse.Item item = items.get(i);
                // A null entry hides its slot instead of binding empty data.
                if (item == null) {
                    v.setVisibility(GONE);
                } else {
                    v.setVisibility(VISIBLE);
                    final WdImageView imageView = v.findViewById(R.id.item_img);
                    TextView priceText = v.findViewById(R.id.item_price);
                    final View overLayer = v.findViewById(R.id.over_layer);
                    // The overlay is reset to hidden first, so only the invalid-item branch below
                    // can show it.
                    overLayer.setVisibility(GONE);

                    imageView.load(item.itemMainPic);
                    // An invalid item is shown only to the post's author, with its invalid text, a
                    // disabled image and the overlay; other viewers get the slot hidden. In both
                    // cases the image has no click action.
                    if (item.isInvalid()) {
                        if (isSelfSaying()) {
                            imageView.setEnabled(false);
                            priceText.setText(item.getInvlidText());
                            v.setVisibility(VISIBLE);
                            overLayer.setVisibility(VISIBLE);
                        } else {
                            overLayer.setVisibility(GONE);
                            v.setVisibility(GONE);
                        }
                        imageView.setOnClickListener(null);

                    } else {
                        // A valid item shows its formatted price with a yuan sign, and tapping it
                        // opens goods detail for the item id through the application context.
                        final String itemId = item.itemId;
                        priceText.setText("￥" + item.getItemPriceFormat());
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<>();
                                map.put("product_id", itemId);
                                WDBRoute.goodsDetail(AppUtil.getAppContext(), map);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Only the author gets the delete action; for everyone else the listener is removed as well as
     * the text hidden.
     */
    private void updateDeleteButton() {
        if (isSelfSaying()) {//本人说说
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(v.getContext()).setTitle("提示").setMessage("确认删除这条说说吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    DeleteSayingRequest request = new DeleteSayingRequest();
                                    // The saying id is sent as its decimal string form.
                                    request.sayingId = "" + detailResponse.saying.id;
                                    VapClient.getInstance().deleteSaying(request, new VapCallback<Boolean>() {
                                        @Override
                                        public void onResponse(Boolean aBoolean) {
                                            // Only a true response counts as a deletion: the click
                                            // is logged and the listener is told, so the listener
                                            // must already be set. A false response or an error
                                            // leaves the view as it was, with no message.
                                            if (aBoolean) {
                                                WDUT.commitClickEvent("shop_back_delete");
                                                deleteListener.onSayingDeleted();
                                            }
                                        }

                                        @Override
                                        public void onError(Status status) {
                                        }
                                    });

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            });
        } else {
            deleteText.setVisibility(View.GONE);
            deleteText.setOnClickListener(null);
        }
    }

    /**
     * 判断是否是今天、昨天、明天
     *
     * @param day ms
     * @return 1-今天，2-昨天，3-明天，0-其他
     */
    public int getDayRelation(long day) {
        // Compares against the device's current day. If moving the time forward one day lands on
        // today, the time was yesterday; if moving it back one day lands on today, it is tomorrow.
        // For example, noon yesterday plus 24 hours is noon today, giving 2.
        if (DateUtils.isToday(day)) {
            return 1;
        } else if (DateUtils.isToday(day + DateUtils.DAY_IN_MILLIS)) {
            return 2;
        } else if (DateUtils.isToday(day - DateUtils.DAY_IN_MILLIS)) {
            return 3;
        }
        return 0;
    }

    public void setOnDelectSayingListener(SayingDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * Implemented by the page that hosts this header, to react after the server has deleted the
     * post.
     */
    public interface SayingDeleteListener {
        void onSayingDeleted();
    }

}
