/*
 * Shows a profile header for a user or shop: logo, optional tag image, name, note, two counts,
 * location, a collect button, a pulsing live indicator and an area of extra feed items. bindData
 * is the entry point; it stores the PersonalHeaderModel, fills each view, rebuilds the expand area
 * from the feed list and reports item exposures. Clicks on the logo, counts and shop area go
 * through onClick, and the collect button's events go through its own listener; all of them read
 * the stored model and either forward to the host's CollectBtnClickListener or open screens. clear
 * resets the bound views, and setSimilarUsers fills the recommendation card and animates it open
 * after a short delay.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ImageBannerModel;
import com.jalnelix.android.wdb.homepage.model.PersonalBuyerSayModel;
import com.jalnelix.android.wdb.homepage.model.PersonalCircleEnterModel;
import com.jalnelix.android.wdb.homepage.model.PersonalHeaderModel;
import com.jalnelix.android.wdb.homepage.result.SimilarUserResponse;
import com.jalnelix.android.wdb.homepage.ui.EditPersonalProfileActivity;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.widget.EnterSyveVanV2Btn;
import com.jalnelix.android.wdb.homepage.widget.ProfileNoteDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.feed2.PersonalCircleBannerAdapter;

/**
 * Acts as its own click listener; onClick dispatches by view id, so a view registered with this
 * listener only does something if its id has a branch there.
 */
