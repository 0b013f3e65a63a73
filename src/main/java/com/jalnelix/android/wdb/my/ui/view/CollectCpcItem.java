/*
 * Shows a row of three product slots for ad items, sized from styled-attribute proportions and
 * filled three at a time from a list. The constructor reads five float proportions, inflates the
 * layout and turns the proportions into pixel sizes based on the display width. bindItems then
 * chooses which half of the list fills the slots, and a click on a slot logs an event and opens
 * the goods detail page.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注属性 CPC Item
 *
 */
public class CollectCpcItem extends LinearLayout {

    /**
     * All five values come from attributes and default to 0. leMargin is converted from dip and
     * removed on both sides of the screen; the others are scaled by the ratio of the remaining
     * width to totalWidth.
     */
    private float leMargin;
    private float picWidth;
    private float totalHeight;
    private float totalWidth;
    private float gap;

    public LinearLayout itemOneLayout;
    private WdImageView itemOnePic;
    private TextView itemOneTitle;
    public TextView itemOnePrice;

    public LinearLayout itemTwoLayout;
    private WdImageView itemTwoPic;
    private TextView itemTwoTitle;
    public TextView itemTwoPrice;

    public LinearLayout itemThreeLayout;
    private WdImageView itemThreePic;
    private TextView itemThreeTitle;
    public TextView itemThreePrice;

    /**
     * Row position in the enclosing list. It is read when a click happens, so a later bind changes
     * what earlier-bound clicks report.
     */
    private int positionIndex;

    public CollectCpcItem(Context context) {
        this(context, null);
    }

