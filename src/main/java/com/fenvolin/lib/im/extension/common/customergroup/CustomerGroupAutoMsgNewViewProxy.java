/*
 * Turns an auto-sent new-arrival chat message into a card view. createView picks a send or receive
 * layout and records the context and message; createViewHolder then finds the views and builds the
 * thumbnail grid from that recorded message, so it must follow createView. On each bind,
 * handleMessage calls buildUI, which shows either the single-item layout (cover, text, price) or
 * the grid, refilling the holder's list and notifying its adapter. Clicks on the grid and on the
 * card both send a report with the same event id and custom parameters. Clicks on the grid then
 * open a per-item link, or the message link for the overflow cell.
 */
package com.fenvolin.lib.im.extension.common.customergroup;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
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
import com.fenvolin.lib.im.util.IMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders the "上新" card. With one item it shows a single cover, text and price. With several it
 * shows a grid of up to nine thumbnails. mMessage is the message last passed to createView or
 * handleMessage.
 */
public class CustomerGroupAutoMsgNewViewProxy extends CommonCardMsgItemViewProxy {
    /**
     * Overwritten by both createView and handleMessage, so it holds the context of the most recent
     * call and is read by createViewHolder, initRecyclerView and the click handlers.
     */
    private Context mContext;
    private IMMessage mMessage;

