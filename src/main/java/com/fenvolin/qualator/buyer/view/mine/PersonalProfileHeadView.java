/*
 * Fills a profile header from a PersonHomePageBean: setData makes the view visible, then fills a
 * personal section (avatar, note or user name, gender, VIP level, intro, a daren tag row) and a
 * shop section (shop name, a shop tag row, a go-to-shop tap). Every constructor inflates the
 * layout once through initViews and caches the child views in fields. Two pieces of state are
 * shared across calls: userName, set by each setData, and userId, set only through setUserId;
 * onRenameClick sends both to the mark-name editor, and updateNote and setFriend fall back to
 * userName. The daren tag row is cleared and rebuilt on each setData, while the shop tag row is
 * rebuilt only when the bean carries shop info.
 */
package com.fenvolin.qualator.buyer.view.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.expcommunity.activity.CommentImageActivity;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.model.PersonHomePageBean;
import com.fenvolin.qualator.buyer.model.PersonHomePageShopBean;
import com.fenvolin.qualator.buyer.model.user.MyInfoResponse;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ShopUtil;
import com.fenvolin.qualator.buyer.view.BreakTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 个人主页头部
 */
public class PersonalProfileHeadView extends LinearLayout {
    /**
     * Set only by setUserId, never by setData, so callers must call setUserId before a rename tap
     * or the editor bundle carries a null userId.
     */
    private String userId;
    /**
     * User name from the most recent setData; the fallback display name for updateNote and
     * setFriend and the original nickname sent to the editor.
     */
    private String userName;
    private WdImageView logoView;
    private ImageView genderView;
    private BreakTextView nameMarkView;
    private ImageView vipView;
    private TextView shopNameView;
    private TextView introView;
    private TextView gotoShopView;
    private FlexboxLayout darenTagLayout;
    private FlexboxLayout shopTagLayout;
    private View darenLayout;
    private View shopLayout;

    public PersonalProfileHeadView(Context context) {
        super(context);
        initViews();
    }