public class PersonalVideosHeader extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private WdImageView userLogo;
    private WdImageView userTag;
    private TextView userName;
    private TextView description;
    private TextView backRateView;
    private TextView collectNumView;
    private TextView collectNumWView;
    private TextView backRateWView;
    private TextView locationView;
    private TextView account;
    private EnterSyveVanV2Btn collectBtn;
    private View rightArea;
    private TextView backRateEndView;
    private TextView collectNumEndView;

    /**
     * Set by bindData and reset by clear, so clear returns early when nothing has been bound since
     * the last reset.
     */
    private boolean dataBound = false;
    /**
     * Tracks whether the similar-users card has been animated open; toggleExpand flips it and
     * clear resets it to false, so the next setSimilarUsers animates again.
     */
    private boolean expanded = false;
    private ViewStub liveStub;
    /**
     * Null until the stub is first inflated; a ViewStub inflates only once, so later calls reuse
     * this view and only change its visibility.
     */
    private View liveView;
    /**
     * Last model passed to bindData; every click handler reads it and does nothing while it or its
     * feed is null.
     */
    private PersonalHeaderModel headerModel;
    private boolean collectable;
    private List<HomeBaseFeedBean> feedList;

    public PersonalVideosHeader(Context context) {
        super(context);
        initView(context);
    }

    public PersonalVideosHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalVideosHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private LinearLayout expandArea;
    private RecmendShopCard recmendCard;
    /**
     * Mirrors whether the bound feed has a non-empty shopId; recomputed on each bindData that has
     * a feed.
     */
    private boolean hasShopId = false;

    /**
     * Implemented by the host to receive header actions; the position and boolean arguments are
     * the values chosen in onClick and onFavorState.
     */
    public interface CollectBtnClickListener {
        void onEnterShopClick();

        void onCollectNumClick(int position, boolean isMine);

        void onFavorClick(boolean hasCollect, int position);

        void onCollectStateChange(boolean isMine, boolean hasShopId);
    }

    private CollectBtnClickListener collectListener;

    public void setOnCollectBtnClickListener(CollectBtnClickListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * Called from every constructor; inflates the layout into this view and caches its children.
     * The logo, name and count-end views get this click listener here, while rightArea and the
     * count views get theirs in bindData.
     */
    private void initView(Context context) {
        this.context = context;
        View v = inflate(context, R.layout.wdb_homepage_seller_header_layout, this);
        userLogo = v.findViewById(R.id.user_logo);
        userName = v.findViewById(R.id.user_name);
        userTag = findViewById(R.id.user_tag);
        description = v.findViewById(R.id.description);
        backRateView = v.findViewById(R.id.back_rate);
        collectNumView = v.findViewById(R.id.collect_num);
        collectNumWView = v.findViewById(R.id.collect_num_w);
        backRateWView = v.findViewById(R.id.back_rate_w);
        locationView = v.findViewById(R.id.location);
        account = v.findViewById(R.id.account);
        collectBtn = v.findViewById(R.id.collect_btn);
        backRateEndView = v.findViewById(R.id.back_rate_end);
        collectNumEndView = v.findViewById(R.id.collect_num_end);
        rightArea = v.findViewById(R.id.right_area);
        recmendCard = v.findViewById(R.id.rec_area);
        expandArea = v.findViewById(R.id.expand_area);
        liveStub = v.findViewById(R.id.live_stub);
        collectNumView.setTypeface(AppUtil.getmPriceTypeface());
        backRateView.setTypeface(AppUtil.getmPriceTypeface());
        userLogo.setOnClickListener(PersonalVideosHeader.this);
        userName.setOnClickListener(PersonalVideosHeader.this);
        findViewById(R.id.back_rate_end).setOnClickListener(PersonalVideosHeader.this);
        findViewById(R.id.collect_num_end).setOnClickListener(PersonalVideosHeader.this);
        collectBtn.setOnShopClickedLinster(new EnterSyveVanV2Btn.ShopBtnListener() {
            @Override
            public void onShopClick() {
                // Entering the shop is forwarded only when hostStat is true on the bound feed.
                if (headerModel != null && headerModel.feed != null && headerModel.feed.hostStat && collectListener != null) {
                    collectListener.onEnterShopClick();
                }

            }

            @Override
            public void onCollectStateChanged(int state) {
                if (collectListener != null && headerModel != null && headerModel.feed != null) {
                    // Passes hostStat and whether shopId is non-empty, the same test bindData uses
                    // for hasShopId.
                    collectListener.onCollectStateChange(headerModel.feed.hostStat, !TextUtils.isEmpty(headerModel.feed.shopId));
                }

            }

            @Override
            public void onFavorState(int state) {
                if (collectListener != null) {
                    // Maps button state to listener arguments: state 0 gives (false, 1), state 3
                    // gives (false, 0), and any other state, such as 1 or 2, gives (true, 0).
                    // These are the state numbers updateCollectButton sets.
                    if (state == 0) {
                        collectListener.onFavorClick(false, 1);
                    } else if (state == 3) {
                        collectListener.onFavorClick(false, 0);
                    } else {
                        collectListener.onFavorClick(true, 0);
                    }
                }

            }

            @Override
            public void onBlankClick() {

            }

            @Override
            public void onExtraClick() {

            }
        });
    }

    /**
     * The first call inflates the stub and later calls make the existing view visible again; a
     * repeating animation is started on each call.
     */
    private void showLiveView() {
        if (null == liveView) {
            liveView = liveStub.inflate();
        } else {
            liveView.setVisibility(View.VISIBLE);
        }

        WdImageView liveIcon = liveView.findViewById(R.id.live_icon);
        View oval = liveView.findViewById(R.id.oval);

        liveIcon.load("res://drawable/" + R.drawable.wdb_homepage_ic_live);
        // With three keyframes, the oval fades from 1 to 0 while growing from 1 to 1.2 over the
        // first half of each 800 ms cycle (as shaped by the accelerate-decelerate interpolator),
        // then stays faded and enlarged until the repeat restarts at full opacity.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(oval,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0, 0),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1.2f));
        animator.setDuration(800);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Does nothing when the stub was never inflated, so a header bound without a live URL never
     * inflates it.
     */
    private void hideLiveView() {
        if (liveView == null) {
            return;
        }
        liveView.setVisibility(View.GONE);
    }

    //复制微信号
    private void copyText(TextView textView) {
        WDUT.trackClickEvent("seller_icon_wechat");
        // Copies and shows the toast only when the view is visible; the click is tracked either
        // way.
        if (textView.getVisibility() == View.VISIBLE) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            BuyerProxy.setText(cm, textView.getText().toString());
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "复制成功");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch by id: right_area opens the shop; the back_rate ids report position 0 for any
        // viewer; the collect_num ids report position 1 only when hostStat is true; user_logo goes
        // to onLiveClick.
        if (id == R.id.right_area) {
            openShop();
        } else if (id == R.id.back_rate || id == R.id.back_rate_end) {
            if (collectListener != null && headerModel != null && headerModel.feed != null) {
                collectListener.onCollectNumClick(0, headerModel.feed.hostStat);
            }
        } else if (id == R.id.collect_num || id == R.id.collect_num_end) {
            if (collectListener != null && headerModel != null && headerModel.feed != null && headerModel.feed.hostStat) {
                collectListener.onCollectNumClick(1, headerModel.feed.hostStat);
            }
        } else if (id == R.id.user_logo) {
            onLiveClick();
        }
    }

    private void onLiveClick() {
        if (headerModel == null || headerModel.feed == null) {
            return;
        }
        // type records which action ran. A non-empty live URL wins over the logo and gives "1";
        // with only a logo the image viewer opens with a one-item list and type is "0"; with
        // neither, nothing opens and the event is still tracked with an empty type.
        String type = "";
        if (!TextUtils.isEmpty(headerModel.feed.liveUrl)) {
            type = "1";
            HybridClient.toStaticH5(AppUtil.getAppContext(), headerModel.feed.liveUrl);
        } else if (!TextUtils.isEmpty(headerModel.feed.getFinalLogoStr())) {
            type = "0";
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(headerModel.feed.getFinalLogoStr());
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("listUrl", imageUrls);
            WDBRoute.commentImage(context, bundle);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("live_broadcast", object);
    }

    /**
     * The model, list and flags are stored even when headerModel or its feed is null, but in that
     * case no view is touched and the previous content stays on screen. statSource and shopId are
     * given to the collect button before updateCollectButton sets its state.
     */
    public void bindData(final PersonalHeaderModel headerModel, final boolean canCollect, List<HomeBaseFeedBean> feedList, String statSource) {
        this.headerModel = headerModel;
        this.feedList = feedList;
        dataBound = true;
        collectable = canCollect;
        if (headerModel != null && headerModel.feed != null) {
            if (!TextUtils.isEmpty(headerModel.feed.shopId)) {
                hasShopId = true;
            } else {
                hasShopId = false;
            }
            collectBtn.setStatSource(statSource);
            collectBtn.setShopId(headerModel.feed.shopId);

            // Without a shopId the area is made INVISIBLE rather than GONE, so it keeps its space
            // in the layout, and its listener is removed so onClick cannot reach openShop from it.
            if (TextUtils.isEmpty(headerModel.feed.shopId)) {
                rightArea.setVisibility(INVISIBLE);
                rightArea.setOnClickListener(null);
            } else {
                rightArea.setVisibility(VISIBLE);
                rightArea.setOnClickListener(PersonalVideosHeader.this);
            }
            userLogo.load(headerModel.feed.getFinalLogoStr());

            if (TextUtils.isEmpty(headerModel.feed.shopFeaturesLogo)) {
                userTag.setVisibility(GONE);
            } else {
                userTag.setVisibility(VISIBLE);
                // The tag is fetched at 165 by 36, and its aspect ratio is the inverse of what
                // WDBImageRadioUtils.getImageRatio returns when called with 0.25f as second
                // argument; for example, a returned 0.25 gives an aspect ratio of 4.
                WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(headerModel.feed.shopFeaturesLogo);
                builder.setWidth(165).setHeight(36);
                userTag.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(headerModel.feed.shopFeaturesLogo, 0.25f));

                userTag.load(builder);
            }

            // The live indicator follows liveUrl, the same field onLiveClick checks first.
            if (!TextUtils.isEmpty(headerModel.feed.liveUrl)) {
                showLiveView();
            } else {
                hideLiveView();
            }

            userName.setText(headerModel.feed.getFinalNameStr());
            if (TextUtils.isEmpty(headerModel.feed.shopNote)) {
                description.setVisibility(GONE);
            } else {
                description.setVisibility(VISIBLE);
                // Besides storing the note, setPersonalProfile builds and shows a
                // ProfileNoteDialog on the description view.
                setPersonalProfile(headerModel.feed.shopNote);
            }
            //我的返利
            if (headerModel.feed.myFavorCount >= 0) {
                backRateView.setVisibility(VISIBLE);
                backRateEndView.setVisibility(VISIBLE);
                // Counts are shown raw up to 10000 inclusive; above that the value from
                // HomeUiUtil.toWanValue is shown with the W label visible. For example, 9500 shows
                // as 9500 with the label gone, while 25000 is converted first. A negative count
                // hides both the number and its end view.
                if (headerModel.feed.myFavorCount > 10000) {
                    double feedCount = HomeUiUtil.toWanValue(headerModel.feed.myFavorCount, true);
                    backRateView.setText(String.valueOf(feedCount));
                    backRateWView.setVisibility(VISIBLE);
                } else {
                    backRateView.setText(String.valueOf(headerModel.feed.myFavorCount));
                    backRateWView.setVisibility(GONE);
                }
                backRateView.setOnClickListener(PersonalVideosHeader.this);
            } else {
                backRateView.setVisibility(GONE);
                backRateEndView.setVisibility(GONE);
            }

            //收藏按钮
            updateCollectButton(this.headerModel.feed, canCollect);

            //粉丝数
            if (headerModel.feed.shopFavorCount >= 0) {
                collectNumView.setVisibility(VISIBLE);
                collectNumEndView.setVisibility(VISIBLE);
                if (headerModel.feed.shopFavorCount > 10000) {
                    double feedCount = HomeUiUtil.toWanValue(headerModel.feed.shopFavorCount, true);
                    collectNumView.setText(String.valueOf(feedCount));
                    collectNumWView.setVisibility(VISIBLE);
                } else {
                    collectNumView.setText(String.valueOf(headerModel.feed.shopFavorCount));
                    collectNumWView.setVisibility(GONE);
                }
                collectNumView.setOnClickListener(PersonalVideosHeader.this);

                // Only the host sees an arrow next to the count, which matches onClick forwarding
                // collect_num clicks only when hostStat is true.
                if (this.headerModel.feed.hostStat) {
                    collectNumEndView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_homepage_ic_right_arrow_gray2, 0);
                } else {
                    collectNumEndView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            } else {
                collectNumView.setVisibility(GONE);
                collectNumEndView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(headerModel.feed.shopLocation)) {
                locationView.setVisibility(VISIBLE);
                String location = headerModel.feed.shopLocation;

                locationView.setText(location);
            } else {
                locationView.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(headerModel.feed.creatorTalent)) {
                account.setVisibility(VISIBLE);
                account.setText(headerModel.feed.creatorTalent);
            } else {
                account.setVisibility(GONE);
            }

            // Removing old children first keeps repeated bindData calls from stacking duplicate
            // expand items.
            expandArea.removeAllViews();
            addExpandItems(feedList);
        }

    }

    /**
     * Each bean not yet marked is reported and then flagged, so rebinding the same list objects
     * reports each item once. The same param map is passed back into FeedUtParams.buildExposureMap
     * on each pass.
     */
    private void reportExposure() {
        NullMap<String, String> param = new NullMap<>();
        for (HomeBaseFeedBean bean : feedList) {
            if (bean == null) continue;
            if (!bean.hasExposure) {
                param = FeedUtParams.buildExposureMap(param, bean);
                bean.hasExposure = true;
                UTUtil.commitItemExposure(2201, param, "seller_profile_page");
            }
        }
    }

    /**
     * Lists with fewer than two entries add nothing and skip exposure reporting. Otherwise each
     * non-null bean is matched on frontType and cast to that type's model class; other types are
     * skipped. headerModel.feed is non-null here because bindData calls this only inside its null
     * check.
     */
    private void addExpandItems(List<HomeBaseFeedBean> models) {
        if (models.size() < 2) {
            return;
        }
        for (HomeBaseFeedBean b : models) {
            if (b == null) {
                continue;
            }
            if (b.frontType == 1041) {
                //买家说
                BuyerSayView view = new BuyerSayView(getContext());
                view.bind((PersonalBuyerSayModel) b, headerModel.feed.shopId);
                expandArea.addView(view);
            } else if (b.frontType == 1043) {
                //banner列表
                PersonalBannerView view = new PersonalBannerView(getContext());
                view.setData((ImageBannerModel) b);
                expandArea.addView(view);
            } else if (b.frontType == 1044) {
                PersonalCircleEnterModel model = (PersonalCircleEnterModel) b;
                // A circle-enter entry adds a row only when its feed has a non-empty bannerList.
                if (model.feed != null && model.feed.bannerList != null && model.feed.bannerList.size() > 0) {
                    addBannerList(model.feed.bannerList);
                }
            }
        }
        reportExposure();
    }

    /**
     * Each call creates a new horizontal RecyclerView with its own adapter and appends it, so two
     * qualifying entries produce two rows.
     */
    private void addBannerList(List<PersonalCircleEnterModel.BannerListBean> bannerList) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        PersonalCircleBannerAdapter adapter = new PersonalCircleBannerAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        // Built with 0 dp, so the last item's right offset is 0 px.
        recyclerView.addItemDecoration(new ItemSpaceDecoration(AppUtil.DensityUtil.dip2px(getContext(), 0)));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.addData(bannerList);
        expandArea.addView(recyclerView);
    }

    /**
     * Gives every item a top offset of 8 dp, indents the first by 9 dp on the left and gives the
     * last the constructor's distance on the right. With three items, position 0 gets the left
     * indent, position 1 only the top, and position 2 the right distance; with one item, position
     * 0 takes the first branch and gets no right offset. As an inner class it uses the header's
     * getContext().
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int distance;

        public ItemSpaceDecoration(int distance) {
            this.distance = distance;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            int count = parent.getAdapter().getItemCount();
            if (pos == 0) {
                outRect.left = AppUtil.DensityUtil.dip2px(getContext(), 9);
            } else if (pos + 1 == count) {
                outRect.right = distance;
            }
            outRect.top = AppUtil.DensityUtil.dip2px(getContext(), 8);
        }
    }

    /**
     * Chooses the button state in priority order: 3 for the host, else 2 when already
     * special-collected, else 1 when canCollect is true, else 0. For example, a non-host feed with
     * isSpecialCollected false and canCollect true gets state 1.
     */
    private void updateCollectButton(PersonalHeaderModel.PersonalHeaderBean feed, boolean isSpecialCollect) {
        if (feed.hostStat) {
            collectBtn.setBtnState(3);
        } else {
            if (feed.isSpecialCollected) {
                collectBtn.setBtnState(2);
            } else if (isSpecialCollect) {
                collectBtn.setBtnState(1);
            } else {
                collectBtn.setBtnState(0);
            }
        }
    }

    /**
     * Resets text and images, removes the expand children and resets expanded so the card can
     * animate again; headerModel and the collect button state are not changed here.
     */
    public void clear() {
        if (!dataBound) {
            return;
        }
        dataBound = false;

        userLogo.load("");
        userTag.load("");
        userTag.setVisibility(GONE);
        userName.setText("");
        description.setText("");
        collectNumView.setText("");
        backRateView.setText("");
        locationView.setText("");
        account.setText("");
        recmendCard.clear();
        expandArea.removeAllViews();
        expanded = false;
    }

    /**
     * Stores a non-empty val into the bound feed's shopNote, then shows a ProfileNoteDialog on the
     * description view, attaching the edit callback only for the host. It reads headerModel.feed
     * without a null check, so it needs bindData with a non-null feed first.
     */
    public void setPersonalProfile(String val) {
        if (headerModel != null && headerModel.feed != null && !TextUtils.isEmpty(val)) {
            this.headerModel.feed.shopNote = val;
        }
        final ProfileNoteDialog.Callback2 callBack = new ProfileNoteDialog.Callback2() {
            @Override
            public void onEditClick() {
                Intent intent = new Intent();
                // The current note is passed as the initial text unless shopNoteBlank is set, in
                // which case the editor gets no note extra.
                if (headerModel != null && headerModel.feed != null && !headerModel.feed.shopNoteBlank) {
                    intent.putExtra("personal_profile", headerModel.feed.shopNote);
                }
                // The edit screen starts only when an Activity can be found from the stored
                // context; the click is tracked either way.
                Activity activity = HomeUiUtil.getActivity(context);
                if (activity != null) {
                    intent.setClass(activity, EditPersonalProfileActivity.class);
                    activity.startActivity(intent);
                }
                WDUT.trackClickEvent("seller_edit_profile");
            }

            @Override
            public void onTypeTrack(boolean unEdit) {
                JSONObject object = new JSONObject();
                try {
                    // unEdit true is tracked as "0" and false as "1".
                    object.put("type", unEdit ? "0" : "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("seller_icon_profile", object);
            }
        };
        ProfileNoteDialog dialog = new ProfileNoteDialog(description, val)
                .setTitleColor(R.color.wdb_homepage_black01)
                .setCallback(headerModel.feed.hostStat ? callBack : null);
        dialog.show();
    }

    public PersonalHeaderModel getHeaderData() {
        return headerModel;
    }

    /**
     * Checks shopId again because this runs from onClick; tracks the click with clickType "1",
     * then routes to the shop detail with shop_id, spoor and adsk from the model, using the
     * application context.
     */
    private void openShop() {
        if (headerModel != null && headerModel.feed != null && !TextUtils.isEmpty(headerModel.feed.shopId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("shopId", headerModel.feed.shopId);
                object.put("clickType", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WDUT.trackClickEvent("seller_icon_to_shop", object);

            Map<String, String> param = new NullMap<>();
            param.put("shop_id", headerModel.feed.shopId);
            param.put("spoor", headerModel.spoor);
            param.put("adsk", headerModel.adsk);
            WDBRoute.shopDetail(AppUtil.getAppContext(), param);
        }
    }

    /**
     * Measures the card at the full screen width exactly and at most the screen height, then
     * animates the ContainerWrapper's "height" property from 0 to that height over 400 ms;
     * ObjectAnimator drives it through the wrapper's height setter. When already expanded it only
     * flips the flag, with no collapse animation.
     */
    private void toggleExpand() {
        if (!expanded) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            recmendCard.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            int height = recmendCard.getMeasuredHeight();

            ContainerWrapper wrapper = new ContainerWrapper(recmendCard);
            ObjectAnimator animator = ObjectAnimator.ofInt(wrapper, "height", 0, height);
            animator.setDuration(400);
            animator.start();
        }
        expanded = !expanded;
    }

    /**
     * Gives the card its data first and posts toggleExpand 200 ms later, so the measurement sees
     * the new content. Calling this again while expanded flips the flag back without animating.
     */
    public void setSimilarUsers(List<SimilarUserResponse.SimilarUser> users) {
        recmendCard.setData(users);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleExpand();
            }
        }, 200);
    }

    /**
     * Exposes the button so the host can update its state outside bindData.
     */
    public EnterSyveVanV2Btn getCollectButon() {
        return collectBtn;
    }
}
