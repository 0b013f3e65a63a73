/*
 * Binds one returning-customer row: a shop's logo, name and purchase counts, a preview image of
 * the goods bought there, and action links whose visibility depends on whether a saying can be
 * written, already has text, or comes with a face coupon link. bindSaying copies ids, the saying,
 * the coupon link and the goods list into fields. The click handlers later read those fields to
 * log click events and to open the editor, the saying list, the shop page, a bought-goods dialog
 * or the coupon page. The overflow button opens a one-item popup menu built once in the
 * constructor. Picking that item sends an ignore request for the current shop and, on success,
 * broadcasts a refresh event.
 */
package melrelor.backuser2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.android.wdb.backuser.bean.BackUserIgnoreFamiliarRequest;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.jalnelix.android.wdb.backuser.event.BackUserWriteDataEvent;
import com.jalnelix.android.wdb.backuser.view.DimListPopupWindow;
import com.jalnelix.android.wdb.backuser.view.RecentBoughtGoodsPopWindow;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.backuserapi.BackUserService;
import melrelor.share.ActivityFinder;

public class BackUserSayingHolder2 extends BaseViewHolder implements View.OnClickListener {

    private WdImageView writeImgList;

    private View backUserMore;
    private LinearLayout functionLayout;
    private TextView writeSayText;
    private TextView enterSayText;
    private TextView addImgText;
    private TextView shareFaceText;
    private WdImageView shopIcon;
    private TextView shopText;
    private TextView shopDetail;
    private View goodsImgShadow;
    private Context context;
    /**
     * Set once in initPopupMenu and used only by showPopupMenu as the left/right threshold.
     */
    private int screenWidth;
    private String shopId;
    private String sayingId;
    /**
     * Overwritten only when a bind supplies a non-empty link; share_face_txt is ignored while it
     * is empty.
     */
    private String faceCouponUrl;
    private BackUserFamiliarResponse.ShopInfo shop;
    /**
     * Owned by this holder and refilled from bindSaying; passed to the bought-goods dialog when
     * the preview image is clicked.
     */
    private List<BackUserFamiliarResponse.GoodInfo> goodsList = new ArrayList<>();
    private ListSayingResponse.Saying saying;

    private DimListPopupWindow popupWindow;
    private View shopTextDetailLayout;

    /**
     * Views, listeners and the popup are set up once here, so bindSaying can run any number of
     * times without adding listeners again.
     */
    public BackUserSayingHolder2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        shopIcon = itemView.findViewById(R.id.shop_icon);
        shopText = itemView.findViewById(R.id.shop_text);
        writeSayText = itemView.findViewById(R.id.write_say_txt);
        enterSayText = itemView.findViewById(R.id.enter_say_txt);
        addImgText = itemView.findViewById(R.id.add_img_txt);
        shareFaceText = itemView.findViewById(R.id.share_face_txt);
        shopDetail = itemView.findViewById(R.id.shop_detail);
        writeImgList = itemView.findViewById(R.id.write_img_list);
        goodsImgShadow = itemView.findViewById(R.id.goods_img_shadow);
        functionLayout = itemView.findViewById(R.id.function_layout);
        backUserMore = itemView.findViewById(R.id.back_user_more);
        shopTextDetailLayout = itemView.findViewById(R.id.shop_text_detail_layout);
        bindClickListeners();

