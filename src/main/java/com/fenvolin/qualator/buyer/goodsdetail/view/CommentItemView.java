/*
 * Renders one buyer comment as a card sized from the screen width, inflating its own layout into
 * itself. The constructor stores the item id and comment count and builds the views. setData then
 * fills in the name, avatar, stars, date, tags, text, first photo and model, and registers this
 * view as the click handler. onClick sends card taps to the item's comment list and photo taps to
 * a full-screen image viewer.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.CommentImageActivity;
import com.fenvolin.qualator.buyer.goodsdetail.GoodsDetailActivity;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentItemView extends RelativeLayout implements View.OnClickListener{
    private Context context;
    private View rootView;                          //根布局
    private WdImageView userImage;                         //用户头像
    private TextView phoneText;                         //用户名称
    private RatingBar ratingBar;                        //用户评分
    private TextView timeText;                          //评论时间
    private TextView tagText;                           //评论标签
    private TextView contentText;                       //评论内容
    private WdImageView imageView;                      //用户订单晒图
    private TextView imageMaskText;                               //晒图遮罩
    private TextView modelText;                         //商品型号

    private int commentCount;                           //评论总数
    private GoodsDetailResponse.ItemComments itemComments;          //评论数据
    private String itemId;                              //商品Id
    private String itemSubtitle;

    //宽高比
    private static final int WIDTH_RATIO = 335;
    private static final int HEIGHT_RATIO = 200;

    /**
     * Must be created with a GoodsDetailActivity as the context, because openCommentImages casts
     * the context to that class.
     */
    public CommentItemView(Context context, String itemId, String itemSubtitle,int commentCount) {
        super(context);
        this.context = context;
        this.itemId = itemId;
        this.itemSubtitle = itemSubtitle;
        this.commentCount = commentCount;

        initViews();
    }

    private void initViews(){
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // This is integer math. A screen 1080 pixels wide gives a width of 1080*335/375 = 964 and
        // then a height of 964*200/335 = 575, keeping the 335:200 ratio up to rounding down.
        width = width * WIDTH_RATIO / 375;
        int height = width * HEIGHT_RATIO / WIDTH_RATIO;
        LayoutParams layoutParams = new LayoutParams(width,height);
        setLayoutParams(layoutParams);

        // With attachToRoot set to true the layout's views end up inside this RelativeLayout, so
        // the findViewById calls below search them directly.
        LayoutInflater.from(context).inflate(R.layout.wdb_comment_item_view, this, true);

        rootView = findViewById(R.id.rootview);
        userImage = (WdImageView)findViewById(R.id.user_img);
        phoneText = (TextView)findViewById(R.id.wdb_comment_phone);
        ratingBar = (RatingBar)findViewById(R.id.wdb_comment_rating);
        timeText = (TextView)findViewById(R.id.wdb_comment_time);
        tagText = (TextView)findViewById(R.id.wdb_comment_tag);
        contentText = (TextView)findViewById(R.id.wdb_comment_content);
        imageView = (WdImageView)findViewById(R.id.wdb_comment_image);
        imageMaskText = (TextView)findViewById(R.id.comment_img_mask);
        modelText = (TextView)findViewById(R.id.wdb_comment_model);
    }

    /**
     * Can be called again to rebind. A null argument is stored but leaves the views unchanged. Any
     * exception during binding is caught and printed, so the card may be left partly filled.
     */
    public void setData(GoodsDetailResponse.ItemComments itemComments){
        this.itemComments = itemComments;
        try{
            if(this.itemComments != null){
                //头像手机号
                String phone = this.itemComments.getBuyerPhone();
                String buyerName = this.itemComments.getBuyerName();
                // The buyer name is preferred; the phone is shown only when the name is null or
                // empty.
                if(!TextUtils.isEmpty(buyerName)){
                    phoneText.setText(buyerName);
                }else{
                    phoneText.setText(phone);
                }
                //显示买家头像
                ImageFetcher.loadImage(userImage, this.itemComments.getBuyerLogo());
                //评价星级
                float score = (float)this.itemComments.getScore();
                // A score of zero or less hides the stars instead of showing an empty bar.
                if(score > 0){
                    ratingBar.setRating(score);
                    ratingBar.setVisibility(View.VISIBLE);
                }else{
                    ratingBar.setVisibility(View.GONE);
                }
                //日期
                timeText.setText(StringUtil.getCommentDate(this.itemComments.getCommentCreateTime()));
                //标签
                List<GoodsDetailResponse.ItemTags> itemTagses = this.itemComments.getItemTags();
                if(itemTagses != null && itemTagses.size() > 0){
                    // Each tag is followed by a separator, and the last separator is then deleted,
                    // so tags A and B give the prefix followed by A, the separator and B.
                    StringBuilder builder = new StringBuilder("标签:  ");
                    for(GoodsDetailResponse.ItemTags itemTag : itemTagses){
                        builder.append(itemTag.getTagName()).append("、");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(builder.toString());
                }else{
                    tagText.setVisibility(View.GONE);
                }
                //评论
                contentText.setText(this.itemComments.getItemComment());

                // Only the first photo is shown, and a mask counts the rest. For example, four
                // photos show "+3".
                if(this.itemComments.imageList != null && this.itemComments.imageList.size() > 0){
                    //显示晒图
                    imageView.setVisibility(View.VISIBLE);
                    ImageFetcher.loadImage(imageView, this.itemComments.imageList.get(0));
                    imageView.setOnClickListener(this);

                    if(this.itemComments.imageList.size() > 1){
                        imageMaskText.setVisibility(View.VISIBLE);
                        imageMaskText.setText("+" + (this.itemComments.imageList.size() - 1));
                        imageMaskText.setOnClickListener(this);
                    }else{
                        imageMaskText.setVisibility(View.GONE);
                        imageMaskText.setOnClickListener(null);
                    }
                }else{
                    imageView.setVisibility(View.GONE);
                    imageView.setOnClickListener(null);
                }

                //型号
                modelText.setText("型号: " +
                        (this.itemComments.getItemTypeVersion() == null ? "默认" : this.itemComments.getItemTypeVersion()));
                // The card becomes clickable only after setData has run once with a non-null
                // comment.
                rootView.setOnClickListener(this);

            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The photo and its count mask both open the gallery; a tap on the card root opens the
        // comment list.
        switch (v.getId()){
            case R.id.rootview:
                openCommodityComment();
                break;
            case R.id.wdb_comment_image:
            case R.id.comment_img_mask:
                openCommentImages();
                break;
            default:
                break;
        }
    }

    private void openCommentImages() {
        // The cast below requires imageList to be an ArrayList at runtime, and the gallery always
        // opens at the first photo. overridePendingTransition(0, 0) turns off the transition
        // animation and requires the context to be a GoodsDetailActivity.
        if(itemComments != null && itemComments.imageList != null && itemComments.imageList.size() >= 0){
            Intent intent = new Intent(context, CommentImageActivity.class);
            intent.putStringArrayListExtra("listUrl", (ArrayList<String>) itemComments.imageList);
            intent.putExtra("position", 0);
            context.startActivity(intent);
            ((GoodsDetailActivity)context).overridePendingTransition(0, 0);
        }

    }

    /**
     * Opens the item's comment list with itemId and the comment count passed as strings, then
     * records a click event. The route uses the application context, not this view's context.
     */
    private void openCommodityComment(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("itemId", itemId);
        params.put("commentNum", String.valueOf(commentCount));
        WDBRoute.commodityComment(AppUtil.getAppContext(), params);
        WDUT.commitClickEvent("item_pinlun");
    }

}
