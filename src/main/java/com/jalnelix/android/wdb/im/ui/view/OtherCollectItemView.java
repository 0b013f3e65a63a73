/*
 * Frame cell that shows a product's picture, or a video cover with a play icon when the product
 * has a video id. Each constructor inflates the cell layout. bindProduct then chooses the image
 * and, when the parent is a WeiShopUpdateDiscountView, takes this position's cell size from that
 * parent.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.ui.model.SyveVanProduct;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class OtherCollectItemView extends FrameLayout {


    private WdImageView imageView;
    private ImageView videoIcon;
    private int measuredWidth;
    private int measuredHeight;

    public OtherCollectItemView(Context context) {
        super(context);
        initViews();
    }

    public OtherCollectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OtherCollectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the spec sizes before the superclass measures; bindProduct may later replace
        // them with the parent's per-position sizes.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void bindProduct(SyveVanProduct product, int position) {
        // A null product leaves the previous image and icon state in place.
        if (product == null) {
            return;
        }
        if (getParent() != null && getParent() instanceof WeiShopUpdateDiscountView) {
            WeiShopUpdateDiscountView discountView = (WeiShopUpdateDiscountView) getParent();
            measuredWidth = discountView.getChildWidth(position);
            measuredHeight = discountView.getChildHeight(position);
        }
        // An empty or null videoId means a plain product: the main picture is shown and the icon
        // hidden. Otherwise the cover image is shown and the icon made visible.
        if (TextUtils.isEmpty(product.videoId)) {
            setReferenceImg(product.itemMainPic);
            videoIcon.setVisibility(GONE);
        } else {
            showVideo(product.videoId, product.coverUrl);
        }
    }

    private void showVideo(String videoId, String coverUrl) {
        videoIcon.setVisibility(VISIBLE);
        setReferenceImg(coverUrl);
    }

    private void setReferenceImg(String itemMainPic) {
        if (TextUtils.isEmpty(itemMainPic)) {
            // A missing image url loads the placeholder drawable instead.
            imageView.load(R.drawable.wdb_im_default_place_holder);
        } else {
            if (BPluginDebugUtil.isDebug()) {
                Log.i("setReferenceImg", "setGoodShopItem__" + measuredWidth + "__" + measuredHeight);
            }
            imageView.load(itemMainPic);
        }
    }

    private void initViews() {
        // The layout is inflated into this frame itself, so the lookups below find its children.
        View.inflate(getContext(), R.layout.wdb_im_collect_other_item, this);
        imageView = findViewById(R.id.wdb_commodity_pic);
        videoIcon = findViewById(R.id.video_player_view);
    }

}