    public CollectCpcItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectCpcItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The values are read as plain floats, not dimensions, so apart from leMargin only their
        // ratios to totalWidth matter.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CollectCpcItem, defStyleAttr, 0);
        gap = a.getFloat(R.styleable.CollectCpcItem_lib_mine_gap, 0);
        leMargin = a.getFloat(R.styleable.CollectCpcItem_lib_mine_leMargin, 0);
        picWidth = a.getFloat(R.styleable.CollectCpcItem_lib_mine_picWidth, 0);
        totalHeight = a.getFloat(R.styleable.CollectCpcItem_lib_mine_totalHeight, 0);
        totalWidth = a.getFloat(R.styleable.CollectCpcItem_lib_mine_totalWidth, 0);
        a.recycle();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), com.jalnelix.android.wdb.my.R.layout.wdb_my_shop_collect_cpc_item, this);
        itemOneLayout = findViewById(com.jalnelix.android.wdb.my.R.id.item_one);
        itemOnePic = findViewById(com.jalnelix.android.wdb.my.R.id.item_one_pic);
        itemOneTitle = findViewById(com.jalnelix.android.wdb.my.R.id.item_one_txt);
        itemOnePrice = findViewById(com.jalnelix.android.wdb.my.R.id.item_one_price);
        itemTwoLayout = findViewById(com.jalnelix.android.wdb.my.R.id.item_two);
        itemTwoPic = findViewById(com.jalnelix.android.wdb.my.R.id.item_two_pic);
        itemTwoTitle = findViewById(com.jalnelix.android.wdb.my.R.id.item_two_txt);
        itemTwoPrice = findViewById(com.jalnelix.android.wdb.my.R.id.item_two_price);
        itemThreeLayout = findViewById(com.jalnelix.android.wdb.my.R.id.item_three);
        itemThreePic = findViewById(com.jalnelix.android.wdb.my.R.id.item_three_pic);
        itemThreeTitle = findViewById(com.jalnelix.android.wdb.my.R.id.item_three_txt);
        itemThreePrice = findViewById(com.jalnelix.android.wdb.my.R.id.item_three_price);
        // Sizes come from the full display width rather than this view's measured width, so they
        // are fixed before layout runs.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        screenWidth = screenWidth - AppUtil.DensityUtil.dip2px(itemOneLayout.getContext(), leMargin * 2);
        // Worked numbers: with 1000 px left after margins, picWidth 105, gap 10, totalWidth 335
        // and totalHeight 160, images are 313 px square. The first two slots are 343 px wide and
        // the third is 313 px, all 477 px tall, and truncation leaves 999 of the 1000 px used.
        int imageSize = (int) (screenWidth * picWidth / totalWidth);
        int wrapSize = (int) ((picWidth + gap) * screenWidth / totalWidth);
        int wrapHeight = (int) (screenWidth * totalHeight / totalWidth);
        setSquareSize(itemOnePic, imageSize);
        setSquareSize(itemTwoPic, imageSize);
        setSquareSize(itemThreePic, imageSize);
        // The first two slots share one params object that includes the gap. The third gets only
        // the picture width, so it has no trailing gap.
        ViewGroup.LayoutParams wrapSizeParams = new LayoutParams(wrapSize, wrapHeight);
        ViewGroup.LayoutParams picSizeParams = new LayoutParams(imageSize, wrapHeight);
        itemOneLayout.setLayoutParams(wrapSizeParams);
        itemTwoLayout.setLayoutParams(wrapSizeParams);
        itemThreeLayout.setLayoutParams(picSizeParams);
    }

    private void setSquareSize(WdImageView imageView, int size) {
        // The cast requires each picture's parent in the inflated layout to be a LinearLayout.
        // Editing the existing params keeps their other fields, such as margins.
        LinearLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = size;
        params.height = size;
        imageView.setLayoutParams(params);
    }

    public void bindItems(List<CollectCPCBean> dataSet, int startIndex, int itemPositionIndex) {
        positionIndex = itemPositionIndex;
        // startIndex 0 binds entries 0 to 2 and startIndex 1 binds entries 3 to 5, so the list
        // needs at least three or six entries. Any other startIndex leaves the slots as they were.
        if (startIndex == 0) {
            bindItem(itemOneLayout, itemOneTitle, itemOnePrice, itemOnePic, dataSet.get(0), 0);
            bindItem(itemTwoLayout, itemTwoTitle, itemTwoPrice, itemTwoPic, dataSet.get(1), 1);
            bindItem(itemThreeLayout, itemThreeTitle, itemThreePrice, itemThreePic, dataSet.get(2), 2);
        } else if (startIndex == 1) {
            bindItem(itemOneLayout, itemOneTitle, itemOnePrice, itemOnePic, dataSet.get(3), 3);
            bindItem(itemTwoLayout, itemTwoTitle, itemTwoPrice, itemTwoPic, dataSet.get(4), 4);
            bindItem(itemThreeLayout, itemThreeTitle, itemThreePrice, itemThreePic, dataSet.get(5), 5);
        }
    }

    /**
     * position is the entry's index in the whole list and is reported as levelIndex. The listener
     * is replaced on each bind, so it always refers to the current bean.
     */
    private void bindItem(LinearLayout wrapItem, TextView title, TextView price, WdImageView pic, final CollectCPCBean cpcBean, final int position) {
        wrapItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before navigation. itemId, spoor and adsk then go to the
                // goods detail route, with itemId under the key product_id.
                Map<String,String> paramsUT = new HashMap<>();
                paramsUT.put("itemId",cpcBean.itemId);
                paramsUT.put("shopId",cpcBean.sellerId);
                paramsUT.put("spoor",cpcBean.spoor);
                paramsUT.put("adsk",cpcBean.adsk);
                paramsUT.put("positionIndex",""+positionIndex);
                paramsUT.put("levelIndex",""+position);
                WDUT.commitClickEvent("recitem_item",paramsUT);

                Map<String, String> params = new HashMap<>();
                params.put("product_id", cpcBean.itemId);
                params.put("spoor", cpcBean.spoor);
                params.put("adsk", cpcBean.adsk);
                WDBRoute.goodsDetail(v.getContext(), params);
            }
        });
        title.setText(cpcBean.itemName);
        price.setText(cpcBean.priceDesc);
        pic.load(cpcBean.itemMainPic);
    }
}