    public PersonalProfileHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PersonalProfileHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates with this view as the root, so the layout's children become children of this
     * LinearLayout; every findViewById below depends on that happening first.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_personal_profile_head, this);
        logoView = findViewById(R.id.wdiv_person_profile_head_logo);
        genderView = findViewById(R.id.iv_person_profile_head_gender);
        nameMarkView = findViewById(R.id.tv_person_name_mark);
        vipView = findViewById(R.id.tv_vip);
        shopNameView = findViewById(R.id.tv_person_shop_name);
        introView = findViewById(R.id.tv_person_intro);
        gotoShopView = findViewById(R.id.btn_goto_shop);
        darenTagLayout = findViewById(R.id.layout_daren_tag);
        shopTagLayout = findViewById(R.id.layout_shop_tag);
        darenLayout = findViewById(R.id.layout_person_profile_daren);
        shopLayout = findViewById(R.id.shop_layout);
    }

    /**
     * A non-empty remark wins over the name; for example remark "" with name "Ann\nLee" shows
     * "AnnLee", since removeNewlines strips the line break.
     */
    public void setNameMark(String remark, String name) {
        if (!TextUtils.isEmpty(remark)) {
            nameMarkView.setText(removeNewlines(remark));
        } else {
            nameMarkView.setText(removeNewlines(name));
        }
    }

    /**
     * Reads the current label back from the name view, so it sends whatever setNameMark or
     * updateNote last showed.
     */
    public void onRenameClick() {
        Bundle bundle = new Bundle();
        String nameMark = nameMarkView.getText().toString();
        // If the label still shows the fixed placeholder text, an empty mark name is sent instead,
        // so the editor does not start with the placeholder as a note.
        bundle.putString("markName", ("修改备注".equals(nameMark) ? "" : nameMark));
        bundle.putString("userId", userId);
        bundle.putString("ori_nickname", userName);

        // Opens the editor with 1001 as the request code passed to the route call.
        WDBRoute.editMarkName(getContext(), bundle, 1001);
        WDUT.commitClickEvent("profile_rename");
    }

    /**
     * Personal info runs before shop info; only setPersonInfo updates userName, which later rename
     * and note calls read.
     */
    public void setData(PersonHomePageBean data) {
        setVisibility(VISIBLE);
        setPersonInfo(data);
        setShopInfo(data);
    }

    private void setPersonInfo(PersonHomePageBean data) {
        userName = data.getUserName();
        // Captured as final so the click listener opens the URL from this call, and a later
        // setData replaces the listener with a new URL.
        final String logo = data.getUserLogo();
        logoView.showImgWithUri(logo);
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a one-image viewer: a one-element URL list with position 0.
                Intent intent = new Intent(getContext(), CommentImageActivity.class);
                List<String> list = new ArrayList<>();
                list.add(logo);
                intent.putStringArrayListExtra("listUrl", (ArrayList<String>) list);
                intent.putExtra("position", 0);
                getContext().startActivity(intent);
                WDUT.commitClickEvent("profile_icon");
            }
        });
        // The viewer's own note is shown only when the profile belongs to someone else who is a
        // friend; on one's own page, or for a non-friend, both arguments are the user name, so the
        // user name shows.
        if (!data.getWhetherSelf() && data.getWhetherFriend()) {
            setNameMark(data.getNote(), data.getUserName());
        } else {
            setNameMark(data.getUserName(), data.getUserName());
        }
        setGender(data.getGender());
        setVip(data.getMember());
        setIntro(data.getUserIntro());
        setDarenTags(data.getQualifyCerts(), data.getEmployeesLogo());
    }

    private void setShopInfo(PersonHomePageBean data) {
        // Shop content is shown only when the bean both reports a shop and carries shop info;
        // otherwise the name is cleared and the whole shop block is hidden.
        if (data.isHasShop() && data.getShopInfo() != null) {
            setShopTags(data.getShopInfo());
            if (!TextUtils.isEmpty(data.getShopInfo().getShopName())) {
                shopNameView.setText(data.getShopInfo().getShopName());
            } else {
                shopNameView.setText("");
            }
            // Read once here so the listener routes to this call's shop even if the bean changes
            // later.
            final String shopId = data.getShopInfo().getShopId();
            View.OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two maps are built because the route call takes the key "shop_id" and the
                    // click event takes "shopId".
                    Map<String, String> params1 = new HashMap<>();
                    params1.put("shop_id", shopId);
                    WDBRoute.shopDetail(v.getContext(), params1);

                    NullMap<String, String> params2 = new NullMap<>();
                    params2.put("shopId", shopId);
                    WDUT.commitClickEvent("profile_shop", params2);
                }
            };
            gotoShopView.setOnClickListener(listener);
            shopLayout.setVisibility(VISIBLE);
        } else {
            shopNameView.setText("");
            setShopTags((PersonHomePageShopBean) null);
            shopLayout.setVisibility(GONE);
        }
    }

    /**
     * 1 shows the male icon and 2 the female icon; any other value clears the image and hides the
     * view with GONE, so it takes no space.
     */
    private void setGender(int gender) {
        if (gender == 1) {
            genderView.setImageResource(R.drawable.wdb_icon_gender_man);
            genderView.setVisibility(VISIBLE);
        } else if (gender == 2) {
            genderView.setImageResource(R.drawable.wdb_icon_gender_female);
            genderView.setVisibility(VISIBLE);
        } else {
            genderView.setImageDrawable(null);
            genderView.setVisibility(GONE);
        }
    }

    /**
     * Levels 0 to 3 pick the common, silver, gold and black icons; any other level, such as 4 or
     * -1, falls back to the common icon.
     */
    private void setVip(MyInfoResponse.MemberInfo member) {
        switch (member.level) {
            // 普通会员
            case 0:
                vipView.setImageResource(R.drawable.icon_wdb_vip_common);
                break;

            // 银卡
            case 1:
                vipView.setImageResource(R.drawable.icon_wdb_vip_silver);
                break;

            // 金卡
            case 2:
                vipView.setImageResource(R.drawable.icon_wdb_vip_gold);
                break;

            // 黑卡
            case 3:
                vipView.setImageResource(R.drawable.icon_wdb_vip_black);
                break;
            default:
                vipView.setImageResource(R.drawable.icon_wdb_vip_common);
                break;
        }
    }

    private void setIntro(String intro) {
        // Trimming first means an intro of only spaces, such as "   ", counts as empty and shows
        // the fixed placeholder sentence.
        intro = intro.trim();
        if (!TextUtils.isEmpty(intro)) {
            introView.setText(intro);
        } else {
            introView.setText("这个人沉迷剁手还顾不上介绍自己... ");
        }
    }

    private void setDarenTags(List<GoodsDetailResponse.BigIcon> bigIcons, final String employeesLogo) {
        // Cleared before anything else so repeated setData calls don't stack duplicate tags.
        darenTagLayout.removeAllViews();
        // The row is hidden only when there are no icons at all and no employee logo; either one
        // alone keeps it visible.
        if ((bigIcons == null || bigIcons.size() == 0) && TextUtils.isEmpty(employeesLogo)) {
            darenLayout.setVisibility(GONE);
            return;
        }
        darenLayout.setVisibility(VISIBLE);
        // Icons are added in list order, and the employee logo is added after the loop, so it
        // always ends the row.
        for (int index = 0; bigIcons != null && index < bigIcons.size(); ++index) {
            if (bigIcons.get(index) == null) {
                continue;
            }
            // "talent" entries become text chips instead of images; a null extend or an empty
            // talent text adds nothing, and continue skips the image path.
            if ("talent".equals(bigIcons.get(index).name)) {
                if (bigIcons.get(index).extend != null) {
                    TextView tv = createTalentView(getContext(), bigIcons.get(index).extend.shopTalent);
                    if (tv != null) {
                        darenTagLayout.addView(tv);
                    }
                }
                continue;
            }
            // Height is the 15 dp constant times system density, e.g. density 2.0 gives 30 px;
            // width wraps the content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (PersonalProfileHeadView.DESIGN_TAG_AND_TITLE_TEXTSIZE * Resources.getSystem().getDisplayMetrics().density));
            WdImageView wdImageView = new WdImageView(getContext());
            // Entries with this name use extend.globalIcon and are skipped when extend is null;
            // other entries prefer extend.shopIcon and fall back to icon.
            if ("jalnelixGlobalBuy".equals(bigIcons.get(index).name)) {
                if (bigIcons.get(index).extend == null) {
                    continue;
                }
                wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(bigIcons.get(index).extend
                        .globalIcon, 1f));
                wdImageView.showImgWithUri(bigIcons.get(index).extend.globalIcon);
            } else if (bigIcons.get(index).extend != null) {
                wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(bigIcons.get(index).extend.shopIcon,
                        1f));
                wdImageView.showImgWithUri(bigIcons.get(index).extend.shopIcon);
            } else {
                // Only this fallback adds 0.1 after inverting the ratio: a ratio of 2 gives 1/2 +
                // 0.1 = 0.6, where the other branches give 0.5.
                wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(bigIcons.get(index).icon, 1f) + 0.1f);
                wdImageView.showImgWithUri(bigIcons.get(index).icon);
            }
            darenTagLayout.addView(wdImageView, params);
        }
        //企业员工
        setEmployeesLogo(employeesLogo);
    }
    /**
     * Adds nothing for an empty logo; otherwise appends one image to the daren row, sized like the
     * other tags.
     */
    private void setEmployeesLogo(String employeesLogo) {
        if (!TextUtils.isEmpty(employeesLogo)) {
            WdImageView wdImageView = new WdImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (PersonalProfileHeadView.DESIGN_TAG_AND_TITLE_TEXTSIZE
                            * Resources.getSystem().getDisplayMetrics().density));
            wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(employeesLogo, 1.0f));
            wdImageView.showImgWithUri(employeesLogo);
            darenTagLayout.addView(wdImageView, params);
        }
    }

    /**
     * Row order is identify certs, then qualify certs, then the star row, then service certs.
     */
    private void setShopTags(PersonHomePageShopBean shopInfo) {
        if (shopInfo == null) {
            return;
        }
        shopTagLayout.removeAllViews();
        PersonHomePageShopBean.Certification cer = shopInfo.getCertification();
        if (cer != null) {
            // Both cert lists are merged into one list so a single loop builds them, and a null
            // list simply contributes nothing.
            List<GoodsDetailResponse.SmallIcon> allBigCer = new ArrayList<>();
            if (cer.getIdentifyCerts() != null) {
                allBigCer.addAll(cer.getIdentifyCerts());
            }
            if (cer.getQualifyCerts() != null) {
                allBigCer.addAll(cer.getQualifyCerts());
            }
            for (int i = 0; i < allBigCer.size(); ++i) {
                if (allBigCer.get(i) == null) {
                    continue;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (PersonalProfileHeadView.DESIGN_TAG_AND_TITLE_TEXTSIZE
                                * Resources.getSystem().getDisplayMetrics().density));
                WdImageView wdImageView = new WdImageView(getContext());
                wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(allBigCer.get(i).icon, 1f));
                wdImageView.showImgWithUri(allBigCer.get(i).icon);
                shopTagLayout.addView(wdImageView, params);
            }
        }

        // Stars sit in their own horizontal wrapper so they stay together as one item in the
        // flexbox row.
        LinearLayout wrapLayout = new LinearLayout(AppUtil.getAppContext());
        wrapLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT));


        ImageView imageView;
        // Stars are squares of 15 dp times density per side, e.g. 45 by 45 px at density 3.0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (PersonalProfileHeadView.DESIGN_TAG_AND_TITLE_TEXTSIZE * Resources.getSystem()
                        .getDisplayMetrics().density),
                (int) (PersonalProfileHeadView.DESIGN_TAG_AND_TITLE_TEXTSIZE * Resources.getSystem()
                        .getDisplayMetrics().density));
        // The star count and the star drawable both come from the shop grade; with 0 stars the
        // wrapper is never added.
        int stars = ShopUtil.getGradeDrawableCount(shopInfo.getShopGrade());
        if (stars > 0) {
            int drawable = ShopUtil.getWeiShopGradeDrawable(shopInfo.getShopGrade());
            // The left margin is 4 raw pixels, not scaled by density, and the same params object
            // is passed for every star.
            params.leftMargin = 4;
            for (int index = 0; index < stars; ++index) {

                imageView = new ImageView(getContext());
                imageView.setImageResource(drawable);
                wrapLayout.addView(imageView, params);
            }
            shopTagLayout.addView(wrapLayout);
        }

        if (cer != null) {
            List<GoodsDetailResponse.BigIcon> bigs = cer.getServiceCerts();
            for (int i = 0; i < bigs.size(); ++i) {
                // The base icon is the default; a non-empty extend.shopIcon replaces it.
                String url = bigs.get(i).icon;
                GoodsDetailResponse.BigIcon bigIcon = bigs.get(i);
                if (bigIcon.extend != null && !TextUtils.isEmpty(bigIcon.extend.shopIcon)) {
                    url = bigIcon.extend.shopIcon;
                }
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (PersonalProfileHeadView.DESIGN_TAG_AND_TITLE_TEXTSIZE * Resources.getSystem()
                                .getDisplayMetrics().density));
                WdImageView wdImageView = new WdImageView(getContext());
                wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(url, 1f));
                wdImageView.showImgWithUri(url);
                shopTagLayout.addView(wdImageView, params1);
            }
        }
        // Visibility follows the final child count, so a shop with no certs and no stars hides the
        // tag row.
        if (shopTagLayout.getChildCount() == 0) {
            shopTagLayout.setVisibility(GONE);
        } else {
            shopTagLayout.setVisibility(VISIBLE);
        }

    }

    public void setNameMarkVisible(boolean show) {
        // INVISIBLE, not GONE, so the name keeps its space in the layout while hidden.
        nameMarkView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Opens the mark-name editor, as a tap on the name does. */
    public void editNote() {
        onRenameClick();
    }

    /** The mark name the editor gave back, or the user name when it is empty. */
    public void updateNote(String remark, String name) {
        // An empty name falls back to the userName from the last setData, and setNameMark then
        // prefers a non-empty remark over that.
        setNameMark(remark, TextUtils.isEmpty(name) ? userName : name);
    }

    /** A user who is no longer a friend is shown by their own name, not the viewer's note. */
    public void setFriend(boolean friend) {
        // Passing true changes nothing; the current label stays as it is.
        if (!friend) {
            setNameMark(userName, userName);
        }
    }

    /**
     * Returns null for empty text, which the caller checks before adding; the chip is 15 dp tall
     * with white 10 sp text and a star drawable on its left, padded 6 px.
     */
    private TextView createTalentView(Context context, final String text) {
        TextView tv = null;
        if (!TextUtils.isEmpty(text)) {
            tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(10f);
            tv.setHeight(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15));
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable
                    .wdb_icon_talent_star), null, null, null);
            tv.setCompoundDrawablePadding(6);
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable
                    .wdb_bg_circle_shop_talent));
        }
        return tv;
    }

    /**
     * Only "\n" is removed, so "\r" stays; e.g. "a\nb\n" becomes "ab", and null becomes "".
     */
    private static String removeNewlines(String str) {
        return str != null ? Pattern.compile("\n").matcher(str).replaceAll("") : "";
    }

    /**
     * Used as a dp value: every tag height and star side is this number times the system display
     * density.
     */
    private static final int DESIGN_TAG_AND_TITLE_TEXTSIZE = 15;
}
