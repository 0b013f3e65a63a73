/*
 * Renders a chat card for an auto-synced praise message: a title, a text line led by a praise
 * icon, and a grid of up to three images taken from the message content. createView picks a send
 * or receive layout and records the context and message, then createViewHolder wires the inner
 * RecyclerView through initRecyclerView, which reads that recorded message. handleMessage
 * refreshes the same shared fields and rebinds through buildUI and buildMoreData. The inner grid
 * has six spans, and MsgAdapter, MsgHolderCreator and MsgHolder draw each image with its price and
 * count badge. Clicks and touches on the grid are passed to the card container, and
 * buildClickEventData adds direction, link fields and a click report.
 */
package com.fenvolin.lib.im.extension.common.customergroup;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动口碑自动同步消息
 */
public class CustomerGroupAutoMsgPraiseViewProxy extends CommonCardMsgItemViewProxy {

    /**
     * Overwritten by both createView and handleMessage, so these always hold the last context and
     * message seen; initRecyclerView and buildClickEventData read them rather than taking
     * parameters.
     */
    private Context mContext;
    private IMMessage mMessage;
    /**
     * View.setTag(int, Object) needs a resource id as its key, which is why a string resource id
     * is used for the image URL tag.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    public CustomerGroupAutoMsgPraiseViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context context, IMMessage message, ViewGroup parent) {
        mContext = context;
        mMessage = message;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A direction of 1 selects the send layout and any other value selects the receive layout;
        // buildClickEventData uses the same test for "is_send".
        return message.mMsgDirect == 1 ?
                inflater.inflate(R.layout.lib_im_row_customer_group_auto_msg_praise_send, null) :
                inflater.inflate(R.layout.lib_im_row_customer_group_auto_msg_praise_receive, null);
    }

    @Override
    protected CommonViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.msgContainer = convertView.findViewById(R.id.im_id_chat_item_view_container);
        viewHolder.msgTitle = (TextView) convertView.findViewById(R.id.im_id_customer_group_auto_msg_title);
        viewHolder.msgContentTV = (TextView) convertView.findViewById(R.id.im_id_customer_group_auto_msg_content);
        viewHolder.moreRV = (RecyclerView) convertView.findViewById(R.id.im_id_customer_group_auto_msg_more_rv);
        // Runs inside createViewHolder, so createView must already have set mMessage and mContext
        // for the same message.
        initRecyclerView(viewHolder);
        return viewHolder;
    }

    @Override
    protected void handleMessage(Context context, final IMMessage message, CommonViewHolder commonViewHolder, int position) {
        mContext = context;
        mMessage = message;
        buildUI(context, message, (ViewHolder)commonViewHolder);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle bundle = super.buildClickEventData(message);
        CustomerGroupAutoMsgContent mgContent = (CustomerGroupAutoMsgContent)message.mMsgContent;
        // With no content the base bundle is returned without the extra fields and without sending
        // the click report.
        if (mgContent == null) {
            return bundle;
        }
        bundle.putBoolean("is_send", message.mMsgDirect == 1);
        bundle.putString("jump_url", mgContent.getStrAttributeFromDetail("jump_url"));
        bundle.putString("extension", mgContent.getStrAttributeFromDetail("extension"));

        //添加道监控参数中
        Map<String,String> params = new HashMap<>();
        params.put("im_type", "口碑");
        // The report needs an IMActivity, so clicks made under any other context send no report.
        if(mContext instanceof IMActivity) {
            IMReportManager.getInstance().simpleReportClick((IMActivity) mContext, "a68b3f.detail.slr_auto_sync.0", params);
        }
        return bundle;
    }

    private void buildUI(Context context, IMMessage message, ViewHolder holder) {
        CustomerGroupAutoMsgContent mgContent = (CustomerGroupAutoMsgContent)message.mMsgContent;
        String title = mgContent.getMsgTitle();
        // An empty title hides its view rather than leaving a blank line, and the same rule
        // applies to the text line below.
        if(TextUtils.isEmpty(title)) {
            holder.msgTitle.setVisibility(View.GONE);
        } else {
            holder.msgTitle.setVisibility(View.VISIBLE);
            holder.msgTitle.setText(title);
        }

        String msgText = mgContent.getMsgText();
        if(TextUtils.isEmpty(msgText)) {
            holder.msgContentTV.setVisibility(View.GONE);
        } else {
            holder.msgContentTV.setVisibility(View.VISIBLE);
            holder.msgContentTV.setText(msgText);
            // Replaces the plain text set just above with a spanned copy that carries the icon.
            setContentIcon(context, msgText, holder.msgContentTV);
        }

        // 绑定more动态数据
        buildMoreData(holder, mgContent);
    }

    private void setContentIcon(Context context, String titleString, TextView titleView) {
        // The four-space prefix gives the icon room: the span covers indexes 0 to 3, so the icon
        // replaces three spaces and the fourth separates it from the text. For example, "Nice"
        // becomes "    Nice", with the icon over the first three characters.
        String title = "    " + titleString;
        SpannableString spStr = new SpannableString(title);
        AbsMsgItemViewProxy.VerticalImageSpan span = new AbsMsgItemViewProxy.VerticalImageSpan(context, R.drawable.lib_im_customer_group_praise_label_icon);
        spStr.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spStr);
    }


    class MsgAdapter extends AbsAdapter<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {
        public MsgAdapter(Context context, ViewHolderCreator<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> msgHolderViewHolderCreator, List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> dataList) {
            super(context, msgHolderViewHolderCreator, dataList);
        }
    }

    /**
     * Reports one view type for every item, so every grid cell is a MsgHolder.
     */
    public static class MsgHolderCreator implements ViewHolderCreator<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {
        private static final int ITEM_VIEW_TYPE = 0x1;
        @Override
        public Class<? extends ItemViewHolder<CustomerGroupAutoMsgContent.CustomerGroupMsgBean>> getItemViewHolder(int viewType) {
            return MsgHolder.class;
        }

