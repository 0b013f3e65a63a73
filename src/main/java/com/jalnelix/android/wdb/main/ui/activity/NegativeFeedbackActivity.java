/*
 * Shows a transparent bottom sheet of negative-feedback choices for a feed entry or a product,
 * built from the launch parameters. onCreate reads those parameters, builds the FeedbackItem list,
 * inflates one row per item and sets up a tag grid, then measures both panels and slides the sheet
 * in once layout is done. A row either returns extras to the caller through returnResult, posts a
 * CommodityNegativeEvent and closes, or swaps the first menu for the tag grid through
 * animateBlockWordPanel. That animation uses the heights recorded by the layout listeners. The
 * hasResult flag, set in returnResult and read in finish, decides which result the caller gets.
 */
package com.jalnelix.android.wdb.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.recommend.message.CommodityNegativeEvent;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.model.GridSpacingItemDecoration;
import com.jalnelix.android.wdb.main.ui.model.TagKeyBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.blockword.BlockWordAdapter;

/**
 * No IForbidPage members are overridden here.
 */
public class NegativeFeedbackActivity extends DefaultActivity implements IForbidPage {

    /**
     * The whole sheet, slid up by animateBottomIn after its first layout.
     */
    private View bottomLayout;
    /**
     * Container whose layout height animateBlockWordPanel rewrites on every frame.
     */
    private View bottomViewContainer;
    /**
     * First-level menu; addMenuViews appends the rows here in list order.
     */
    private LinearLayout firstClassLayout;


    private RecyclerView blockWordList;
    private BlockWordAdapter tagAdapter;
    /**
     * Height of the first menu after its first layout pass; stays 0 until then and is one end of
     * the panel-swap height animation.
     */
    private int firstClassHeight = 0;

    /**
     * Launch values: feedId and authorId go into returned extras and into every tracking call, and
     * spoor only into the exposure event.
     */
    private String feedId;
    private String authorId;
    private String authorName;
    private String spoor;
    private String source;


    /**
     * Product id, used only by the product rows, in the CommodityNegativeEvent and their click
     * tracking.
     */
    private String itemId;
    /**
     * Only an exact match with SOURCE_GUESS_YOU_LIKE selects the product menu; null or any other
     * value gives the feed menu.
     */
    private String fromSource; //影响页面UI布局

    private static final String SOURCE_GUESS_YOU_LIKE = "guess_you_like"; //商详-猜你喜欢
    /**
     * Passed through unchanged as the activityString of the posted CommodityNegativeEvent.
     */
    private String callActivityString;

    /**
     * Starts as an empty list and is replaced only when the tags parameter is non-empty; whether
     * it has entries decides if the block-word row exists.
     */
    private List<TagKeyBean> tagList = new ArrayList<>();
    /**
     * Echoed back in the result intent whenever it is non-empty.
     */
    private String isRecommendChannel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with zero animations, so the only visible entrance is the
        // slide from animateBottomIn.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // A transparent window lets the previous screen show above the sheet, where layout_top
        // catches taps to close.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.wdb_main_activity_nav_feedback);

