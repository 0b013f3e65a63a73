/*
 * Shows a first-run guide where the user picks interest tags as physics-driven bubbles and then
 * goes on to the home screen. initTagData builds a fixed two-level tag model whose text-to-index
 * map drives both the bubble backgrounds and the selection bookkeeping. setupBubblePicker shows
 * one bubble per top-level tag and, when one is selected, adds that tag's child bubbles next to
 * it. Selection callbacks update the shared model and selectedCount, which enables the confirm
 * button and hides the skip view. Confirming serializes the model into one string, reports and
 * sends it, then runs a chained exit animation; skip and the home button both leave through
 * goHome.
 */
package com.fenvolin.qualator.buyer.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.RecommendTagsBean;
import com.fenvolin.qualator.buyer.request.RecommendRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.MXSmartBarUtils;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.vap.api.pluto.PlutoService;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jbox2d.common.Vec2;

import vdbubble.lib.vidian.com.vdbubblepick.BubbleSelectListener;
import vdbubble.lib.vidian.com.vdbubblepick.adapter.BubbleAdapter;
import vdbubble.lib.vidian.com.vdbubblepick.model.BubbleItem;
import vdbubble.lib.vidian.com.vdbubblepick.rendering.BubblePicker;
import vdbubble.lib.vidian.com.vdbubblepick.rendering.RenderBubble;

/**
 * 引导页：以气泡形式选择感兴趣的标签
 */
public class GuideSelectTagsActivity extends DefaultActivity implements LoadingInfoView.RefreshListener{

    /**
     * Log tag for the selection string printed in debug builds.
     */
    public static final String TAG = GuideSelectTagsActivity.class.getSimpleName() + "test";

    private ViewGroup pickLayout, toHomeLayout;
    private BubblePicker bubblePicker;
    private int textColor;
    /**
     * Model shared by the adapter, the selection listener and submitSelectedTags; each bean holds
     * a top-level tag, its child tags and their selection flags, and initTagData builds it.
     */
    private RecommendTagsBean recommendTags;

    private TextView selectOkButton, toHomeButton;
    private View splashSkipView;
    /**
     * Net number of selected bubbles of both levels: each selection adds one and each deselection
     * subtracts one, whichever bubble it is.
     */
    private int selectedCount = 0;

    /**
     * Maps each child tag text to the drawable shown when that child bubble is selected;
     * buildSecondLevelTags fills it as a side effect and createBubbleItem reads it for level-2
     * items.
     */
    private Map<String, Integer> tagIconMap = new HashMap<>();

    /**
     * Top-level tags in display order; an entry's index is also its index into bgResIds and
     * selectedBgResIds, so all three arrays must keep the same length (11) and order.
     */
    private static final String[] tagNames = {
        "DIY手工", "全球购", "吃吃吃", "宝宝穿啥",
        "书画街", "园丁", "\"包\"治百病", "女神气质",
        "男票装", "宠物窝", "睡个好觉"
    };

    /**
     * Unselected bubble backgrounds by top-level index; child bubbles reuse their parent's entry
     * because textToPosition maps a child to its parent's index.
     */
    private static final int[] bgResIds = {
        R.drawable.bg_tag_1, R.drawable.bg_tag_2, R.drawable.bg_tag_3, R.drawable.bg_tag_4,
        R.drawable.bg_tag_5, R.drawable.bg_tag_6, R.drawable.bg_tag_7, R.drawable.bg_tag_8,
        R.drawable.bg_tag_9, R.drawable.bg_tag_10, R.drawable.bg_tag_11
    };

