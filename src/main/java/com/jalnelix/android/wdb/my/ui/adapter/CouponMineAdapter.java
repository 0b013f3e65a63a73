/*
 * Lists the user's coupons in a single row layout and styles each row by status: statuses 4 and 5
 * count as unusable, and every other status as usable. Usable rows show red amounts and a share or
 * use action; tapping use, or the content area, records a click event and opens the coupon's
 * forward URL. While collapsed, an unusable row is drawn only as a "look more" button. Tapping it
 * sets expanded, rebinds every row and calls onExpandRequested, after which unusable rows appear
 * greyed out with the title area on the first of a run. The list view given to the constructor is
 * used only to pause auto loading while collapsed.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.user.CouponMineBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class CouponMineAdapter extends BaseQuickAdapter<CouponMineBean>{

    /**
     * Callbacks to the hosting screen; each call is skipped when no listener is set.
     */
    public interface CouponActionListener {
        /**
         * Called from a usable row's right area when its share info allows sharing; the coupon's
         * status is what is passed as shareType.
         */
        void onShareClicked(CouponMineBean.ShareInfo shareInfo, int shareType);
        void onExpandRequested();
    }

    private WdRecyclerView recyclerView;
    /**
     * Starts false and is set true only by the look-more button. Nothing here sets it back, not
     * even clearData or setData.
     */
    private boolean expanded = false;
    private CouponActionListener actionListener;

    public CouponMineAdapter(WdRecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    /**
     * 未展开时只显示到第一个不可用优惠券为止，展开后显示全部
     */
    public int getVisibleCount(){
        if(!expanded){
            //未展开状态
            return findExpiredStartIndex(mData);
        }else{
            //展开状态
            return mData.size();
        }
    }

    /**
     * Returns the number of items up to and including the first unusable coupon. For example,
     * statuses [1, 1, 4, 5] give 3; a list with no unusable coupon gives its size, and an empty
     * list gives 0.
     */
    private int findExpiredStartIndex(List<CouponMineBean> list){
        for(int i= 0;i < list.size(); ++i){
            if(list.get(i).getStatus() == 4 || list.get(i).getStatus() == 5){
                return i + 1;
            }
        }
        return list.size();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout. It is inflated with the app context and takes layout
        // params from parent without being attached to it.
        return new CouponViewHolder(
                LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.wdb_my_usercoupons_item,parent,false));
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, CouponMineBean item, final int position) {
        final CouponMineBean coupon = item;
        CouponViewHolder viewHolderTemp = (CouponViewHolder) viewHolder;
        final CouponViewHolder holder = viewHolderTemp;
        // Fresh formatters are made on each bind. Usable rows show the period with hour and
        // minute, while unusable rows show the date only.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm ");
        SimpleDateFormat formatWithoutHour = new SimpleDateFormat("yyyy/MM/dd ");
        // getCouponType reads mData at this position, so position must be an index into the data.
        int couponType = getCouponType(position);
        if(couponType == 0) {
            //可用优惠券
            holder.priceText.setTextColor(Color.parseColor("#F2263F"));
            holder.rmbText.setTextColor(Color.parseColor("#F2263F"));
            //小于9999.0用30sp，大于的用22sp
            if(coupon.getReduce()/100.0 > 9999.0){
                holder.priceText.setText(PriceUtil.getPriceString(coupon.getReduce()/100.0));
                holder.priceText.setTextSize(22f);
                holder.rmbText.setTextSize(12f);
            }else{
                holder.priceText.setText(PriceUtil.getPriceString(coupon.getReduce()/100.0));
                holder.priceText.setTextSize(30f);
                holder.rmbText.setTextSize(15f);
            }
            holder.fullPriceText.setTextColor(Color.parseColor("#333333"));
            holder.fullPriceText.setText("满" + PriceUtil.getPriceString(coupon.getFull()/100.0) + "元可用");
            holder.usingScopeText.setTextColor(Color.parseColor("#999999"));
            holder.usingScopeText.setVisibility(View.VISIBLE);
            holder.usingScopeText.setText(coupon.getTypeName());
            holder.gettingScopeText.setTextColor(Color.parseColor("#999999"));
            String couponPlatform = "";
            // Tab labels are joined with a full-width bar, so ["A", "B"] shows as "A｜B"; the line
            // is hidden when the list is null or empty.
            if(null != coupon.getCouponTab() && coupon.getCouponTab().size() > 0){
                holder.gettingScopeText.setVisibility(View.VISIBLE);
                for(int i = 0;i < coupon.getCouponTab().size(); ++i){
                    if(i == 0){
                        couponPlatform += coupon.getCouponTab().get(i);
                    }else{
                        couponPlatform += "｜"+coupon.getCouponTab().get(i);
                    }
                }
                holder.gettingScopeText.setText(couponPlatform);

            }else{
                holder.gettingScopeText.setVisibility(View.GONE);
            }

            holder.timeScopeText.setTextColor(Color.parseColor("#999999"));
            holder.timeScopeText.setText(format.format(coupon.getStartTime()) + "-" + format.format(coupon.getEndTime()));
            holder.shopLogo.load(coupon.getShopLogo());
            holder.shopNameText.setTextColor(Color.parseColor("#333333"));
            holder.shopNameText.setText(coupon.getShopName());
            //判断是否可分享
            if(coupon.getShareInfo() != null && coupon.getShareInfo().share){
                holder.rightArea.setBackgroundResource(R.drawable.wdb_my_coupon_right_share_bg);
                holder.stateText.setText("去分享");
            }else{
                holder.rightArea.setBackgroundResource(R.drawable.wdb_my_coupon_userful_right_bg);
                holder.stateText.setText("去使用");
            }
            holder.rightArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the bean's status at tap time, so a coupon that has
                    // turned to status 4 or 5 ignores the tap.
                    if(coupon.getStatus() == 4 || coupon.getStatus() == 5){
                        return;
                    }else {
                        if(coupon.getShareInfo() != null && coupon.getShareInfo().share){
                            if (actionListener != null) {
                                actionListener.onShareClicked(coupon.getShareInfo(),coupon.getStatus());
                            }
                        }else{
                            //"去使用"点击事件
                            HashMap<String,String> trackParams = new HashMap<String,String>();
                            trackParams.put("shopId",coupon.getShopId());
                            trackParams.put("couponId",coupon.getCouponId() +"");
                            trackParams.put("type",coupon.getType() + "");
                            WDUT.commitClickEvent("coupon_detail",trackParams);
                            Nav.from(AppUtil.getAppContext()).toUri(coupon.getForwardH5Url());
                        }
                    }
                }
            });

            // Resets the title area, button and content visibility that a recycled unusable row
            // may have changed.
            holder.topTitleArea.setVisibility(View.GONE);
            holder.lookMoreText.setVisibility(View.GONE);
            holder.couponContent.setVisibility(View.VISIBLE);
        }else{
            //不可用优惠券,将右侧区域的点击事件设为null
            holder.rightArea.setOnClickListener(null);
            if(!expanded){
                //未展开状态
                holder.lookMoreText.setVisibility(View.VISIBLE);
                // The button is 44dp high, with 12dp side margins and a 20dp bottom margin. The
                // top margin is 108dp when the row is at position 0 (no usable coupon above it)
                // and 10dp otherwise.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),44.0f));
                //第一项时顶部留出更大的间距
                if(position == 0){
                    lp.setMargins(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),12.0f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),108.0f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),12.0f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),20.0f));
                }else{
                    lp.setMargins(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),12.0f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),10.0f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),12.0f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),20.0f));
                }

                holder.lookMoreText.setLayoutParams(lp);
                holder.lookMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the flag changes here; notifyDataSetChanged rebinds every row, so
                        // each unusable row then takes the expanded branch.
                        expanded = true;
                        CouponMineAdapter.this.notifyDataSetChanged();
                        if (actionListener != null) {
                            actionListener.onExpandRequested();
                        }
                    }
                });
                // Hiding the content leaves only the button visible in this row.
                holder.couponContent.setVisibility(View.GONE);

                // 未展开时暂停自动加载更多
                // The list may not be told of changes while it lays out (binding this row); the
                // page paused it already as it put the button in.
                if (recyclerView != null && !recyclerView.getContentView().isComputingLayout()) {
                    recyclerView.pauseAutoLoading();
                }
            }else{
                //展开状态
                holder.lookMoreText.setVisibility(View.GONE);
                holder.couponContent.setVisibility(View.VISIBLE);
                // Expanded unusable rows reuse the usable layout in grey, with the unusable right
                // background and no right-area listener.
                holder.priceText.setTextColor(Color.parseColor("#cccccc"));
                holder.rmbText.setTextColor(Color.parseColor("#cccccc"));
                 if(coupon.getReduce()/100.0 > 9999.0){
                     holder.priceText.setText(PriceUtil.getPriceString(coupon.getReduce()/100.0));
                     holder.priceText.setTextSize(22);
                     holder.rmbText.setTextSize(12);
                 }else{
                     holder.priceText.setText(PriceUtil.getPriceString(coupon.getReduce()/100.0));
                     holder.priceText.setTextSize(30);
                     holder.rmbText.setTextSize(15);
                 }
                holder.fullPriceText.setTextColor(Color.parseColor("#cccccc"));
                holder.fullPriceText.setText("满" + PriceUtil.getPriceString(coupon.getFull()/100.0) + "元可用");
                holder.usingScopeText.setTextColor(Color.parseColor("#cccccc"));
                holder.usingScopeText.setVisibility(View.VISIBLE);
                holder.usingScopeText.setText(coupon.getTypeName());
                holder.gettingScopeText.setTextColor(Color.parseColor("#cccccc"));
                String couponPlatform = "";
                if(null != coupon.getCouponTab() && coupon.getCouponTab().size() > 0){
                    holder.gettingScopeText.setVisibility(View.VISIBLE);
                    for(int i = 0;i < coupon.getCouponTab().size(); ++i){
                        if(i == 0){
                            couponPlatform += coupon.getCouponTab().get(i);
                        }else{
                            couponPlatform += "｜"+coupon.getCouponTab().get(i);
                        }
                    }
                    holder.gettingScopeText.setText(couponPlatform);

                }else{
                    holder.gettingScopeText.setVisibility(View.GONE);
                }
                holder.timeScopeText.setTextColor(Color.parseColor("#cccccc"));
                holder.timeScopeText.setText(formatWithoutHour.format(coupon.getStartTime()) + "-" + formatWithoutHour.format(coupon.getEndTime()));
                holder.shopLogo.load(coupon.getShopLogo());
                holder.shopNameText.setTextColor(Color.parseColor("#cccccc"));
                holder.shopNameText.setText(coupon.getShopName());
                holder.rightArea.setBackgroundResource(R.drawable.wdb_my_coupon_useless_right_bg);
                //判断是否是第一个不可用的优惠券
                if(position != 0 ){
                    if(mData.get(position - 1).getStatus() == 5 || mData.get(position - 1).getStatus() == 4){
                        holder.topTitleArea.setVisibility(View.GONE);
                    }else{
                        holder.topTitleArea.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.topTitleArea.setVisibility(View.VISIBLE);
                }
                // This branch is only reached for status 4 or 5, so one of these two cases always
                // sets the state text.
                if(coupon.getStatus() == 4){
                    holder.stateText.setText("已过期");
                }else if(coupon.getStatus() == 5){
                    holder.stateText.setText("已使用");
                }
            }
        }

        //对内容部分添加点击事件
        holder.couponContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(coupon.getStatus() == 4 || coupon.getStatus() == 5){
                    return;
                }else {
                    HashMap<String,String> trackParams = new HashMap<String,String>();
                    trackParams.put("shopId",coupon.getShopId());
                    trackParams.put("couponId",coupon.getCouponId() +"");
                    trackParams.put("type",coupon.getType() + "");
                    WDUT.commitClickEvent("coupon_detail",trackParams);
                    Nav.from(AppUtil.getAppContext()).toUri(coupon.getForwardH5Url());
                }
            }
        });
    }

    /**
     * Returns 1 for statuses 4 and 5 and 0 otherwise. convert uses it to pick a branch; it is not
     * the RecyclerView view type.
     */
    public int getCouponType(int pos){
        if(mData.get(pos).getStatus() == 5||mData.get(pos).getStatus() == 4){
            return 1;
        }
        return 0;
    }

    /**
     * Finds every view of the coupon row once, when the holder is created, so binding only sets
     * values.
     */
    private static class CouponViewHolder extends BaseViewHolder{

        public TextView rmbText;
        public TextView priceText;
        public TextView fullPriceText;
        public TextView usingScopeText;
        public TextView gettingScopeText;
        public TextView timeScopeText;
        public WdImageView shopLogo;
        public TextView shopNameText;
        public LinearLayout rightArea;
        public TextView stateText;
        public TextView lookMoreText;
        public LinearLayout topTitleArea;
        public TextView dashTitleRight;
        public TextView dashTitleLeft;
        public TextView dashDivideLine;
        public LinearLayout couponContent;

        public CouponViewHolder(View itemView) {
            super(itemView);
            rmbText = itemView.findViewById(R.id.tv_rmb);
            priceText = itemView.findViewById(R.id.tv_price);
            fullPriceText = itemView.findViewById(R.id.tv_full_price);
            usingScopeText = itemView.findViewById(R.id.tv_using_scope);
            gettingScopeText = itemView.findViewById(R.id.tv_getting_scope);
            timeScopeText = itemView.findViewById(R.id.tv_time_scope);
            shopLogo = itemView.findViewById(R.id.img_shop_logo);
            shopNameText = itemView.findViewById(R.id.tv_shop_name);
            rightArea = itemView.findViewById(R.id.ll_right_area);
            stateText = itemView.findViewById(R.id.tv_coupon_state);
            lookMoreText = itemView.findViewById(R.id.tv_look_more);
            topTitleArea = itemView.findViewById(R.id.ll_top_title);
            dashTitleRight = itemView.findViewById(R.id.dash_title_right);
            dashTitleRight.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dashTitleLeft = itemView.findViewById(R.id.dash_title_left);
            dashTitleLeft.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dashDivideLine = itemView.findViewById(R.id.dash_divide_line);
            dashDivideLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            couponContent = itemView.findViewById(R.id.ll_coupon_content);
        }
    }

    public void clearData(){
        // Empties the list in place and redraws; the expanded flag keeps its value.
        mData.clear();
        notifyDataSetChanged();
    }

    public void setData(List<CouponMineBean> data){
        // Replaces the whole list; the expanded flag keeps its value.
        setNewData(data);
    }

    public void appendData(List<CouponMineBean> data){
        addData(data);
    }


    public void setActionListener(CouponActionListener listener) {
        this.actionListener = listener;
    }
}