    /**
     * Resource id used as a view-tag key; the tag stores the URL last loaded into an ImageView so
     * an unchanged URL is not loaded again.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    public CustomerGroupAutoMsgNewViewProxy(MessageAdapter notificationAdapter) {
        super(notificationAdapter);
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup parent) {
        mContext = context;
        mMessage = message;
        LayoutInflater inflate = LayoutInflater.from(context);
        // A direction of 1 selects the send layout, and buildClickEventData reads the same value
        // as "is_send". No parent is passed to inflate.
        return message.mMsgDirect == 1 ? inflate.inflate(R.layout.lib_im_row_customer_group_auto_msg_new_send, null) :
                inflate.inflate(R.layout.lib_im_row_customer_group_auto_msg_new_receive, null);
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.msgContainer = view.findViewById(R.id.im_id_chat_item_view_container);
        holder.msgTitle = (TextView) view.findViewById(R.id.im_id_customer_group_auto_msg_title);
        holder.oneLayout = view.findViewById(R.id.im_id_customer_group_auto_msg_only_one_rl);
        holder.oneCoverContainer = (RelativeLayout) view.findViewById(R.id.im_id_customer_group_auto_msg_cover_rl);
        // The cover ImageView is made by the image loader and added to fill the cover container,
        // instead of being taken from the layout.
        holder.oneCoverIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
        holder.oneCoverIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.oneCoverContainer.addView(holder.oneCoverIV, coverLp);
        holder.oneContentTV = (TextView) view.findViewById(R.id.im_id_customer_group_auto_msg_content);
        holder.onePriceTV = (TextView) view.findViewById(R.id.im_id_customer_group_auto_msg_price);
        holder.moreRV = (RecyclerView) view.findViewById(R.id.im_id_customer_group_auto_msg_more_rv);
        // Needs mMessage from the preceding createView, because the grid is first filled from that
        // message's content.
        initRecyclerView(holder);

        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage message, CommonViewHolder holder, int position) {
        this.mContext = context;
        this.mMessage = message;
        // The cast holds because createViewHolder only returns this class's ViewHolder.
        buildUI(context, message, (ViewHolder) holder);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle data = super.buildClickEventData(message);
        CustomerGroupAutoMsgContent content = (CustomerGroupAutoMsgContent) message.mMsgContent;
        // A null content returns the parent's data without adding fields or sending the click
        // report.
        if (content == null) {
            return data;
        }

        boolean isSend = message.mMsgDirect == 1;
        data.putBoolean("is_send", isSend);
        List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> beans = content.getCommodityBeans();
        // A direct item link is used only when the item count and the bean list both equal one.
        // For example, a count of 1 with two beans falls back to the detail's "jump_url"
        // attribute.
        if (content.getItemCount() == 1 && beans.size() == 1) {
            data.putString("jump_url", beans.get(0).jump);
        } else {
            data.putString("jump_url", content.getStrAttributeFromDetail("jump_url"));
        }
        data.putString("extension", content.getStrAttributeFromDetail("extension"));

        final Map<String, String> customParameters = new HashMap<>();
        customParameters.put("im_type", "上新");
        // The report is only sent when the recorded context is an IMActivity.
        if (mContext instanceof IMActivity) {
            IMReportManager.getInstance().simpleReportClick(
                    (IMActivity) mContext, "a68b3f.detail.slr_auto_sync.0", customParameters);
        }

        return data;
    }

    private void buildUI(Context context, IMMessage message, ViewHolder holder) {
        final CustomerGroupAutoMsgContent content = (CustomerGroupAutoMsgContent) message.mMsgContent;
        // Stored on the holder so the grid click listener, created once per holder, reads the
        // content bound now and not the content present when the holder was built.
        holder.boundContent = content;
        String msgTitle = content.getMsgTitle();
        if (TextUtils.isEmpty(msgTitle)) {
            holder.msgTitle.setVisibility(View.GONE);
        } else {
            holder.msgTitle.setVisibility(View.VISIBLE);
            holder.msgTitle.setText(msgTitle);
            // Replaces the plain text set just above with a version that has the label icon in
            // front.
            setContentIcon(context, msgTitle, holder.msgTitle);
        }

        // A count of zero also takes the single-item layout. Visibility of both layouts is set on
        // every bind, overriding what initRecyclerView chose.
        if (content.getItemCount() <= 1) {
            holder.oneLayout.setVisibility(View.VISIBLE);
            holder.moreRV.setVisibility(View.GONE);
            buildOnlyData(holder, content);
        } else {
            holder.oneLayout.setVisibility(View.GONE);
            holder.moreRV.setVisibility(View.VISIBLE);
            buildMoreData(holder, content);
        }
    }

    private void buildOnlyData(ViewHolder holder, CustomerGroupAutoMsgContent content) {
        String msgContent = content.getMsgText();
        if (TextUtils.isEmpty(msgContent)) {
            holder.oneContentTV.setVisibility(View.GONE);
        } else {
            holder.oneContentTV.setVisibility(View.VISIBLE);
            holder.oneContentTV.setText(msgContent);
        }

        String price = content.getMsgSub();
        if (TextUtils.isEmpty(price)) {
            holder.onePriceTV.setVisibility(View.GONE);
        } else {
            holder.onePriceTV.setVisibility(View.VISIBLE);

            SpannableString spanContent = new SpannableString(price);
            // The first character of the price is drawn at 70% size; the empty check above
            // guarantees the span range 0 to 1 fits the string.
            spanContent.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.onePriceTV.setText(spanContent);
        }

        String thumb = content.getMsgPicUrl();
        // Without a picture URL the cover is reset to the placeholder and the method returns, so
        // the default-image URL below only runs when a URL is present.
        if (TextUtils.isEmpty(content.getMsgPicUrl())) {
            // Clearing the tag makes the next non-empty URL load even if it matches the one shown
            // before the placeholder.
            holder.oneCoverIV.setTag(IMAGE_VIEW_KEY, null);
            holder.oneCoverIV.setImageResource(R.drawable.lib_im_ic_default_chat_top_group_event_post);
            return;
        }

        int defaultImg = R.drawable.lib_im_ic_default_chat_top_group_event_post;
        thumb = TextUtils.isEmpty(thumb) ? IMLoadImageUtil.getScheme().buildUrl(String.valueOf(defaultImg),
                6) : thumb;
        ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
                .setUrl(thumb)
                .setPlaceholderRes(defaultImg)
                .build();
        // Loads only when the URL differs from the tagged one, so rebinding the same message does
        // not restart the image request.
        if (imageOptions.getUrl() != null && !imageOptions.getUrl().equals(holder.oneCoverIV
                .getTag(IMAGE_VIEW_KEY))) {
            holder.oneCoverIV.setTag(IMAGE_VIEW_KEY, imageOptions.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(holder.oneCoverIV, imageOptions, null);
        }
    }

    private void buildMoreData(ViewHolder holder, CustomerGroupAutoMsgContent content) {
        List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> sublist = content.getCommodityBeans();
        final int count = content.getItemCount();

        holder.dataList.clear();
        // At most nine beans are shown. When the count exceeds nine, the ninth cell (index 8) gets
        // the total in moreCount, which MsgHolder shows as an overlay; with count 15 that cell
        // shows "15图".
        for (int i = 0; i < Math.min(sublist.size(), 9); i++) {
            if (count > 9 && i == 8) {
                sublist.get(i).moreCount = count;
            }
            holder.dataList.add(sublist.get(i));
        }

        // Grid data is refilled in the list given to MsgAdapter when the holder was built, then
        // the adapter is notified.
        if (holder.msgAdapter != null) {
            GridLayoutManager layoutManager = (GridLayoutManager) holder.moreRV.getLayoutManager();
            // The grid has 6 spans. Exactly four items take 3 spans each, giving a 2-by-2 grid;
            // any other count takes 2 spans, giving three per row. The lookup is replaced on each
            // bind because it captures the count.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (count == 4) {
                        return 3;
                    }
                    return 2;
                }
            });

            holder.msgAdapter.notifyDataSetChanged();
        }
    }

    //设置icon
    private void setContentIcon(Context context, String title, TextView content) {
        // Four leading spaces are added and the icon replaces the first three, leaving one space
        // between icon and title.
        SpannableString ss = new SpannableString("    " + title);

        AbsMsgItemViewProxy.VerticalImageSpan imageSpan = new AbsMsgItemViewProxy.VerticalImageSpan(
                context, R.drawable.lib_im_customer_group_new_label_icon);

        ss.setSpan(imageSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(ss);
    }

    /**
     * Holds both layouts' views plus the grid state; dataList is the list shown by msgAdapter and
     * is refilled in place on each bind.
     */
    private static class ViewHolder extends CommonViewHolder {
        public View msgContainer;
        public TextView msgTitle;
        public View oneLayout;
        public RelativeLayout oneCoverContainer;
        public ImageView oneCoverIV;
        public TextView oneContentTV;
        public TextView onePriceTV;
        public GridLayoutManager layoutManager;
        public RecyclerView moreRV;
        public MsgAdapter msgAdapter;
        public CustomerGroupAutoMsgContent boundContent;
        public List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> dataList = new ArrayList<>();
    }