        initPopupMenu(context);

    }

    private void bindClickListeners() {
        writeImgList.setOnClickListener(this);
        backUserMore.setOnClickListener(this);
        writeSayText.setOnClickListener(this);
        enterSayText.setOnClickListener(this);
        addImgText.setOnClickListener(this);
        shareFaceText.setOnClickListener(this);
        shopTextDetailLayout.setOnClickListener(this);
    }

    /**
     * Builds the popup with a 177dp width and the right-side background with a -150dp offset as
     * defaults; showPopupMenu overrides background and offset on every show.
     */
    private void initPopupMenu(Context context) {
        screenWidth = AppUtil.getScreenWidth(context);
        List<String> items = new ArrayList<>();
        items.add("忽略写回头客说邀请");
        popupWindow = new DimListPopupWindow(context);
        popupWindow.setWidth(AppUtil.DensityUtil.dip2px(context, 177));
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                .wdb_backuser_pop_window_bg_right));
        popupWindow.setModal(true);
        popupWindow.setHorizontalOffset(- AppUtil.DensityUtil.dip2px(context, 150));
        popupWindow.setVerticalOffset(AppUtil.DensityUtil.dip2px(context, 5));
        MenuAdapter adapter = new MenuAdapter(items);
        popupWindow.setAdapter(adapter);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds a single item, so position 0 is the ignore action. The click
                // event is logged only with a shop id, while ignoreSaying checks the id again
                // itself. The menu is dismissed for any position.
                if (position == 0) {
                    if (!TextUtils.isEmpty(shopId)) {
                        NullMap<String, String> map = new NullMap<>();
                        map.put("shopId", shopId);
                        WDUT.commitClickEvent("shop_back_talk_ignore", map);
                    }

                    ignoreSaying();
                }
                popupWindow.dismiss();
            }
        };
        popupWindow.setOnItemClickListener(listener);
        popupWindow.setAnimationStyle(R.style.wdb_backuser_popup_menu_anim);
    }

    // Picks the popup background and offset depending on which side of the screen the anchor sits
    private void showPopupMenu(View v) {
        // Integer arithmetic: with a 1080px screen width the threshold is 1080 * 2 / 5 = 432, so
        // an anchor at x = 300 takes the left background with no offset, and one at x = 900 takes
        // the right background shifted 150dp left.
        if (v.getX() < (screenWidth * 2 / 5)) {
            popupWindow.setBackgroundDrawable(v.getResources().getDrawable(R.drawable
                    .wdb_backuser_pop_window_bg_left));
            popupWindow.setHorizontalOffset(- AppUtil.DensityUtil.dip2px(v.getContext(), 0));
        } else {
            popupWindow.setBackgroundDrawable(v.getResources().getDrawable(R.drawable
                    .wdb_backuser_pop_window_bg_right));
            popupWindow.setHorizontalOffset(- AppUtil.DensityUtil.dip2px(v.getContext(), 150));
        }
        popupWindow.setAnchorView(v);
        popupWindow.show();
    }

    /**
     * A null argument returns at once and leaves the views as the previous bind set them.
     */
    public void bindSaying(BackUserFamiliarResponse.SayingInfo saying, int position) {
        if (saying == null) {
            return;
        }

        if (saying.shopItems != null && saying.shopItems.size() > 0) {
            goodsList.clear();
            goodsList.addAll(saying.shopItems);
        }

        shop = saying.shop;
        shopId = saying.shop != null ? saying.shop.shopId : "";
        // With no saying this yields "", which the enter and add-image handlers treat as no id;
        // otherwise the numeric id becomes text.
        sayingId = String.valueOf(saying.saying != null ? saying.saying.id : "");

        if (saying.saying != null) {
            this.saying = saying.saying;
        } else {
            this.saying = null;
        }

        if (!TextUtils.isEmpty(saying.faceCouponUrl)) {
            faceCouponUrl = saying.faceCouponUrl;
        }

        bindShop(saying);
        // When writing is allowed, a saying with text shows "enter" and hides "write" and the
        // overflow button; with no saying or empty text it shows "write" and the overflow button.
        // When writing is not allowed, every action and the function row are hidden.
        if (saying.canWrite) {

            if (saying.saying != null && !TextUtils.isEmpty(saying.saying.text)) {
                enterSayText.setVisibility(View.VISIBLE);
                writeSayText.setVisibility(View.GONE);

                // A null image list hides the add-image link; only a non-null, empty list shows
                // it.
                if (saying.saying.imgList != null && saying.saying.imgList.size() <= 0) {
                    addImgText.setVisibility(View.VISIBLE);
                } else {
                    addImgText.setVisibility(View.GONE);
                }

                backUserMore.setVisibility(View.GONE);
            } else {
                writeSayText.setVisibility(View.VISIBLE);
                backUserMore.setVisibility(View.VISIBLE);
                enterSayText.setVisibility(View.GONE);
                addImgText.setVisibility(View.GONE);
            }
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            writeSayText.setVisibility(View.GONE);
            backUserMore.setVisibility(View.GONE);
            enterSayText.setVisibility(View.GONE);
            addImgText.setVisibility(View.GONE);
            functionLayout.setVisibility(View.GONE);
        }
        // Runs after the canWrite branch, so a coupon link makes the function row visible even
        // when writing is not allowed.
        if (!TextUtils.isEmpty(saying.faceCouponUrl)) {
            shareFaceText.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            shareFaceText.setVisibility(View.GONE);
        }
    }

    /**
     * The shop icon's listener reads the shopId field when tapped, so it uses whatever shop the
     * last bind stored.
     */
    private void bindShop(BackUserFamiliarResponse.SayingInfo saying) {
        if (saying.shop != null) {
            shopIcon.load(saying.shop.shopLogo);
            shopText.setText(saying.shop.shopName);
            shopIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("shopId", shopId);
                    WDUT.commitClickEvent("shop_back_shop", params);
                    NullMap<String, String> map = new NullMap<>();
                    map.put("shop_id", shopId);
                    WDBRoute.shopDetail(v.getContext(),map);
                }
            });
        } else {
            // Clears the logo and name so a reused row does not keep another shop's data.
            shopIcon.load("");
            shopText.setText("");
        }
        // With orderCount 3 and itemCount 5 this gives "买过3次 | 共5个商品"; with itemCount 0 only
        // "买过3次".
        if (saying.itemCount > 0) {
            shopDetail.setText(String.format("买过%s次 | 共%s个商品", saying.orderCount, saying.itemCount));
        } else {
            shopDetail.setText(String.format("买过%s次", saying.orderCount));
        }
        // Only the first item's main picture is previewed; with no items both the image and its
        // shadow are hidden.
        if (saying.shopItems != null && saying.shopItems.size() > 0) {
            writeImgList.load(saying.shopItems.get(0).itemMainPic);
            goodsImgShadow.setVisibility(View.VISIBLE);
            writeImgList.setVisibility(View.VISIBLE);
        } else {
            goodsImgShadow.setVisibility(View.GONE);
            writeImgList.setVisibility(View.GONE);
        }
    }

    /**
     * With no shop id no request is sent.
     */
    private void ignoreSaying() {
        if (TextUtils.isEmpty(shopId)) {
            return;
        }
        // Captured in a final local so the success event names the shop that was requested, even
        // if the holder is rebound before the response arrives.
        final String ignoredShopId = shopId;
        BackUserIgnoreFamiliarRequest request = new BackUserIgnoreFamiliarRequest();
        request.shopId = ignoredShopId;
        ThorManager.getInstance().getService(BackUserService.class)
                .ignoreFamiliar(request, new ThorCallback<Boolean>() {
                    @Override
                    public void onSuccess(ThorStatus status, Boolean data) {
                        ToastManager.appDefaultToast(context, "忽略成功");

                        BackUserWriteDataEvent msg = new BackUserWriteDataEvent();
                        msg.shopId = ignoredShopId;
                        // Other screens listen for this event key to refresh after a shop is
                        // ignored. The payload carries the ignored shop's id.
                        WDMessager.getInstance().post("backuser_write_ignore_refresh", msg);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // Any failure shows the app's generic request-error hint; nothing in the
                        // row changes.
                        ToastManager.appDefaultToast(context, EmptyViewConfig.getConfig().requestErrorHint);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // This local context, taken from the clicked view, shadows the field for every branch
        // below.
        Context context = v.getContext();
        int id = v.getId();
        if (id == R.id.write_img_list) {
            // The dialog needs a shop and at least one good. It is shown only when the view's
            // activity is a FragmentActivity, but the click event is still logged otherwise.
            if (shop != null && goodsList != null && goodsList.size() > 0) {
                Activity activity = ActivityFinder.findActivity(v);
                FragmentManager fm;
                if (activity instanceof FragmentActivity) {
                    fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    RecentBoughtGoodsPopWindow dialog = RecentBoughtGoodsPopWindow.newInstance(shop, goodsList);
                    dialog.show(fm, "bought_goods");
                }
                if (!TextUtils.isEmpty(shopId)) {
                    NullMap<String, String> map = new NullMap<>();
                    map.put("shopId", shopId);
                    WDUT.commitClickEvent("shop_back_itemlist", map);
                }
            }
        } else if (id == R.id.back_user_more) {
            showPopupMenu(backUserMore);
        } else if (id == R.id.write_say_txt) {
            NullMap<String, String> params = new NullMap<>();
            params.put("shopId", shopId);
            WDUT.commitClickEvent("shop_back_talk_edit", params);

            Bundle bundle = new Bundle();
            // The write link is shown when there is no saying text, so this model may be null, and
            // the editor then receives a null saying.
            bundle.putSerializable("saying_model", saying);
            bundle.putString("shopId", shopId);
            WDBRoute.backUserEdit(context, bundle);
        } else if (id == R.id.enter_say_txt) {
            if (!TextUtils.isEmpty(sayingId)) {
                NullMap<String, String> sayingParams = new NullMap<>();
                sayingParams.put("shopId", shopId);
                sayingParams.put("backtalkId", sayingId);
                WDUT.commitClickEvent("shop_back_talk_detail", sayingParams);
            }
            // Locals copy the fields before the URI is concatenated. An empty sayingId gives an
            // empty topSayingId parameter, and a missing shop gives an empty shopId.
            String shopId = this.shopId;
            String sayingId = this.sayingId;
            Nav.from(context)
                    .toUri("weidianbuyer://wdb/repur_say_list?shopId=" + shopId + "&topSayingId=" + sayingId);
        } else if (id == R.id.shop_text_detail_layout) {
            Map<String, String> params = new HashMap<>(1);
            params.put("shop_id", shopId);
            WDBRoute.shopDetail(v.getContext(),params);
        } else if (id == R.id.add_img_txt) {
            if (!TextUtils.isEmpty(sayingId)) {
                NullMap<String, String> p = new NullMap<>();
                p.put("shopId", shopId);
                p.put("backtalkId", sayingId);
                WDUT.commitClickEvent("shop_back_add_pic", p);
            }
            // The editor opens only with an existing saying, unlike write_say_txt, which opens it
            // with or without one.
            if (saying != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("saying_model", saying);
                bundle.putString("shopId", shopId);
                WDBRoute.backUserEdit(context,bundle);
            }
        } else if (id == R.id.share_face_txt) {
            // Without a coupon link the tap does nothing, neither logging nor navigation.
            if (!TextUtils.isEmpty(faceCouponUrl)) {
                NullMap<String, String> p = new NullMap<>();
                p.put("shopId", shopId);
                p.put("url", faceCouponUrl);
                WDUT.commitClickEvent("shop_back_vipinvite", p);
                HybridClient.request(context, faceCouponUrl);
            }
        }
    }


    /**
     * Copies the given list at construction, so later changes to the caller's list do not reach
     * the menu.
     */
    public static class MenuAdapter extends BaseAdapter {
        List<String> items;

        public MenuAdapter(List<String> items) {
            this.items = new ArrayList<>();
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is given and stores its holder as the tag;
         * recycled rows reuse that tag, so every row must come from this method.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder = null;
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wdb_backuser_menu_item, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.menu_tv);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            return convertView;
        }

        static class MenuViewHolder {
            public TextView label;
        }
    }
}
