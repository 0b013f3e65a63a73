/*
 * Danmaku-style comment row for a video. bindBarrage shows the commenter's avatar and the comment
 * text and keeps the video bean. A tap on the whole row opens that video's goods detail page and
 * sends a video_comment click event built from the same bean. Every constructor chains to the
 * three-argument one, so initViews runs exactly once per instance.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CommonVideoBean;
import com.jalnelix.android.wdb.homepage.model.ItemBarragesResponse;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import org.json.JSONObject;

//视频中的弹幕 没有callback 点了直接Route 到商品详情页
public class VideoBarrageItem extends LinearLayout {

    private CommonVideoBean video;

    public VideoBarrageItem(Context context) {
        this(context,null);
    }

    public VideoBarrageItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBarrageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 6 dp converted to pixels pads the left and bottom edges only.
        int pading = AppUtil.DensityUtil.dip2px(getContext(), 6.0f);
        setPadding(pading,0,0,pading);
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_homepage_barrage_item, this);
        setGravity(Gravity.CENTER_VERTICAL);
        headerImage = findViewById(R.id.img_header);
        contentView = findViewById(R.id.tv_content);
        // The whole row is the click target. A row with no bound video or item id ignores taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoodsDetail();
            }
        });
    }

    private void openGoodsDetail() {
        // Needs a bound video with a non-empty itemId; otherwise the tap neither navigates nor
        // logs.
        if(video != null && !TextUtils.isEmpty(video.itemId)){
            Map<String,String> requestParam = new NullMap<>();
            requestParam.put("product_id", video.itemId);
            requestParam.put("shopId", video.shopId);
            // Routes with the application context rather than the view's own context.
            WDBRoute.goodsDetail(AppUtil.getAppContext(),requestParam);//跳转商品详情页
            JSONObject jsonObject = new JSONObject();
            // If a put throws, the error is printed and the event is still sent with the fields
            // added so far.
            try {
                jsonObject.put("videoId",video.videoId);
                jsonObject.put("shopId",video.shopId);
                jsonObject.put("itemId",video.itemId);
                jsonObject.put("spoor",video.spoor);
                jsonObject.put("entityId",video.id);
                jsonObject.put("videoSource",video.source);
            }catch (Exception e){
                e.printStackTrace();
            }
            WDUT.trackClickEvent("video_comment",jsonObject);
        }
    }

    WdImageView headerImage;
    TextView    contentView;
    public void bindBarrage(CommonVideoBean video,ItemBarragesResponse.ItemBarrage barrage){
        // A null barrage leaves the previous video and content in place. A null video is stored as
        // is, which makes later taps do nothing.
        if(barrage == null){
            return;
        }
        this.video = video;
        headerImage.load(barrage.buyerHeadImage);
        // Empty text clears the previous text. Whitespace is removed before display.
        if(!TextUtils.isEmpty(barrage.barrageText)){
            contentView.setText(HomeUiUtil.removeWhitespace(barrage.barrageText));
        }else{
            contentView.setText("");
        }
    }
}
