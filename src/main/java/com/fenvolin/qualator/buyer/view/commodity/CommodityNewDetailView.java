/*
 * Builds a product's long description as a vertical list of child views, one for each entry parsed
 * from the response. bind walks the parsed list and maps each content type to its child view: 1
 * text, 2 image, 3 related goods, 4 video, 5 divider, 6 purchase notes, 7 coupon, 8 group message.
 * addItem then sizes and spaces each child and appends it below the children inflated in init.
 * Spacing and sizing look up descriptionList by the index passed in, so that index must be the
 * entry's position in that list. refreshCoupons later asks each coupon child to refresh.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.BaseDescriptionBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionCouponBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGoodsBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGroupBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionImgBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionNotesBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionTxtBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionVideoBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import melrelor.buyertip.AppUtil2;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.CommodityChildView;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.DescriptionCouponView;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.DescriptionGroupView;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.DescriptionImgView;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.DescriptionNotesView;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.DescriptionTxtView;
import com.fenvolin.qualator.buyer.view.commodity.detailchild.DescriptionVideoView;

import java.util.List;

public class CommodityNewDetailView extends LinearLayout {

    public interface OnVideoPlayListener {
        void onVideoPlay(int position);
    }

    /**
     * These spacings are in dp and are converted to pixels in addItem.
     */
    private final int normalSpacing = 10;
    private final int noSpacing = 0;
    private final int lineSpacing = 15;
    /**
     * The first two images are bound plainly, and from the third one on they are bound with the
     * flag set. imageCount is the running count of images bound so far.
     */
    private final int eagerImageCount = 2;// 不带标记直接加载的图片数目
    private int imageCount = 0;
    private Context context;
    private OnVideoPlayListener playListener;
    List<BaseDescriptionBean> descriptionList;
    int childCount;

    public CommodityNewDetailView(Context context) {
        super(context);
        init(context);
    }

    public CommodityNewDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommodityNewDetailView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.wdb_commodity_detail_layout, this);
        setOrientation(VERTICAL);
        childCount = getChildCount();
        // A single listener instance is shared by all video children, and each video also receives
        // its list index.
        playListener = new CommodityVideoListener(this);
    }

    public void bind(CommodityDetailResponse detailResponse) {
        // A missing response or item detail hides the whole block.
        if(detailResponse == null || detailResponse.itemDetail == null){
            setVisibility(View.GONE);
            return;
        }
        descriptionList = detailResponse.itemDetail.parseDescriptionList();

        // A null list hides the block, while an empty list leaves it visible with no entries
        // added.
        if (descriptionList == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            BaseDescriptionBean bean;
            for (int i = 0; i < descriptionList.size(); i++) {
                // itemDetail 每一项
                bean = descriptionList.get(i);
                // A null entry adds no child, and the entry after it is spaced as if its
                // predecessor had type 0.
                if(bean == null){
                    continue;
                }
                switch (bean.getContentType()) {
                    case 1:// 文字说明
                        DescriptionTxtView txtView = new DescriptionTxtView(
                                getContext());
                        txtView.bindText((DescriptionTxtBean) bean);
                        addItem(txtView, i);
                        break;

                    case 2:// 图片
                        // imageCount counts images in list order. For example, with images at
                        // positions 1, 3 and 6, only the image at 6 is bound with the flag.
                        DescriptionImgView imgView = new DescriptionImgView(
                                getContext());
                        //超出该数目的图片带标记加载
                        if (imageCount < eagerImageCount) {
                            imgView.setBean((DescriptionImgBean) bean);
                        } else {
                            imgView.setBeanWithFlag((DescriptionImgBean) bean,
                                    true);
                        }
                        addItem(imgView, i);
                        imageCount++;
                        break;

                    case 3:// 关联宝贝
                        CommodityChildView childView = new CommodityChildView(
                                getContext());
                        childView.bindGoods((DescriptionGoodsBean) bean);
                        addItem(childView, i);
                        break;

                    case 4:// 视频
                        DescriptionVideoView videoView = new DescriptionVideoView(
                                getContext());
                        videoView.bindVideo((DescriptionVideoBean) bean,
                                playListener, i);
                        addItem(videoView, i);
                        break;

                    case 5:// 分割线
                        View line = createDivider();
                        addItem(line, i);
                        break;

                    case 6:// 购买须知
                        DescriptionNotesView notesView = new DescriptionNotesView(
                                getContext());
                        notesView.bindNotes((DescriptionNotesBean) bean);
                        addItem(notesView, i);
                        break;

                    case 7:// 优惠券
                        DescriptionCouponView couponView = new DescriptionCouponView(
                                getContext());
                        couponView.bindCoupon((DescriptionCouponBean) bean);
                        couponView.setShopId(detailResponse.shopDetail.shopId);
                        addItem(couponView, i);
                        break;

                    case 8: // 成团消息
                        DescriptionGroupView groupView = new DescriptionGroupView(getContext());
                        groupView.bindGroup((DescriptionGroupBean) bean);
                        addItem(groupView, i);
                        break;

                }
            }
        }

    }

    /**
     * The top margin comes from getSpacingBefore. The side margins come from a dimension resource,
     * rounded to the nearest pixel by adding .5 before the int cast. Existing layout params are
     * copied so that the child keeps its own width and height; for a divider that is match-parent
     * by 2dp.
     */
    private void addItem(View child, int index) {
        int spacing = AppUtil2.DensityUtil.dpToPx(context, getSpacingBefore(index));
        int sideSpacing = (int) (context.getResources().getDimension(R.dimen.wdb_commdity_detail_item_left_right) + .5);

        LayoutParams param;
        if (child.getLayoutParams() == null)
            param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            param = new LayoutParams(child.getLayoutParams());

        // Images (type 2) run edge to edge with no side margins.
        if (descriptionList.get(index).getContentType() == 2)
            sideSpacing = 0;

        // Videos get a fixed 16:9 box as wide as the screen minus both side margins. For example,
        // a 1080 px screen with 30 px margins gives width 1020 and height 9×1020/16 = 573.75,
        // truncated to 573.
        if (descriptionList.get(index).getContentType() == 4) {
            // video fix height
            int width = AppUtil.getScreenWidth(getContext()) - (sideSpacing * 2);
            param.width = width;
            param.height = (int) (9.f * (float) width / 16.f);
        }

        param.setMargins(sideSpacing, spacing, sideSpacing, 0);

        child.setLayoutParams(param);
        addView(child);
    }

    /**
     * Returns the dp gap above an entry, chosen from its own type and the previous entry's type.
     * The first entry gets 0, an image after an image gets 0 so the pictures join up, a divider on
     * either side gives 15, and everything else gets 10. An image after a divider gets 15, because
     * the zero-gap rule needs both types to be 2.
     */
    private int getSpacingBefore(int index) {
        if (index == 0)
            return noSpacing;
        int before;
        int self = descriptionList.get(index).getContentType();
        BaseDescriptionBean previous = descriptionList.get(index - 1);
        int previousType = previous == null ? 0 : previous.getContentType();

        if (self == 2 && previousType == 2) {
            before = noSpacing;
        } else if (self == 5 || previousType == 5) {
            before = lineSpacing;
        } else {
            before = normalSpacing;
        }

        return before;
    }

    /**
     * Walks only direct children, so coupon views nested inside other children are not reached.
     */
    public void refreshCoupons() {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child != null && child instanceof DescriptionCouponView) {
                ((DescriptionCouponView) child).refresh();
            }
        }
    }

    private View createDivider() {
        // Inflated without a parent, so the root's XML layout params are dropped and explicit
        // match-parent by 2dp params replace them.
        View view = LayoutInflater.from(context).inflate(
                R.layout.commodity_description_line_view, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtil2.DensityUtil.dpToPx(context, 2.0F));
        view.setLayoutParams(lp);
        return view;
    }
}