    /**
     * Selected backgrounds for top-level bubbles only; child bubbles take theirs from tagIconMap.
     */
    private static final int selectedBgResIds[] = {
        R.drawable.bg_tag_sel_1, R.drawable.bg_tag_sel_2, R.drawable.bg_tag_sel_3, R.drawable.bg_tag_sel_4,
        R.drawable.bg_tag_sel_5, R.drawable.bg_tag_sel_6, R.drawable.bg_tag_sel_7, R.drawable.bg_tag_sel_8,
        R.drawable.bg_tag_sel_9, R.drawable.bg_tag_sel_10, R.drawable.bg_tag_sel_11
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MXSmartBarUtils.hideSmartBar(this);
        setContentView(R.layout.wdb_guide_select_tags);
        // initViews must run first because setupBubblePicker, reached from initTagData, uses the
        // bubblePicker and textColor that it assigns.
        initViews();
        initTagData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 什么都不做，不传递事件
        return true;
    }

    private void initViews() {
        toHomeButton =  (TextView) findView(R.id.to_home_btn);
        toHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("start_home");
                goHome();
            }
        });

        splashSkipView =  findView(R.id.splash_skip);
        splashSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("open_skip");
                if (bubblePicker != null) {
                    // Stops the picker's rendering before the screen is left.
                    bubblePicker.onPause();
                }
                goHome();
            }
        });

        selectOkButton = (TextView) findView(R.id.select_ok);
        selectOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flags are read before playExitAnimation pauses the picker and
                // removes it.
                submitSelectedTags();
                playExitAnimation();
            }
        });

        pickLayout = (ViewGroup) findView(R.id.pick_layout);
        toHomeLayout = (ViewGroup) findView(R.id.to_home_layout);

        bubblePicker = (BubblePicker) findView(R.id.bubble_picker);
        // Read once so createBubbleItem can give every bubble the same text color.
        textColor = getResources().getColor(R.color.wdb_white);

        adjustSmartBarMargin();

    }

    /**
     * Builds the model from tagNames: each top-level tag gets its child list, and textToPosition
     * maps the top-level text and each child text to the top-level index. For example "手账" maps to
     * 0, the same as "DIY手工", which is how a child bubble finds its parent's background. A new
     * bean replaces any earlier one, so calling this again from onRefresh drops earlier
     * selections.
     */
    private void initTagData() {
        recommendTags = new RecommendTagsBean();
        recommendTags.result = new ArrayList<>();
        for (int i = 0, size = tagNames.length; i < size; i++) {
            RecommendTagsBean.TagsBean bean = new RecommendTagsBean.TagsBean();
            bean.tag = tagNames[i];
            recommendTags.textToPosition.put(bean.tag, i);
            bean.secondLevel = buildSecondLevelTags(bean.tag);
            for (String second : bean.secondLevel) {
                recommendTags.textToPosition.put(second, i);
            }
            recommendTags.result.add(bean);
        }
        setupBubblePicker(recommendTags);
    }

    /**
     * 调整为兼容带虚拟键的设备的按钮间距
     */
    private void adjustSmartBarMargin(){
        // With a smart bar present, the confirm button gets a 30dp bottom margin; the params
        // object is changed in place during onCreate, before the first layout.
        boolean hasVirtualKey = MXSmartBarUtils.hasSmartBar(this);
        if (hasVirtualKey) {
            Log.i("jdoe", "compatibleBar");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    selectOkButton.getLayoutParams();
            params.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(this, 30));
        }
    }

    /**
     * Returns the child tags of a top-level tag and records each child's selected-state drawable
     * in tagIconMap. "宠物窝" and any unknown tag get an empty list, so selecting them adds no child
     * bubbles. The order used here is the index order of secondClickState and the order of
     * children in the submitted string.
     */
    private List<String> buildSecondLevelTags(String tag) {
        List<String> second = new ArrayList<>();
        switch (tag) {
            case "DIY手工":
                second.add("手账");
                tagIconMap.put("手账", R.drawable.bg_tag_sel_sz);
                second.add("手作艺品");
                tagIconMap.put("手作艺品", R.drawable.bg_tag_sel_syzp);
                second.add("小饰品");
                tagIconMap.put("小饰品", R.drawable.bg_tag_sel_xsp);
                break;

            case "全球购":
                second.add("澳代");
                tagIconMap.put("澳代", R.drawable.bg_tag_sel_ad);
                second.add("日代");
                tagIconMap.put("日代", R.drawable.bg_tag_sel_rbdg);
                second.add("韩代");
                tagIconMap.put("韩代", R.drawable.bg_tag_sel_hgdg);
                break;

            case "吃吃吃":
                second.add("一方特产");
                tagIconMap.put("一方特产", R.drawable.bg_tag_sel_yftc);
                second.add("烘焙");
                tagIconMap.put("烘焙", R.drawable.bg_tag_sel_hp);
                second.add("私房菜");
                tagIconMap.put("私房菜", R.drawable.bg_tag_sel_sfc);
                break;

            case "宝宝穿啥":
                second.add("益智玩具");
                tagIconMap.put("益智玩具", R.drawable.bg_tag_sel_yzwj);
                second.add("绘本馆");
                tagIconMap.put("绘本馆", R.drawable.bg_tag_sel_hbg);
                second.add("辅食");
                tagIconMap.put("辅食", R.drawable.bg_tag_sel_fs);
                break;

            case "书画街":
                second.add("集邮");
                tagIconMap.put("集邮", R.drawable.bg_tag_sel_jy);
                second.add("文房四宝");
                tagIconMap.put("文房四宝", R.drawable.bg_tag_sel_wfsb);
                break;

            case "园丁":
                second.add("多肉");
                tagIconMap.put("多肉", R.drawable.bg_tag_sel_dr);
                second.add("鲜花");
                tagIconMap.put("鲜花", R.drawable.bg_tag_sel_xh);
                break;

            case "\"包\"治百病":
                second.add("鞋帽");
                tagIconMap.put("鞋帽", R.drawable.bg_tag_sel_xm);
                second.add("香水口红");
                tagIconMap.put("香水口红", R.drawable.bg_tag_sel_xskh);
                break;

            case "女神气质":
                second.add("网红风");
                tagIconMap.put("网红风", R.drawable.bg_tag_sel_whf);
                second.add("小众高端");
                tagIconMap.put("小众高端", R.drawable.bg_tag_sel_xzgd);
                second.add("原单");
                tagIconMap.put("原单", R.drawable.bg_tag_sel_yd);
                break;

            case "男票装":
                second.add("潮男");
                tagIconMap.put("潮男", R.drawable.bg_tag_sel_cn);
                second.add("大牌");
                tagIconMap.put("大牌", R.drawable.bg_tag_sel_dp);
                break;

            case "睡个好觉":
                second.add("幸福小物");
                tagIconMap.put("幸福小物", R.drawable.bg_tag_sel_xfxw);
                second.add("收纳艺术");
                tagIconMap.put("收纳艺术", R.drawable.bg_tag_sel_sn);
                second.add("家居");
                tagIconMap.put("家居", R.drawable.bg_tag_sel_jj);
                break;

            case "宠物窝":
                break;

            default:
                break;
        }
        return second;
    }

    /**
     * Sets the "home_show_select_tags" flag before routing home, so both buttons that call this
     * record that the guide was shown.
     */
    private void goHome() {
        FileUtil.saveBoolean(this, "home_show_select_tags", true);
        WDBRoute.home(GuideSelectTagsActivity.this, "home");
        finish();
    }

    /**
     * Serializes the selection into one string: entries are joined by ';', and within an entry the
     * top-level tag comes first, then ':' and its checked children joined by ':'. A top-level tag
     * that is not selected itself but has checked children gets a trailing '_'. For example, DIY手工
     * selected with 手账 and 小饰品 checked, 全球购 unselected with 日代 checked, and 吃吃吃 alone give
     * "DIY手工:手账:小饰品;全球购_:日代;吃吃吃". An empty result is reported as a skip event instead of being
     * sent.
     */
    private void submitSelectedTags() {
        if (recommendTags == null || recommendTags.result == null || recommendTags.result.isEmpty()) {
            return;
        }
        Character ch1 = ':';
        Character ch2 = ';';
        StringBuilder userSelectStr = new StringBuilder();
        for (int i = 0; i < recommendTags.result.size(); i++) {
            RecommendTagsBean.TagsBean tagsBean = recommendTags.result.get(i);
            StringBuilder secondLevelStr = new StringBuilder();
            // Set to true below when at least one child of this tag is checked.
            boolean noChildChecked = false;
            if (tagsBean.secondLevel != null && tagsBean.secondLevel.size() != 0 && tagsBean.secondClickState != null
                    && tagsBean.secondClickState.length != 0) {
                // secondClickState is indexed like secondLevel, so j picks the matching child
                // text.
                for (int j = 0; j < tagsBean.secondClickState.length; j++) {
                    if (tagsBean.secondClickState[j]) {
                        secondLevelStr.append(tagsBean.secondLevel.get(j)).append(ch1);
                    }
                }
                if (secondLevelStr.length() > 0) {
                    // Drops the trailing ':' left by the loop.
                    secondLevelStr.deleteCharAt(secondLevelStr.length() - 1);
                    noChildChecked = true;
                }
            }
            StringBuilder tmpStr = new StringBuilder();
            if (noChildChecked) {
                tmpStr.append(tagsBean.tag);
                // The '_' marks a parent that appears only because of its children.
                if (!tagsBean.isSelected) {
                    tmpStr.append("_");
                }
            } else {
                // With no child checked, an unselected tag adds nothing.
                if (tagsBean.isSelected) {
                    tmpStr.append(tagsBean.tag);
                }
            }
            if (tmpStr.length() != 0 || secondLevelStr.length() != 0) {
                if (secondLevelStr.length() > 0) {
                    tmpStr.append(ch1).append(secondLevelStr);
                }
                if (tmpStr.length() != 0) {
                    userSelectStr.append(tmpStr).append(ch2);
                }
            }
        }
        if (userSelectStr != null && userSelectStr.length() > 0) {
            // Drops the final ';'.
            userSelectStr.deleteCharAt(userSelectStr.length() - 1);
        }
        if (TextUtils.isEmpty(userSelectStr)) {
            WDUT.commitClickEvent("open_skip");
        } else {
            if (BPluginDebugUtil.isDebug()) {
                Log.i(TAG, userSelectStr.toString());
            }
            // This flag is set only when a non-empty selection is submitted.
            FileUtil.saveBoolean(this, "show_guide_home_toast", true);
            HashMap<String, String> utParams = new HashMap<>();
            utParams.put("userSelectStr", userSelectStr.toString());
            WDUT.commitClickEvent("recommend_tag_selected", utParams);
            RecommendRequest recommendRequest = new RecommendRequest();
            RecommendRequest.RecommendRequestParam param = new RecommendRequest.RecommendRequestParam();
            param.setUserSelectStr(userSelectStr.toString());
            recommendRequest.setRequestParams(param);
            // Sends the same string to the recommendation service as userSelectStr.
            VapClient.getInstance().getService(PlutoService.class).getRecommendTags(recommendRequest, new BaseVapCallback<RecommendTagsBean>() {
            });
        }
    }

    /**
     * Connects the picker to the model and handles selection events. The adapter lists only the
     * top-level tags; child bubbles are added later with addItem, so getCount does not include
     * them.
     */
    private void setupBubblePicker(final RecommendTagsBean tagsBean) {
        if (tagsBean == null || tagsBean.result == null || tagsBean.result.size() == 0) {
            return;
        }

        BubbleAdapter adapter = new BubbleAdapter() {
            @Override
            public int getCount() {
                return tagsBean.result.size();
            }

            @Override
            public BubbleItem getItem(int position) {
                // Reads the recommendTags field, which is the same bean that initTagData passes in
                // as tagsBean.
                RecommendTagsBean.TagsBean bean = recommendTags.result.get(position);
                return createBubbleItem(bean.tag, 1);
            }

        };

        bubblePicker.setAdapter(adapter);
        // Screens with a density above 3 get smaller bubbles (30 instead of 40), matching the
        // smaller text size in createBubbleItem.
        if (getResources().getDisplayMetrics().density > 3) {
            bubblePicker.setBubbleSize(30);
        } else {
            bubblePicker.setBubbleSize(40);
        }
        bubblePicker.setResizeStep(0.03f);
        bubblePicker.setListener(new BubbleSelectListener() {
            @Override
            public void onBubbleSelected(BubbleItem pickerItem, RenderBubble bubble) {
                String tagName = pickerItem.getTitle();
                pickerItem.setSelected(true);
                NullMap<String, String> map = new NullMap<>();
                map.put("tagName", tagName);
                WDUT.commitClickEvent("choose_tag", map);
                // Selecting a top-level tag marks its bean selected and, the first time only, adds
                // one bubble per child near the tapped bubble; selecting a child sets its flag in
                // the bean's secondClickState.
                if (recommendTags.isOneLevelTag(tagName)) {
                    RecommendTagsBean.TagsBean tagsBean = recommendTags.getBeanByTag(tagName);
                    if (tagsBean == null) {
                        return;
                    }
                    tagsBean.isSelected = true;
                    // hasAddSecondView stops a tag that is deselected and then selected again from
                    // adding duplicate child bubbles.
                    if (!tagsBean.hasAddSecondView) {
                        tagsBean.hasAddSecondView = true;
                        for (String secondTag : tagsBean.secondLevel) {
                            // The position is read again for each child and shifted by its own
                            // random offset, so the children do not all start on the same spot.
                            Vec2 pos = bubble.getShape().getBody().getPosition();
                            pos = pos.add(randomOffset());
                            bubblePicker.addItem(createBubbleItem(secondTag, 2), pos);
                        }
                    }
                } else {
                    RecommendTagsBean.TagsBean tagsBean = recommendTags.getBeanByTag(tagName);
                    if (tagsBean == null) {
                        return;
                    }
                    int position = tagsBean.findPositionByText(tagName);
                    if (position == -1) {
                        return;
                    }
                    // Allocated on the first child selection and sized to secondLevel, so indexes
                    // from findPositionByText line up with it.
                    if (tagsBean.secondClickState == null) {
                        tagsBean.secondClickState = new boolean[tagsBean.secondLevel.size()];
                    }
                    tagsBean.secondClickState[position] = true;
                }
                // Early returns skip the count. Example: selecting a tag and one of its children,
                // then deselecting the tag, leaves a count of 1, so confirm stays enabled.
                updateSelectedCount(true);
            }

            @Override
            public void onBubbleDeselected(BubbleItem pickerItem) {
                pickerItem.setSelected(false);
                String tagName = pickerItem.getTitle();
                // Deselecting a top-level tag clears only isSelected; its child bubbles and their
                // flags stay, so submitSelectedTags can still emit the tag with '_'.
                if (recommendTags.isOneLevelTag(tagName)) {
                    RecommendTagsBean.TagsBean tagsBean = recommendTags.getBeanByTag(tagName);
                    if (tagsBean == null) {
                        return;
                    }
                    tagsBean.isSelected = false;
                } else {
                    RecommendTagsBean.TagsBean tagsBean = recommendTags.getBeanByTag(tagName);
                    if (tagsBean == null) {
                        return;
                    }
                    int position = tagsBean.findPositionByText(tagName);
                    if (position == -1) {
                        return;
                    }
                    if (tagsBean.secondClickState == null) {
                        tagsBean.secondClickState = new boolean[tagsBean.secondLevel.size()];
                    }
                    tagsBean.secondClickState[position] = false;
                }
                updateSelectedCount(false);
            }
        });
    }

    /**
     * Builds a bubble for a tag text, or returns null for an empty title. The title must be a key
     * of textToPosition, and for level 2 also of tagIconMap, because both lookups are unboxed into
     * an array index or a resource id.
     */
    private BubbleItem createBubbleItem(String title, int level) {
        BubbleItem item = null;
        if (!TextUtils.isEmpty(title)) {
            item = new BubbleItem();
            item.setTitle(title);
            item.setShowTitle(true);
            item.setOverlayAlpha(0);
            // Same density threshold as the bubble size: above 3 the text is 14dp, otherwise 16dp,
            // converted to pixels.
            boolean upSdkVer = getResources().getDisplayMetrics().density > 3;
            if (upSdkVer) {
                item.setTextSize((float) AppUtil.DensityUtil.dip2px(this, 14));
            } else {
                item.setTextSize((float) AppUtil.DensityUtil.dip2px(this, 16));
            }
            item.setTextColor(textColor);
            item.setTypeface(Typeface.DEFAULT_BOLD);
            // Both levels share the unselected background of their top-level index; only the
            // selected background differs.
            item.setBackground(ContextCompat.getDrawable(this, bgResIds[recommendTags.textToPosition.get(title)]));
            if (level == 1) {
                item.setSelectedBackground(ContextCompat.getDrawable(this, selectedBgResIds[recommendTags.textToPosition.get(title)]));
            } else {
                item.setSelectedBackground(ContextCompat.getDrawable(this, tagIconMap.get(title)));
            }
        }
        return item;
    }

    /**
     * Picks one of four diagonal offsets, each axis independently ±0.05 in the picker's physics
     * coordinates; for example, two true draws give (0.05, -0.05), because the y test is negated.
     */
    private Vec2 randomOffset() {
        Random random = new Random();
        float x = 0.05f;
        float y = 0.05f;
        x = random.nextBoolean() ? x : -x;
        y = !random.nextBoolean() ? y : -y;

        return new Vec2(x, y);
    }

    /**
     * The confirm button is enabled and opaque, and the skip view hidden, exactly while the count
     * is above zero; at zero or below, the button drops to half alpha and skip shows again.
     */
    private void updateSelectedCount(boolean isSelect) {
        if (isSelect) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount > 0) {
            selectOkButton.setEnabled(true);
            selectOkButton.setAlpha(1.0f);
            splashSkipView.setVisibility(View.GONE);
        } else {
            selectOkButton.setEnabled(false);
            selectOkButton.setAlpha(0.5f);
            splashSkipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the exit in three chained steps: the title layout slides out, then toHomeLayout
     * replaces the pick layout with a 500ms fade-in, then toHomeButton appears with a 500ms
     * pop-in. Each step starts from the previous step's end callback, which fixes the order.
     */
    private void playExitAnimation() {
        // The picker is paused and taken out of the layout before the animations start.
        bubblePicker.onPause();
        pickLayout.removeView(bubblePicker);

        // Loaded here and captured by the fade-in listener, which starts it when the fade ends.
        final Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.pop_enter_anim);
        enterAnim.setDuration(500);
        final Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.wdb_fade_in);
        fadeInAnim.setDuration(500);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toHomeButton.setVisibility(View.VISIBLE);
                toHomeButton.startAnimation(enterAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation pushDownAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        pushDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toHomeLayout.setVisibility(View.VISIBLE);
                pickLayout.setVisibility(View.GONE);

                toHomeLayout.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findView(R.id.title_layout).startAnimation(pushDownAnim);
    }

    @Override
    public void onRefresh() {
        // 重新初始化标签数据
        initTagData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The picker's rendering is resumed and paused together with the activity.
        bubblePicker.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bubblePicker.onPause();
    }

}