    //*************    recyclerview  ****************

    class MsgAdapter extends AbsAdapter<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {

        public MsgAdapter(Context context, ViewHolderCreator<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> viewHolderCreator,
                          List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> data) {
            super(context, viewHolderCreator, data);
        }
    }

    /**
     * Binds one grid cell: optional price, optional overflow count and a thumbnail.
     */
    public static class MsgHolder extends ItemViewHolder<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {
        public TextView priceTV;
        public TextView countTV;
        public ImageView coverIV;
        public RatioLayout coverContainer;
        private Context mContext;

        public MsgHolder(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, R.layout.lib_im_row_customer_group_auto_msg_sub_item);
            mContext = context;
        }

        @Override
        protected void onBindViewHolder(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean info) {
            if (TextUtils.isEmpty(info.price)) {
                priceTV.setVisibility(View.GONE);
            } else {
                priceTV.setVisibility(View.VISIBLE);
                priceTV.setText(info.price);
            }

            // Only the overflow cell has a positive moreCount, set by the fill loops when the
            // count exceeds nine.
            if (info.moreCount > 0) {
                countTV.setVisibility(View.VISIBLE);
                countTV.setText(info.moreCount + "图");
            } else {
                countTV.setVisibility(View.GONE);
            }
            int defaultImg = R.drawable.lib_im_ic_default_chat_top_group_event_post;
            String thumb = info.image;
            // An empty image falls back to a URL built from the placeholder's resource id, so the
            // load below always has a URL.
            thumb = TextUtils.isEmpty(thumb) ? IMLoadImageUtil.getScheme().buildUrl(String.valueOf(defaultImg),
                    6) : thumb;
            ImageOptions imageOptions = new ImageOptions.ImageOptionsBuilder()
                    .setUrl(thumb)
                    .setPlaceholderRes(defaultImg)
                    .build();
            // Same tag check as the single cover: skips reloading when a recycled cell already
            // shows this URL.
            if (imageOptions.getUrl() != null && !imageOptions.getUrl().equals(coverIV
                    .getTag(IMAGE_VIEW_KEY))) {
                coverIV.setTag(IMAGE_VIEW_KEY, imageOptions.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(coverIV, imageOptions, null);
            }
        }

        @Override
        protected void onViewCreated(View itemView) {
            coverContainer = (RatioLayout) itemView.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_image_container);
            // As with the single cover, the ImageView comes from the image loader and fills the
            // container, but uses FIT_CENTER instead of CENTER_CROP.
            coverIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            coverIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams coverLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverContainer.addView(coverIV, coverLp);
            coverContainer.setInterceptEvent(true);
            priceTV = (TextView) itemView.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_price_tv);
            countTV = (TextView) itemView.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_count_tv);
        }
    }

    /**
     * Every position uses view type 1 and MsgHolder, and initRecyclerView sizes the recycled pool
     * for that same type.
     */
    public static class MsgHolderCreator implements ViewHolderCreator<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {
        private static final int ITEM_VIEW_TYPE = 1;

        @Override
        public int getItemViewType(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean data) {
            return ITEM_VIEW_TYPE;
        }

        @Override
        public Class<? extends ItemViewHolder<CustomerGroupAutoMsgContent.CustomerGroupMsgBean>> getItemViewHolder(int viewType) {
            return MsgHolder.class;
        }
    }

    private void initRecyclerView(final ViewHolder holder) {
        // Reads mMessage, set by createView just before createViewHolder, to fill the grid before
        // the first bind.
        CustomerGroupAutoMsgContent content = (CustomerGroupAutoMsgContent) mMessage.mMsgContent;
        int count = content.getItemCount();
        if (count <= 0) {
            holder.moreRV.setVisibility(View.GONE);
        } else {
            holder.moreRV.setVisibility(View.VISIBLE);
        }

        List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> sublist = content.getCommodityBeans();
        holder.dataList.clear();
        // Same nine-item cap and overflow marking as buildMoreData, so the grid has data from its
        // creation on.
        for (int i = 0; i < (sublist.size() > 9 ? 9 : sublist.size()); i++) {
            if (count > 9 && i == 8) {
                sublist.get(i).moreCount = count;
            }
            holder.dataList.add(sublist.get(i));
        }
        holder.msgAdapter = new MsgAdapter(mContext, new MsgHolderCreator(), holder.dataList);
        holder.moreRV.setNestedScrollingEnabled(false);

        // 设置recyclerView默认缓存数量
        RecyclerView.RecycledViewPool pool = holder.moreRV.getRecycledViewPool();
        // Nine spare views of the one item type, matching the nine-cell cap.
        pool.setMaxRecycledViews(MsgHolderCreator.ITEM_VIEW_TYPE, 9);
        holder.moreRV.setRecycledViewPool(pool);

        holder.moreRV.setAdapter(holder.msgAdapter);
        // The 6-span grid is the base that buildMoreData's span lookup divides into 2 or 3
        // columns.
        holder.layoutManager = new GridLayoutManager(mContext, 6);
        holder.moreRV.setLayoutManager(holder.layoutManager);
        holder.msgAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener<CustomerGroupAutoMsgContent.CustomerGroupMsgBean>() {
            @Override
            public boolean onItemClick(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean bean) {
                //上报埋点
                final Map<String, String> customParameters = new HashMap<>();
                customParameters.put("im_type", "上新");
                if (mContext instanceof IMActivity) {
                    IMReportManager.getInstance().simpleReportClick(
                            (IMActivity) mContext, "a68b3f.detail.slr_auto_sync.0", customParameters);
                }

                // The ninth cell opens the message's own link only when there are more than nine
                // items; otherwise every cell opens its bean's link.
                if (position == 8 && holder.boundContent.getItemCount() > 9) {
                    IMUtils.processUrlInMsg(mContext, holder.boundContent.getMsgJumpUrl());
                } else {
                    itemClick(mContext, bean);
                }

                return false;
            }
        });

        holder.moreRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards grid touches to the card container and returns its result.
                return holder.msgContainer.onTouchEvent(event);
            }
        });
    }

    private int getMoreCount() {
        return ((CustomerGroupAutoMsgContent) mMessage.mMsgContent).getItemCount();
    }

    private String getJumpUrl() {
        return ((CustomerGroupAutoMsgContent) mMessage.mMsgContent).getMsgJumpUrl();
    }

    /**
     * Opens the bean's link through the shared message URL handler.
     */
    private void itemClick(Context context, CustomerGroupAutoMsgContent.CustomerGroupMsgBean bean) {
        IMUtils.processUrlInMsg(context, bean.jump);
    }
}
