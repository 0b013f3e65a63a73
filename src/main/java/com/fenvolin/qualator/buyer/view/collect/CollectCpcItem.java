/*
 * Lays out one row of three promoted goods tiles and binds three of up to six goods beans to them.
 * Tile sizes come from the screen width and from weights given as view attributes. The constructor
 * reads the weights, then initViews inflates the tiles and sizes them, and both finish before bind
 * can be called. bind picks beans 0 to 2 or 3 to 5 by position, and tapping a tile commits a click
 * event, then opens the goods detail page with the item id, spoor and adsk.
 */
package com.fenvolin.qualator.buyer.view.collect;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectCpcItem extends LinearLayout{
    public LinearLayout rowOne;
    public LinearLayout rowTwo;
    public LinearLayout rowThree;
    private WdImageView imageOne;
    private WdImageView imageTwo;
    private WdImageView imageThree;
    private TextView titleOne;
    private TextView titleTwo;
    private TextView titleThree;
    public TextView priceOne;
    public TextView priceTwo;
    public TextView priceThree;
    private int positionIndex;//项目在列表中的位置index

    /**
     * Each size in initViews is the usable width times a weight divided by totalWeight, so
     * totalWeight is the divisor for every tile dimension.
     */
    private float extraWeight;
    private float paddingDp;
    private float itemWeight;
    private float heightWeight;
    private float totalWeight;

    public CollectCpcItem(Context context) {
        this(context,null);
    }

    public CollectCpcItem(Context context, AttributeSet attrs){
        this(context,attrs, 0);
    }

    public CollectCpcItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attr=context.getTheme().obtainStyledAttributes(attrs, R.styleable.CollectCpcItem,defStyle,0);
        // Attributes are read by index within the styleable, not in field order: 0 item, 1 total,
        // 2 height, 3 extra, 4 padding. A missing attribute reads as 0.
        extraWeight = attr.getFloat(3, 0);
        paddingDp = attr.getFloat(4,0);
        itemWeight = attr.getFloat(0, 0);
        heightWeight = attr.getFloat(2, 0);
        totalWeight = attr.getFloat(1, 0);
        attr.recycle();
        initViews();
    }

    private void initViews(){
        inflate(getContext(),R.layout.wdb_shop_collect_cpc_item,this);
        rowOne = findViewById(R.id.item_one);
        imageOne = findViewById(R.id.item_one_pic);
        titleOne = findViewById(R.id.item_one_txt);
        priceOne = findViewById(R.id.item_one_price);

        rowTwo = findViewById(R.id.item_two);
        imageTwo = findViewById(R.id.item_two_pic);
        titleTwo = findViewById(R.id.item_two_txt);
        priceTwo = findViewById(R.id.item_two_price);

        rowThree = findViewById(R.id.item_three);
        imageThree = findViewById(R.id.item_three_pic);
        titleThree = findViewById(R.id.item_three_txt);
        priceThree = findViewById(R.id.item_three_price);

        //根据比值计算布局宽高
        WindowManager wm=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The usable width is the display width minus paddingDp on both sides, converted by
        // AppUtil.DensityUtil.dip2px.
        int totalWidth = wm.getDefaultDisplay().getWidth() - AppUtil.DensityUtil.dip2px(rowOne.getContext(), paddingDp * 2);
        // Example: a usable width of 1000 px with itemWeight 3, extraWeight 0.5, heightWeight 4
        // and totalWeight 10 gives itemWidth 300, extralItemWidth 350 and height 400. The int cast
        // truncates each float result.
        int itemWidth = (int) (totalWidth * itemWeight / totalWeight);
        int extralItemWidth = (int) (totalWidth * (itemWeight + extraWeight) / totalWeight);
        int height = (int) (totalWidth * heightWeight / totalWeight);

        setSquareSize(imageOne, itemWidth);//正方形
        setSquareSize(imageTwo, itemWidth);//正方形
        setSquareSize(imageThree, itemWidth);//正方形

        // The first two tiles get the extra width and share one LayoutParams instance. The third
        // tile is exactly as wide as its square image.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(extralItemWidth, height);
        rowOne.setLayoutParams(lp);
        rowTwo.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(itemWidth, height);
        rowThree.setLayoutParams(lp);

    }

    private void setSquareSize(WdImageView image, int value){
        // The cast needs each image's parent in the inflated layout to be a LinearLayout. The
        // existing params are edited in place, so their other fields from the layout are kept.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.width = value;
        params.height = value;
        image.setLayoutParams(params);
    }

    /**
     * Position 0 binds beans 0 to 2 and position 1 binds beans 3 to 5, so the list needs at least
     * three or six entries, or get throws. Any other position leaves the tiles unchanged.
     * positionIndex is stored before binding and read when a tile is tapped.
     */
    public void bind(List<CollectCPCBean> cpcBeanList, int position, int positionIndex){
        this.positionIndex = positionIndex;
        if(position == 0){
            bindItem(rowOne, titleOne, priceOne, imageOne, cpcBeanList.get(0), 0);
            bindItem(rowTwo, titleTwo, priceTwo, imageTwo, cpcBeanList.get(1), 1);
            bindItem(rowThree, titleThree, priceThree, imageThree, cpcBeanList.get(2), 2);
        }else if(position == 1){
            bindItem(rowOne, titleOne, priceOne, imageOne, cpcBeanList.get(3), 3);
            bindItem(rowTwo, titleTwo, priceTwo, imageTwo, cpcBeanList.get(4), 4);
            bindItem(rowThree, titleThree, priceThree, imageThree, cpcBeanList.get(5), 5);
        }
    }

    private void bindItem(LinearLayout row, TextView title,
                          TextView price, WdImageView image, final CollectCPCBean bean, final int levelIndex) {
        // Each bind replaces the tile's listener. The listener keeps the bean and its list index
        // as levelIndex, but reads positionIndex from the field at click time.
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = new HashMap<String, String>();
                params.put("itemId",bean.itemId);
                params.put("shopId",bean.sellerId);
                params.put("spoor",bean.spoor);
                params.put("adsk",bean.adsk);
                params.put("positionIndex",positionIndex+"");
                params.put("levelIndex",levelIndex+"");
                WDUT.commitClickEvent("recitem_item", params);
                Map<String, String> requestMap = new HashMap<String, String>();
                requestMap.put("product_id", bean.itemId);
                requestMap.put("spoor", bean.spoor);
                requestMap.put("adsk", bean.adsk);
                WDBRoute.goodsDetail(v.getContext(), requestMap);
            }
        });
        title.setText(bean.itemName);
        price.setText(bean.priceDesc);
        image.load(bean.itemMainPic);
    }

}