        // Any exception while reading parameters or parsing tags is printed and swallowed. Fields
        // read before it keep their values, the rest stay null, and a failed parse leaves tagList
        // as the empty list.
        try {
            feedId = mParams.get("feedId");
            authorId = mParams.get("authorId");
            authorName = mParams.get("authorName");
            spoor = mParams.get("spoor");
            fromSource = mParams.get("fromSource");
            itemId = mParams.get("itemId");
            source = mParams.get("source");
            callActivityString = mParams.get("callActivityString");
            isRecommendChannel = mParams.get("isRecommendChannel");
            if (!TextUtils.isEmpty(mParams.get("tags"))) {
                // The tags parameter is parsed with fastjson as a JSON array of TagKeyBean
                // objects.
                tagList = JSON.parseArray(mParams.get("tags"), TagKeyBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancel and the area above the sheet behave the same. finish runs first with hasResult
        // still false, and trackClose still runs afterwards because finish only schedules the
        // close.
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                trackClose();
            }
        });
        findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                trackClose();
            }
        });
        bottomViewContainer = findViewById(R.id.layout_bottom_view);
        firstClassLayout = findViewById(R.id.layout_first_class);
        // initMenuItems must fill menuItems before addMenuViews reads it. Both come after the
        // parameter block because the block-word row depends on the parsed tagList.
        initMenuItems();
        addMenuViews(menuItems);

        // Runs after parsing so the adapter receives the parsed tags, and registers the listener
        // that records blockWordHeight.
        initBlockWordList();

        // One-shot listener: it records the first menu's height after the first layout and then
        // removes itself, so later layouts during the height animation can't overwrite the value.
        bottomViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                firstClassHeight = firstClassLayout.getHeight();
                bottomViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        bottomLayout = findViewById(R.id.layout_bottom);
        // Waits for the sheet's first layout so getHeight is its real height when animateBottomIn
        // uses it as the starting translationY.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateBottomIn();
            }
        });

        //ut bi 埋点
        HashMap<String, Object> props = new HashMap<String, Object>();
        // Exposure event 2201 on page hotPage, carrying the launch identifiers as they are, nulls
        // included.
        props.put("spoor", spoor);
        props.put("authorId", authorId);
        props.put("feedId", feedId);
        props.put("arg1", "neg_feedback");
        //曝光
        WDUT.trackEvent(new UTEventInfo.Builder().setEventId(2201).setArgs(props).setPage("hotPage").setArg1("neg_feedback").build());
    }

    /**
     * Rebuilt from scratch by initMenuItems and read once by addMenuViews; the order here is the
     * on-screen order.
     */
    private List<FeedbackItem> menuItems = new ArrayList<>();

    /**
     * Builds the menu in one of two modes. Guess-you-like gives the three product rows and sends
     * its own exposure event. Any other source gives NOT_LIKE and NOT_SEE_AUTHOR, plus a
     * BLOCK_WORD row only when tagList is non-null and non-empty.
     */
    private void initMenuItems() {
        menuItems.clear();
        if (fromSource != null && fromSource.equals(SOURCE_GUESS_YOU_LIKE)) {
            //商详-猜你喜欢
            FeedbackItem item = new FeedbackItem();
            item.iconResId = R.drawable.wdb_main_no_insterested;
            item.type = FeedbackItem.TYPE_UNINTERESTING_ITEM;
            item.title = "商品不感兴趣";
            item.subtitle = "";
            item.showArrow = false;
            menuItems.add(item);


            FeedbackItem item1 = new FeedbackItem();
            item1.iconResId = R.drawable.wdb_main_no_show;
            item1.type = FeedbackItem.TYPE_SHIELD_SIMILAR;
            item1.title = "屏蔽更多同类";
            item1.subtitle = "";
            item1.showArrow = false;
            menuItems.add(item1);

            FeedbackItem item2 = new FeedbackItem();
            item2.iconResId = R.drawable.wdb_main_pic_unfit;
            item2.type = FeedbackItem.TYPE_DISCOMFORT_PICTURE;
            item2.title = "图片引起不适";
            item2.subtitle = "";
            item2.showArrow = false;
            menuItems.add(item2);
            //曝光
            WDUT.trackEvent(new UTEventInfo.Builder().setEventId(2201)
                    .setArg1("negativeFeedback").build());
        } else {
            FeedbackItem item = new FeedbackItem();
            item.iconResId = R.drawable.wdb_main_no_insterested;
            item.type = FeedbackItem.TYPE_NOT_LIKE;
            item.title = "不想看该内容";
            item.subtitle = "";
            item.showArrow = false;
            menuItems.add(item);

            FeedbackItem item1 = new FeedbackItem();
            item1.iconResId = R.drawable.wdb_main_no_see;
            item1.type = FeedbackItem.TYPE_NOT_SEE_AUTHOR;
            item1.title = "不想看该作者";
            item1.subtitle = "";
            item1.showArrow = false;
            menuItems.add(item1);

            // With no tags the feed menu has just two rows, so the block-word click path can
            // assume at least one tag.
            if (tagList != null && tagList.size() > 0) {
                FeedbackItem item2 = new FeedbackItem();
                item2.iconResId = R.drawable.wdb_main_no_show;
                item2.type = FeedbackItem.TYPE_BLOCK_WORD;
                // One tag: the title names it, no arrow is shown, and a tap blocks it at once. Two
                // or more: the subtitle joins the first two names, so tags A, B, C give "A、B等",
                // and the arrow shows because a tap opens the grid.
                if (tagList.size() == 1) {
                    item2.title = "屏蔽：" + tagList.get(0).getTagName();
                    item2.subtitle = "";
                    item2.showArrow = false;
                } else {
                    item2.title = "屏蔽关键词";
                    item2.subtitle = tagList.get(0).getTagName() + "、" + tagList.get(1).getTagName() + "等";
                    item2.showArrow = true;
                }
                menuItems.add(item2);
            }
        }
    }

    /**
     * Plain holder for one row; type picks the click behaviour in the addMenuViews switch, and
     * values 1 to 6 must stay distinct for that switch.
     */
    public class FeedbackItem {
        public static final int TYPE_NOT_LIKE = 1;
        public static final int TYPE_NOT_SEE_AUTHOR = 2;
        public static final int TYPE_BLOCK_WORD = 3;
        public static final int TYPE_UNINTERESTING_ITEM = 4; //不感兴趣
        public static final int TYPE_SHIELD_SIMILAR = 5; //屏蔽更多同类
        public static final int TYPE_DISCOMFORT_PICTURE = 6; //图片引起不适

        public int type;
        public int iconResId;
        public String title;
        public String subtitle;
        public boolean showArrow;
    }

    /**
     * Inflates one row per item in list order. Rows are inflated with attachToRoot false, so each
     * one joins the menu only through the explicit addView at the end of the loop.
     */
    private void addMenuViews(List<FeedbackItem> menuItems) {
        for (int i = 0; i < menuItems.size(); i++) {
            LinearLayout layout = firstClassLayout;
            View item = LayoutInflater.from(this).inflate(R.layout.wdb_main_view_bottom_button, layout, false);
            FeedbackItem menuItem = menuItems.get(i);
            this.bindMenuItem(item, menuItem.title, menuItem.subtitle, menuItem.iconResId);
            // Only the first row gets this background drawable; the other rows keep the layout's
            // own background.
            if (i == 0) {
                item.setBackground(ContextCompat.getDrawable(this, R.drawable.wdb_main_selector_item_round9_color));
            }
            if (menuItem.showArrow) {
                item.findViewById(R.id.ivIconArrow).setVisibility(View.VISIBLE);
            } else {
                item.findViewById(R.id.ivIconArrow).setVisibility(View.GONE);
            }
            // A type not listed here gets no click listener, but its row is still added.
            switch (menuItem.type) {
                case FeedbackItem.TYPE_NOT_LIKE:
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackClick("not_like");
                            // NOT_LIKE returns both feed and author ids, while NOT_SEE_AUTHOR
                            // below passes an empty feedId, which returnResult leaves out of the
                            // intent.
                            returnResult(feedId, authorId, "", "");
                        }
                    });
                    break;
                case FeedbackItem.TYPE_NOT_SEE_AUTHOR:
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackClick("not_see");
                            returnResult("", authorId, "", "");
                        }
                    });
                    break;
                case FeedbackItem.TYPE_BLOCK_WORD:
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // One tag: it returns at once and is then tracked as type 1. Several
                            // tags: the tap is tracked as type 2 and the grid opens.
                            if (tagList.size() == 1) {
                                //如果只返回一个关键词，直接屏蔽即可
                                TagKeyBean tagKeyBean = tagList.get(0);
                                returnResult("", "", tagKeyBean.getTagName(), tagKeyBean.getTagId());
                                trackBlockWord(1);
                            } else {
                                //大于一个则展示列表
                                trackBlockWord(2);
                                // Deferred with post. If the panel was never measured (height 0),
                                // a one-shot listener is registered and the first menu is hidden.
                                // The panel is made INVISIBLE rather than GONE so the next layout
                                // gives it a real height, and only then does the open animation
                                // run.
                                findViewById(R.id.layout_block_word).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blockWordHeight == 0) {
                                            View blockWordView = findViewById(R.id.layout_block_word);
                                            blockWordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    blockWordHeight = findViewById(R.id.layout_block_word).getHeight();
                                                    blockWordView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                    animateBlockWordPanel(false);
                                                }
                                            });
                                            findViewById(R.id.layout_first_class).setVisibility(View.GONE);
                                            blockWordView.setVisibility(View.INVISIBLE);
                                        } else {
                                            animateBlockWordPanel(false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    break;
                case FeedbackItem.TYPE_UNINTERESTING_ITEM:
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The three product rows share this flow: close first, post the event,
                            // track under a row-specific name, then show a toast from the
                            // application context 500 ms later.
                            finish();
                            postNegativeEvent(callActivityString, itemId);
                            //ut
                            HashMap<String, String> props = new HashMap<>(1);
                            props.put("itemId", itemId);
                            WDUT.commitClickEvent("uninterestingItem", props);
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastManager.appDefaultToast(Globals.getApplication(), "将减少类似商品推荐");
                                }
                            }, 500);
                        }
                    });
                    break;
                // Same flow as the row above; only the tracking name differs.
                case FeedbackItem.TYPE_SHIELD_SIMILAR:
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                            postNegativeEvent(callActivityString, itemId);
                            //ut
                            HashMap<String, String> props = new HashMap<>(1);
                            props.put("itemId", itemId);
                            WDUT.commitClickEvent("shieldSimilar", props);
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastManager.appDefaultToast(Globals.getApplication(), "将减少类似商品推荐");
                                }
                            }, 500);
                        }
                    });
                    break;
                // Same flow again, tracked as discomfortPhg.
                case FeedbackItem.TYPE_DISCOMFORT_PICTURE:
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                            postNegativeEvent(callActivityString, itemId);
                            //ut
                            HashMap<String, String> props = new HashMap<>(1);
                            props.put("itemId", itemId);
                            WDUT.commitClickEvent("discomfortPhg", props);
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastManager.appDefaultToast(Globals.getApplication(), "将减少类似商品推荐");
                                }
                            }, 500);
                        }
                    });
                    break;
            }
            firstClassLayout.addView(item);
        }
    }

    /**
     * Broadcasts the product id and caller string through WDMessager under the key
     * event_commodity_negative.
     */
    private void postNegativeEvent(String callActivityString, String itemId) {
        CommodityNegativeEvent event = new CommodityNegativeEvent();
        event.itemId = itemId;
        event.activityString = callActivityString;
        WDMessager.getInstance().post("event_commodity_negative", event);
    }


    /**
     * Measured height of the tag panel; 0 means not yet measured, which the BLOCK_WORD click
     * handler checks before animating.
     */
    private int blockWordHeight = 0;

    /**
     * Sets up a two-column grid of tags. Tapping a tag returns its name and id and closes the
     * sheet; the close icon animates back to the first menu.
     */
    private void initBlockWordList() {
        blockWordList = (RecyclerView) findView(R.id.recyclerBlockWord);
        WdGridLayoutManager gridLayoutManager = new WdGridLayoutManager(this, 2);
        blockWordList.setLayoutManager(gridLayoutManager);
        tagAdapter = new BlockWordAdapter();
        // tagList is replaced by the parsed value, so it is checked before being handed to the
        // adapter.
        if (tagList != null) {
            tagAdapter.setNewData(tagList);
        }
        tagAdapter.setListener(new BlockWordAdapter.OnTagClickListener() {
            @Override
            public void onClick(TagKeyBean tagKeyBean) {
                returnResult("", "", tagKeyBean.getTagName(), tagKeyBean.getTagId());
            }
        });
        blockWordList.setAdapter(tagAdapter);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2);
        // The four spacing values, 7.5, 7.5, 6 and 6 dp, are converted to pixels with the app
        // context before being given to the decoration.
        itemDecoration.setSpacing(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 7.5f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 7.5f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6f));
        blockWordList.addItemDecoration(itemDecoration);
        closeButton = findViewById(R.id.ivClose);
        //关闭屏蔽词列表，回到一级菜单
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBlockWordPanel(true);
            }
        });

        View blockWordView = findViewById(R.id.layout_block_word);
        // Records the panel's height at the first layout and then sets it GONE, so it starts
        // hidden but measured. If the panel was already GONE here its height reads 0, and the
        // click handler measures it later.
        blockWordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blockWordHeight = findViewById(R.id.layout_block_word).getHeight();
                blockWordView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                blockWordView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fills one inflated row. An empty or null subtitle hides the subtitle view, and the icon gets
     * 24 dp square bounds before it is set.
     */
    private void bindMenuItem(View itemView, String title, String subtitle, int resId) {
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        TextView tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
        tvTitle.setText(title);
        if (TextUtils.isEmpty(subtitle)) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subtitle);
        }
        ImageView imageView = itemView.findViewById(R.id.ivIcon);
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        int iconSize = AppUtil.DensityUtil.dip2px(this, 24f);
        drawable.setBounds(0, 0, iconSize, iconSize);
        imageView.setImageDrawable(drawable);
    }

    /**
     * @param in true-收起屏蔽词列表，回到一级菜单；false-展开屏蔽词列表
     */
    private void animateBlockWordPanel(final boolean in) {
        //drawerview动画
        final View firstClassView = findViewById(R.id.layout_first_class);
        final View blockWordView = findViewById(R.id.layout_block_word);
        final View bottomContentView = findViewById(R.id.layout_bottom_view);
        // Both heights are read at call time, so if either is still 0 the container animates to or
        // from zero height. With firstClassHeight 300 and blockWordHeight 500, opening goes 300 to
        // 500 and closing goes 500 to 300.
        int firstLayoutHeight = firstClassHeight;
        int secondHeight = blockWordHeight;
        Log.i("playAnimation", "---firstLayoutHeight " + firstLayoutHeight + "---secondHeight " + secondHeight);
        ValueAnimator valueAnimator;
        if (in) {
            valueAnimator = ValueAnimator.ofInt(secondHeight, firstLayoutHeight);
        } else {
            valueAnimator = ValueAnimator.ofInt(firstLayoutHeight, secondHeight);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画值
                int currentValue = (Integer) animation.getAnimatedValue();

                // 把当前动画值付给高度
                bottomContentView.getLayoutParams().height = currentValue;
                // Each frame writes a fixed pixel height into the container's layout params, so
                // after the animation the container keeps the end height.
                bottomContentView.requestLayout();
            }
        });
        valueAnimator.setDuration(300);


        ObjectAnimator objectAnimator = new ObjectAnimator();
        // Opening fades the first menu from 1 to 0 and closing fades it from 0 to 1, over 100 ms.
        ObjectAnimator drawerAlphaAnimation = ObjectAnimator.ofFloat(firstClassView, "alpha", new float[]{in ? 0f : 1f, !in ? 0f : 1f});
        drawerAlphaAnimation.setDuration(100);

        ObjectAnimator objectAnimator2 = new ObjectAnimator();
        // Opening slides the panel from one panel-width to the right back to 0; closing slides it
        // out the same distance. Both take 300 ms.
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(blockWordView, "translationX", new float[]{in ? 0f : blockWordView.getWidth(), in ? blockWordView.getWidth() : 0f});
        scaleAnimation.setDuration(300);


        AnimatorSet set = new AnimatorSet();
        // All three animators start together: the fade ends at 100 ms, and the slide and height
        // change end at 300 ms.
        set.playTogether(drawerAlphaAnimation, scaleAnimation, valueAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the animation starts and set again to the same values at
                // its end. Cancel and repeat do nothing.
                firstClassView.setVisibility(in ? View.VISIBLE : View.GONE);
                blockWordView.setVisibility(in ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                blockWordView.setVisibility(in ? View.GONE : View.VISIBLE);
                firstClassView.setVisibility(in ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Slides the sheet up from one sheet-height below its place to 0 over 300 ms; the height comes
     * from the first layout, which is why it is called from the layout listener.
     */
    private void animateBottomIn() {
        //bottomSheet入场动画
        ObjectAnimator objectAnimator = new ObjectAnimator();
        ObjectAnimator translatYAnimation = ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{bottomLayout.getHeight(), 0f});
        translatYAnimation.setDuration(300);
        translatYAnimation.start();
    }

    /**
     * Adds each argument as an extra only when it is non-empty, and isRecommendChannel likewise.
     * The code is RESULT_CANCELED, the same as a plain close, so a choice can be told apart only
     * by its extras. The finally block closes the sheet even if building the intent throws.
     */
    private void returnResult(String feedId, String authorId, String tagName, String tagId) {
        try {
            Intent data = new Intent();
            if (!TextUtils.isEmpty(feedId)) {
                data.putExtra("feedId", feedId);
            }
            if (!TextUtils.isEmpty(authorId)) {
                data.putExtra("authorId", authorId);
            }
            if (!TextUtils.isEmpty(tagName)) {
                data.putExtra("tagName", tagName);
            }
            if (!TextUtils.isEmpty(tagId)) {
                data.putExtra("tagId", tagId);
            }
            if (!TextUtils.isEmpty(isRecommendChannel)) {
                data.putExtra("isRecommendChannel", isRecommendChannel);
            }
            // Set before finish runs, so finish does not replace this intent with an empty one.
            hasResult = true;
            this.setResult(RESULT_CANCELED, data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * True once returnResult has set a result; read only by finish.
     */
    private boolean hasResult;

    /**
     * Calls super.finish first. When no choice was returned it sets RESULT_CANCELED with an empty
     * intent, then turns off the exit animation and passes this activity to
     * ActivityStore.detectAppTask.
     */
    @Override
    public void finish() {
        super.finish();
        if (!hasResult) {
            setResult(RESULT_CANCELED, new Intent());
        }
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    private ImageView closeButton;

    //埋点
    private void trackClose() {
        JSONObject params = new JSONObject();
        try {
            params.put("arg1", "close");
            params.put("authorId", authorId);
            params.put("feedId", feedId);
            params.put("tabName", "推荐");
            WDUT.trackClickEvent("close", params, "hotPage", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 is a direct block of the single tag and adds its name; type 2 means the grid was
     * opened and adds no name.
     */
    private void trackBlockWord(int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("arg1", "blockword");
            params.put("authorId", authorId);
            params.put("feedId", feedId);
            params.put("type", type);
            params.put("tabName", "推荐");
            if (type == 1) {
                params.put("blockword", tagList.get(0).getTagName());
            }
            WDUT.trackClickEvent("blockword", params, "hotPage", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a blockword_select click event carrying the chosen tag name along with the author and
     * feed ids.
     */
    private void trackBlockWordSelect(String name) {
        JSONObject params = new JSONObject();
        try {
            params.put("arg1", "blockword_select");
            params.put("authorId", authorId);
            params.put("feedId", feedId);
            params.put("blockword", name);
            params.put("tabName", "推荐");
            WDUT.trackClickEvent("blockword_select", params, "hotPage", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is used both as event name and arg1, for example not_like or not_see from the feed
     * rows.
     */
    private void trackClick(String value) {
        JSONObject params = new JSONObject();
        try {
            params.put("arg1", value);
            params.put("authorId", authorId);
            params.put("feedId", feedId);
            params.put("tabName", "推荐");
            WDUT.trackClickEvent(value, params, "hotPage", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each start variant here reports to ActivityStore.recordStartNext after the start call.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * Unlike the two overrides above, this one records before calling super, so the record is made
     * whether or not an activity is started.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