        @Override
        public int getItemViewType(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean item) {
            return ITEM_VIEW_TYPE;
        }
    }

    public static class MsgHolder extends ItemViewHolder<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> {

        public RatioLayout coverContainer;
        public ImageView coverIV;
        public TextView priceTV;
        public TextView countTV;
        private Context mContext;

        /**
         * The base class inflates the sub-item layout; the context is kept so onViewCreated can
         * build the image view.
         */
        public MsgHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_row_customer_group_auto_msg_sub_item);
            mContext = context;
        }

        @Override
        protected void onViewCreated(View view) {
            coverContainer = (RatioLayout) view.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_image_container);
            // The image view is made by the image loader and added at runtime, filling the ratio
            // container, rather than coming from the layout.
            coverIV = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            coverIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverContainer.addView(coverIV, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            coverContainer.setInterceptEvent(true);
            priceTV = (TextView) view.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_price_tv);
            countTV = (TextView) view.findViewById(R.id.lib_im_customer_group_auto_msg_sub_item_count_tv);
        }

        @Override
        protected void onBindViewHolder(int position, final CustomerGroupAutoMsgContent.CustomerGroupMsgBean subMsgBean) {

            if (TextUtils.isEmpty(subMsgBean.price)) {
                priceTV.setVisibility(View.GONE);
            } else {
                priceTV.setVisibility(View.VISIBLE);
                priceTV.setText(subMsgBean.price);
            }

            // moreCount is only set above zero on the third item when the message has more than
            // three images, so only that cell shows the count badge.
            if (subMsgBean.moreCount > 0) {
                countTV.setVisibility(View.VISIBLE);
                countTV.setText(subMsgBean.moreCount + "图");
            } else {
                countTV.setVisibility(View.GONE);
            }

            int defaultResId = R.drawable.lib_im_ic_default_chat_top_group_event_post;
            String imageUrl = subMsgBean.image;
            // With no image URL, the default drawable id is wrapped in the loader's scheme, so the
            // placeholder is also what gets loaded.
            if(TextUtils.isEmpty(imageUrl)){
                imageUrl = IMLoadImageUtil.getScheme().wrap(String.valueOf(defaultResId), 6);
            }
            ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                    .setUrl(imageUrl)
                    .setPlaceholderRes(defaultResId)
                    .build();
            // The URL is stored on the view as a tag, and loading is skipped when a rebind brings
            // the same URL, which keeps recycled cells from reloading the same image.
            if(options.getUrl() != null && !options.getUrl().equals(coverIV.getTag(IMAGE_VIEW_KEY))){
                coverIV.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().displayImage(coverIV, options, null);
            }
        }
    }

    private void buildMoreData(final ViewHolder holder, CustomerGroupAutoMsgContent content) {
        //动态
        List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> list = content.getDynamicBeans();
        // The image count drives both visibility and the badge. For example, with 5 images and 4
        // beans, the first three beans are shown and the third gets moreCount 5.
        final int count = content.getImageCount();
        if (count <= 0) {
            holder.moreRV.setVisibility(View.GONE);
        } else {
            holder.moreRV.setVisibility(View.VISIBLE);
            holder.dataList.clear();
            for (int i = 0; i < Math.min(list.size(), 3); i++) {
                if (count > 3 && i == 2) {
                    // This writes into the bean held by the content's list, so the badge value
                    // stays on that object after this bind.
                    list.get(i).moreCount = count;
                }
                holder.dataList.add(list.get(i));
            }

            // The adapter is created once in initRecyclerView; each bind refills the shared
            // dataList and reinstalls the span lookup because the captured count differs per
            // message.
            if (holder.msgAdapter != null) {
                GridLayoutManager layoutManager = (GridLayoutManager) holder.moreRV.getLayoutManager();
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // On the six-span grid, a single image takes the full width (6), and
                        // otherwise each item takes 2, so three fit in one row.
                        if (count == 1) {
                            return 6;
                        } else {
                            return 2;
                        }
                    }
                });
                holder.msgAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initRecyclerView(final ViewHolder holder) {
        CustomerGroupAutoMsgContent content = (CustomerGroupAutoMsgContent)mMessage.mMsgContent;
        int count = content.getImageCount();
        if (count <= 0) {
            holder.moreRV.setVisibility(View.GONE);
        } else {
            holder.moreRV.setVisibility(View.VISIBLE);
        }
        holder.moreRV.setVisibility(View.VISIBLE);
        List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> list = content.getCommodityBeans();
        holder.dataList.clear();
        // Same cap and badge rule as buildMoreData: at most three beans, and when the count
        // exceeds three the third bean carries the total.
        for (int i = 0; i < (list.size() > 3 ? 3 : list.size()); i++) {
            if (count > 3 && i == 2) {
                list.get(i).moreCount = count;
            }
            holder.dataList.add(list.get(i));
        }
        holder.msgAdapter = new MsgAdapter(mContext, new MsgHolderCreator(), holder.dataList);
        // Six spans let the span lookup give one item full width or three items a third each.
        holder.layoutManager = new GridLayoutManager(mContext, 6);
        holder.moreRV.setLayoutManager(holder.layoutManager);

        // Nested scrolling is turned off so the inner grid does not scroll apart from the chat
        // list.
        holder.moreRV.setNestedScrollingEnabled(false);
        RecyclerView.RecycledViewPool viewPool = holder.moreRV.getRecycledViewPool();
        // View type 1 matches MsgHolderCreator's ITEM_VIEW_TYPE, so up to three item holders are
        // kept for reuse, one per visible cell.
        viewPool.setMaxRecycledViews(1, 3);
        holder.moreRV.setRecycledViewPool(viewPool);
        holder.moreRV.setAdapter(holder.msgAdapter);

        holder.msgAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener<CustomerGroupAutoMsgContent.CustomerGroupMsgBean>() {
            @Override
            public boolean onItemClick(int position, CustomerGroupAutoMsgContent.CustomerGroupMsgBean item) {
                // Returning false after forwarding leaves the adapter's own handling of the click
                // as it would be without a listener.
                holder.msgContainer.callOnClick();//由图片响应点击事件，会导致此事件无法冒泡出去
                return false;
            }
        });

        holder.moreRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the grid are passed to the container's own touch handling, whose
                // return value decides whether the grid consumes the event.
                return holder.msgContainer.onTouchEvent(event);
            }
        });
    }

    private int getMoreCount() {
        // Reads the image count from whichever message was last stored in mMessage.
        CustomerGroupAutoMsgContent content = (CustomerGroupAutoMsgContent)mMessage.mMsgContent;
        int count = content.getImageCount();
        return count;
    }

    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder {
        public TextView msgTitle;
        public TextView msgContentTV;
        public View msgContainer;
        public RecyclerView moreRV;
        public MsgAdapter msgAdapter;
        public GridLayoutManager layoutManager;
        /**
         * The same list instance is handed to MsgAdapter, so it must be cleared and refilled in
         * place rather than replaced, or notifyDataSetChanged would not show the new items.
         */
        public List<CustomerGroupAutoMsgContent.CustomerGroupMsgBean> dataList = new ArrayList<>();
    }

}
