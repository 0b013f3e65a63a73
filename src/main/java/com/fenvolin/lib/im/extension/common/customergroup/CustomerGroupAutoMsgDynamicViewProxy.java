/*
 * Renders a customer-group auto message as a chat row. The row uses a send or receive layout
 * depending on message direction, and shows either one cover image with a play icon or a grid of
 * up to three sub-item cells. createView inflates the row and stores the context and message;
 * createViewHolder then finds the views and builds the nested RecyclerView from that stored
 * message; handleMessage rebinds the title, cover or grid each time a message is shown. Clicks on
 * grid cells and touches on the grid are sent to the row container, so the card reacts as one
 * unit, and buildClickEventData adds direction and jump data and reports the click. mContext and
 * mMessage are shared fields that each create and bind overwrites, so createView must run before
 * createViewHolder for the same message.
 */
package com.fenvolin.lib.im.extension.common.customergroup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonCardMsgItemViewProxy;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.ui.costomview.RatioLayout;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.IMReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户群自动消息-动态消息ItemViewProxy
 *
 */
public class CustomerGroupAutoMsgDynamicViewProxy extends CommonCardMsgItemViewProxy {
    /**
     * Context from the latest createView or handleMessage call. It is used to create image views
     * and the grid's adapter and layout manager, and it is checked for IMActivity before a click
     * is reported.
     */
    private Context mContext;
    /**
     * Message from the latest createView or handleMessage call. initRecyclerView reads its
     * content, so it must be set before createViewHolder runs.
     */
    private IMMessage mMessage;
    /**
     * Resource id used as a view tag key. Image views store their last requested URL under it, so
     * a rebind with the same URL skips reloading.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    /**
     * Per-row view cache. dataList is the same list instance given to msgAdapter, so clearing it,
     * refilling it and notifying the adapter updates the grid without building a new adapter.
     */
    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public View msgContainer;
        public TextView msgTitle;
        public View videoLayout;
        public RatioLayout videoCoverContainer;
        public ImageView videoCoverIV;
        public ImageView videoPlayIV;
        public RecyclerView moreRV;
        public GridLayoutManager layoutManager;
        public List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> dataList = new ArrayList<>();
        public MsgAdapter msgAdapter;
    }

    public CustomerGroupAutoMsgDynamicViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup parent) {
        mContext = context;
        mMessage = message;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A direction of 1 selects the send layout and any other value selects the receive layout.
        // Inflating with a null parent means the root's layout params are not resolved against the
        // list.
        return (message.mMsgDirect == 1
                ? mInflater.inflate(R.layout.lib_im_row_customer_group_auto_msg_dynamic_send, null)
                : mInflater.inflate(R.layout.lib_im_row_customer_group_auto_msg_dynamic_receive, null));
    }

    @Override
    protected CommonMsgItemViewProxy.CommonViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.msgContainer = convertView.findViewById(R.id.im_id_chat_item_view_container);
        holder.msgTitle = (TextView) convertView.findViewById(R.id.im_id_customer_group_auto_msg_title);
        holder.videoLayout = convertView.findViewById(R.id.im_id_customer_group_auto_msg_video_rl);
        holder.videoCoverContainer = (RatioLayout) convertView.findViewById(R.id.im_id_customer_group_auto_msg_video_cover_rl);
        // The cover view comes from the image loader instead of the layout, and it is added
        // filling the RatioLayout so it takes the container's size.
        holder.videoCoverIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
        holder.videoCoverIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.videoCoverContainer.addView(holder.videoCoverIV, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        holder.videoPlayIV = (ImageView) convertView.findViewById(R.id.im_id_customer_group_auto_msg_video_play_iv);
        holder.moreRV = (RecyclerView) convertView.findViewById(R.id.im_id_customer_group_auto_msg_more_rv);
        // Must run after moreRV is found, and it depends on mMessage already being set by
        // createView.
        initRecyclerView(holder);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage message, CommonMsgItemViewProxy.CommonViewHolder holder,
                                 int type) {
        mContext = context;
        mMessage = message;
        // The cast holds because the holder was built by createViewHolder in this class.
        buildUI(context, message, (ViewHolder) holder);
    }


    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle bundle = super.buildClickEventData(message);
        CustomerGroupAutoMsgContent msgContent = (CustomerGroupAutoMsgContent) message.mMsgContent;
        // With null content, the superclass bundle is returned without the extra keys and without
        // sending a click report.
        if (null == msgContent) {
            return bundle;
        }
        // Uses the same direction test that chose the send layout in createView.
        bundle.putBoolean("is_send",message.mMsgDirect == 1);
        bundle.putString("jump_url",msgContent.getStrAttributeFromDetail("jump_url"));
        bundle.putString("extension",msgContent.getStrAttributeFromDetail("extension"));
        Map<String,String> params = new HashMap<String,String>();
        params.put("im_type","图文视频");
        // The report is sent only when the stored context is an IMActivity; the bundle is returned
        // either way.
        if (mContext instanceof IMActivity){
            IMReportManager.getInstance().simpleReportClick((IMActivity)mContext,"a68b3f.detail.slr_auto_sync.0",params);
        }
        return bundle;
    }

    private void buildUI(Context context, IMMessage message, ViewHolder holder) {
        // Unlike buildClickEventData, there is no null check here, so the content must be present
        // and of this type.
        CustomerGroupAutoMsgContent msgContent = (CustomerGroupAutoMsgContent) message.mMsgContent;

        String msgText = msgContent.getMsgText();
        // Both null and empty text hide the title so it takes no space.
        if (TextUtils.isEmpty(msgText)) {
            holder.msgTitle.setVisibility(View.GONE);
        } else {
            holder.msgTitle.setVisibility(View.VISIBLE);
            holder.msgTitle.setText(msgText);
        }

        // Dynamic type 1 takes the single-cover branch, and every other value, including 0, falls
        // to the grid branch.
        if (msgContent.getDynamicType() == 1) {//只展示一张图
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.videoPlayIV.setVisibility(View.VISIBLE);
            holder.moreRV.setVisibility(View.GONE);
            buildOnlyData(holder, msgContent);
        } else {//展示多张图
            holder.videoLayout.setVisibility(View.GONE);
            holder.videoPlayIV.setVisibility(View.GONE);
            holder.moreRV.setVisibility(View.VISIBLE);
            buildMoreData(holder, msgContent);

        }
    }

    private void buildOnlyData(ViewHolder holder, CustomerGroupAutoMsgContent msgContent) {
        int defaultRes = R.drawable.lib_im_ic_default_chat_top_group_event_post;
        String url = msgContent.getMsgPicUrl();
        // An empty picture URL is replaced by a URI built from the default drawable id through the
        // loader's scheme. This keeps the compare-and-load step below working with a non-null URL.
        if (TextUtils.isEmpty(url)) {
            url = IMLoadImageUtil.getScheme().buildUri(String.valueOf(defaultRes), 6);
        }
        ImageOptions options = new ImageOptions.Builder().setUrl(url).setPlaceholderRes(defaultRes).build();
        // 只有新的url才能加载新图，否则跳过
        if (options.getUrl() != null && !options.getUrl().equals(holder.videoCoverIV.getTag(IMAGE_VIEW_KEY))) {
            // The tag is set before loading, so a later bind with the same URL is skipped.
            holder.videoCoverIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(holder.videoCoverIV, options, null);
        }
    }

    private void buildMoreData(ViewHolder holder, CustomerGroupAutoMsgContent msgContent) {
        final List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> list = msgContent.getDynamicBeans();
        // The image count drives both grid visibility and the third cell's badge, and it can be
        // larger than the number of beans.
        final int moreCount = msgContent.getImageCount();
        // A zero or negative count hides the grid and leaves dataList and the adapter unchanged.
        if (moreCount <= 0) {
            holder.moreRV.setVisibility(View.GONE);
            return;
        } else {
            holder.moreRV.setVisibility(View.VISIBLE);
        }
        holder.dataList.clear();
        // Shows at most three cells. For example, with an image count of 5 and four beans, beans 0
        // to 2 are copied and bean 2 gets moreCount 5, so its badge reads "5图".
        int size = list.size() > 3 ? 3 : list.size();
        for (int i = 0; i < size; i++) {
            // The count is written into the bean object itself, so it stays on that bean for later
            // binds. It is set only when the count is above 3 and the list has at least three
            // entries.
            if (moreCount > 3 && i == 2) {
                list.get(i).moreCount = moreCount;
            }
            holder.dataList.add(list.get(i));
        }

        // msgAdapter is created in initRecyclerView; if it is null, dataList is still refilled but
        // nothing is notified.
        if (holder.msgAdapter != null) {
            // A new lookup is installed on every bind because the captured moreCount belongs to
            // the message being bound now.
            GridLayoutManager layoutManager = (GridLayoutManager) holder.moreRV.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // This uses the image count of the message bound to this holder.
                    if (moreCount == 1) {
                        // The grid has 6 spans, so a single image takes the full width, while any
                        // other count gives 2 spans per cell, three cells per row.
                        return 6;
                    }
                    return 2;
                }
            });
            // A full refresh is used because the list was rebuilt in place.
            holder.msgAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds dataList through MsgHolderCreator. All of its behaviour comes from AbsAdapter.
     */
    class MsgAdapter extends AbsAdapter<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {
        public MsgAdapter(Context context,
                          ViewHolderCreator<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> binder,
                          List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> items) {
            super(context, binder, items);
        }
    }

    /**
     * One grid cell, showing a cover image, an optional price and an optional count badge.
     */
    public static class MsgHolder
            extends ItemViewHolder<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {

        private Context mContext;
        public RatioLayout coverContainer;
        public ImageView coverIV;
        public TextView priceTV;
        public TextView countTV;

        /**
         * The sub-item layout id is passed to ItemViewHolder, and the view fields are filled in
         * onViewCreated.
         */
        public MsgHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_row_customer_group_auto_msg_sub_item);
            mContext = context;
        }

        @Override
        protected void onBindViewHolder(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean item) {
            // 配置价格
            if (TextUtils.isEmpty(item.price)) {
                // Both null and empty prices hide the price view.
                priceTV.setVisibility(View.GONE);
            } else {
                priceTV.setVisibility(View.VISIBLE);
                priceTV.setText(item.price);
            }
            // The badge appears only for a positive moreCount, which buildMoreData or
            // initRecyclerView set on the third bean of a larger set.
            if (item.moreCount > 0) {
                countTV.setVisibility(View.VISIBLE);
                countTV.setText(item.moreCount + "图");
            } else {
                countTV.setVisibility(View.GONE);
            }

            int defaultRes = R.drawable.lib_im_ic_default_chat_top_group_event_post;
            String url = item.image;
            if (TextUtils.isEmpty(url)) {
                // Uses the same default-drawable fallback as buildOnlyData, so an item without an
                // image still gets a non-null URL.
                url = IMLoadImageUtil.getScheme().buildUri(String.valueOf(defaultRes), 6);
            }
            ImageOptions options = new ImageOptions.Builder().setUrl(url).setPlaceholderRes(defaultRes).build();
            // 只有新的url才能加载新图，否则跳过
            if (options.getUrl() != null && !options.getUrl().equals(coverIV.getTag(IMAGE_VIEW_KEY))) {
                // The tag check stops a recycled cell that is rebound with the same URL from
                // loading it again.
                coverIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(coverIV, options, null);
            }
        }

        @Override
        protected void onViewCreated(View itemView) {
            coverContainer = (RatioLayout) itemView.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_image_container);
            // The cover view is created by the image loader and added full size, in the same way
            // as the single cover.
            coverIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            coverIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverContainer.addView(coverIV, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            coverContainer.setInterceptEvent(true);
            priceTV = (TextView) itemView.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_price_tv);
            countTV = (TextView) itemView.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_count_tv);
        }
    }

    public static class MsgHolderCreator
            implements ViewHolderCreator<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {

        /**
         * This one value is both the view type and the key for the recycled-pool limit, so the two
         * stay in step.
         */
        private static final int ITEM_VIEW_TYPE = 1;

        @Override
        public Class<? extends ItemViewHolder<CustomerGroupAutoMsgContent.CustomerGroupMsgBean>> getItemViewHolder(int viewType) {
            // Every view type maps to MsgHolder.
            return MsgHolder.class;
        }

        @Override
        public int getItemViewType(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean item) {
            return ITEM_VIEW_TYPE;
        }
    }

    /**
     * Runs once per holder, at creation. It fills dataList from the stored message, then wires up
     * the adapter, a 6-span grid, the pool limit, and click and touch forwarding; later binds
     * refill the list through buildMoreData.
     */
    private void initRecyclerView(ViewHolder holder) {
        CustomerGroupAutoMsgContent msgContent = (CustomerGroupAutoMsgContent) mMessage.mMsgContent;
        // This first fill uses the item count and the commodity beans, while buildMoreData refills
        // the list from the image count and the dynamic beans when the grid branch is bound.
        int moreCount = msgContent.getItemCount();
        if (moreCount <= 0) {
            holder.moreRV.setVisibility(View.GONE);
        } else {
            holder.moreRV.setVisibility(View.VISIBLE);
        }
        final List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> list = msgContent.getCommodityBeans();
        holder.dataList.clear();
        // Applies the same three-cell cap and third-cell badge rule as buildMoreData.
        int size = list.size() > 3 ? 3 : list.size();
        for (int i = 0; i < size; i++) {
            if (moreCount > 3 && i == 2) {
                list.get(i).moreCount = moreCount;
            }
            holder.dataList.add(list.get(i));
        }
        holder.msgAdapter = new MsgAdapter(mContext, new MsgHolderCreator(), holder.dataList);
        // With 6 spans, span sizes of 6 and 2 give one full-width cell or three equal cells. Until
        // buildMoreData installs a lookup, GridLayoutManager gives each cell one span.
        holder.layoutManager = new GridLayoutManager(mContext, 6);
        holder.moreRV.setLayoutManager(holder.layoutManager);
        // Nested scrolling is turned off so the inner grid does not take part in nested scrolling
        // with the chat list.
        holder.moreRV.setNestedScrollingEnabled(false);
        RecyclerView.RecycledViewPool pool = holder.moreRV.getRecycledViewPool();
        // The pool keeps at most three MsgHolder views, matching the three-cell cap.
        pool.setMaxRecycledViews(MsgHolderCreator.ITEM_VIEW_TYPE, 3);
        holder.moreRV.setRecycledViewPool(pool);
        holder.moreRV.setAdapter(holder.msgAdapter);

        holder.msgAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener<CustomerGroupAutoMsgContent.CustomerGroupMsgBean>() {
            @Override
            public boolean onItemClick(int pos, CustomerGroupAutoMsgContent.CustomerGroupMsgBean msgBean) {
                // A cell click triggers the row container's click, so tapping a cell acts like
                // tapping the card.
                holder.msgContainer.callOnClick();
                return false;
            }
        });

        holder.moreRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grid touches are passed to the container's onTouchEvent and its result is
                // returned, so the container handles press and click detection.
                return holder.msgContainer.onTouchEvent(event);
            }
        });
    }

    private int getMoreCount() {
        // Reads the image count of the last stored message, and assumes its content is this type.
        CustomerGroupAutoMsgContent msgContent = (CustomerGroupAutoMsgContent) mMessage.mMsgContent;
        return msgContent.getImageCount();
    }
}
