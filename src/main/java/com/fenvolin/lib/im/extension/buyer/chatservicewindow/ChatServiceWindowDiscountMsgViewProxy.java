/*
 * Renders a chat message that shows a title and a three-column grid of discounted items, or an
 * empty layout with an in-shop link when the message carries no items. newView inflates the row,
 * caches its views in a ViewHolder and wires a grid adapter to a list held by that holder.
 * bindView then decides whether to show the timestamp, sets the title and shop-link handler, and
 * calls refreshData, which refills the holder's list from the current message. Item clicks,
 * shop-link clicks and one show event per message content are reported through IMReportManager
 * before any jump URL is opened.
 */
package com.fenvolin.lib.im.extension.buyer.chatservicewindow;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsMsgItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.lib.im.util.others.TimeUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Message view proxy for the discount card; the adapter calls newView once per created row and
 * bindView on every reuse, so per-message state must be set in bindView.
 */
@Deprecated
public class ChatServiceWindowDiscountMsgViewProxy extends AbsMsgItemViewProxy
{
	public ChatServiceWindowDiscountMsgViewProxy(MessageAdapter adapter)
	{
		super(adapter);
	}

    @Override
    public View newView(final Context context, IMMessage msg, ViewGroup viewGroup, int position) {
        // With a null parent the root's layout_ attributes are not resolved against any container;
        // the list that hosts the row supplies the params.
        View view = LayoutInflater.from(context).inflate(R.layout.lib_im_row_chat_service_window_common, null);
        ViewHolder holder = new ViewHolder();
        holder.timestampTV = (TextView) view.findViewById(R.id.im_id_timestamp);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.lib_im_chat_service_window_common_content_layout);
        holder.titleView = (TextView) view.findViewById(R.id.lib_im_chat_service_window_common_title);
        holder.recyclerView = (RecyclerView) view.findViewById(R.id.lib_im_chat_service_window_common_recycler_view);
        holder.emptyLayout = (LinearLayout) view.findViewById(R.id.lib_im_chat_service_window_empty_layout);
        holder.inShopView = (TextView) view.findViewById(R.id.lib_im_chat_service_window_empty_in_shop);
        // The grid is set up once per inflated row, not per bind, so the adapter and its backing
        // list live as long as the row view.
        initRecyclerView(context, msg, holder);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final Context context, final IMMessage msg, View view, int position) {
        final ChatServiceWindowMsgContent msgContent = (ChatServiceWindowMsgContent)msg.mMsgContent;

        ViewHolder holder = (ViewHolder) view.getTag();
        // The first row always shows its time; later rows hide it when
        // TimeUtils.isWithinThreeMinutes reports this message close to the previous one, so a
        // burst of messages shares a single stamp.
        if (position == 0) {
            holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, msg.mMsgTime));
            holder.timestampTV.setVisibility(View.VISIBLE);
        } else {
            int prevPos = position - 1;
            // If the previous index falls outside the adapter's count there is nothing to compare
            // against, so the stamp is shown.
            if (prevPos >= mAdapter.getCount()) {
                holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, msg.mMsgTime));
                holder.timestampTV.setVisibility(View.VISIBLE);
            } else if (TimeUtils.isWithinThreeMinutes(msg.mMsgTime,mAdapter.getItem(prevPos).mMsgTime)) {
                holder.timestampTV.setVisibility(View.GONE);
            } else {
                holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, msg.mMsgTime));
                holder.timestampTV.setVisibility(View.VISIBLE);
            }
        }

        holder.titleView.setText("限时折扣");

        // The listener is replaced on every bind so the click uses the msg and msgContent of the
        // message currently bound, not those of the message the row was created for.
        holder.inShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                // The contact is looked up at click time to read its mSid for the shopid
                // parameter.
                IMChatContact contact = (IMChatContact)IMContactManager.getContact(msg.getParticipantUid(), msg.mChatType);
                params.put("shopid", String.valueOf(contact.mSid));
                params.put("button", msgContent.getAttributeFromData("statistic"));
                IMReportManager.getInstance().simpleReportClick((IMActivity)context, "a68b3f.detail.inshop.1", params);
                IMUtils.processUrlInMsg(context, msgContent.getAttributeFromData("jumpUrl"));
            }
        });

        // Runs last so the empty or content layout matches this message's discount list.
        refreshData(context, msgContent, holder);
    }

    private void initRecyclerView(final Context context, final IMMessage msg, ViewHolder holder) {
        final ChatServiceWindowMsgContent msgContent = (ChatServiceWindowMsgContent)msg.mMsgContent;
        // The adapter is given this exact list object; refreshData later clears and refills it in
        // place, so the adapter always reads from holder.dataList.
        holder.dataList = msgContent.getDiscountBeans();
        holder.dataAdapter = new DiscountAdapter(context, new DiscountHolderCreator(), holder.dataList);
        // Three columns per row; DiscountHolder sizes its image to one third of the screen width
        // to match.
        holder.layoutManager = new GridLayoutManager(context, 3);
        holder.recyclerView.setLayoutManager(holder.layoutManager);
        holder.recyclerView.setNestedScrollingEnabled(false);

        RecyclerView.RecycledViewPool viewPool = holder.recyclerView.getRecycledViewPool();
        // Keeps up to nine recycled item holders of the single item type, three full rows of the
        // three-column grid.
        viewPool.setMaxRecycledViews(DiscountHolderCreator.ITEM_VIEW_TYPE, 9);
        holder.recyclerView.setRecycledViewPool(viewPool);

        holder.recyclerView.setAdapter(holder.dataAdapter);
        // Unlike the shop-link handler, this listener is created once in newView and captures the
        // msgContent of that message, so its statistic value comes from the message the row was
        // inflated for.
        holder.dataAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener<ChatServiceWindowMsgContent.DiscountBean>() {
            @Override
            public boolean onItemClick(int pos, ChatServiceWindowMsgContent.DiscountBean data) {
                HashMap<String, String> params = new HashMap<String, String>();
                String statistic = msgContent.getAttributeFromData("statistic");
                params.put("shopid", data.shopId);
                params.put("itemid", data.itemId);
                params.put("button", statistic);
                IMReportManager.getInstance().simpleReportClick((IMActivity)context, "a68b3f.detail.service_base.4", params);
                IMUtils.processUrlInMsg(context, data.jumpUrl);
                return false;
            }
        });
    }

    /**
     * Caches the row's views plus the grid's layout manager, adapter and backing list so bindView
     * avoids repeated lookups.
     */
    private static class ViewHolder {
        public TextView timestampTV;
        public LinearLayout contentLayout;
        public TextView titleView;
        public RecyclerView recyclerView;
        public LinearLayout emptyLayout;
        public TextView inShopView;
        public RecyclerView.LayoutManager layoutManager;
        public List<ChatServiceWindowMsgContent.DiscountBean> dataList;
        public DiscountAdapter dataAdapter;
    }

    /**
     * A null or empty discount list hides the content layout and shows the empty layout with the
     * in-shop link; otherwise the reverse, and the grid data is replaced.
     */
    private void refreshData(Context context, ChatServiceWindowMsgContent msgContent, ViewHolder holder) {
        List<ChatServiceWindowMsgContent.DiscountBean> tempList = msgContent.getDiscountBeans();
        if (null == tempList || tempList.size() == 0) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.emptyLayout.setVisibility(View.GONE);
            // The list is changed in place rather than swapped because the adapter holds a
            // reference to holder.dataList; notifyDataSetChanged then redraws every cell.
            holder.dataList.clear();
            holder.dataList.addAll(tempList);
            holder.dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plain AbsAdapter over discount beans; holder creation and view types come from the
     * ViewHolderCreator passed in.
     */
    class DiscountAdapter extends AbsAdapter<ChatServiceWindowMsgContent.DiscountBean> {

        public DiscountAdapter(Context context, ViewHolderCreator<ChatServiceWindowMsgContent.DiscountBean> viewHolderCreator,
                List<ChatServiceWindowMsgContent.DiscountBean> list) {
            super(context, viewHolderCreator, list);
        }
    }

    private void itemClick(Context context, String statistic, ChatServiceWindowMsgContent.DiscountBean data) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopid", data.shopId);
        params.put("itemid", data.itemId);
        params.put("button", statistic);
        IMReportManager.getInstance().simpleReportClick((IMActivity)context, "a68b3f.detail.service_base.4", params);
        IMUtils.processUrlInMsg(context, data.jumpUrl);
    }

    @Override
    public void reportMessageCPM(Context context, IMMessage msg) {
        ChatServiceWindowMsgContent mMsgContent = (ChatServiceWindowMsgContent) msg.mMsgContent;
        // mHasReportCPM lives on the message content, so each content object is reported at most
        // once no matter how often its row is bound or scrolled back into view.
        if (mMsgContent != null && !mMsgContent.mHasReportCPM) {
            mMsgContent.mHasReportCPM = true;
            HashMap<String, String> params = new HashMap<String, String>();
            IMChatContact contact = (IMChatContact) IMContactManager.getContact(msg.getParticipantUid(), msg.mChatType);
            params.put("shopid", String.valueOf(contact.mSid));
            String statistic = mMsgContent.getAttributeFromData("statistic");
            params.put("button", statistic);

            List<ChatServiceWindowMsgContent.DiscountBean> discountBeans = mMsgContent.getDiscountBeans();
            // The show event mirrors the layout chosen by refreshData: a non-empty list reports
            // the item card, an empty one reports the in-shop link.
            if (discountBeans != null && discountBeans.size() > 0) {
                IMReportManager.getInstance().simpleReportShow((IMActivity) context, "a68b3f.detail.service_base.3", params);
            } else {
                IMReportManager.getInstance().simpleReportShow((IMActivity) context, "a68b3f.detail.inshop.0", params);
            }
        }
    }

    /**
     * One grid cell: an image sized to a third of the screen minus padding, the item name, the
     * discount price and the struck-through original price.
     */
    public static class DiscountHolder extends ItemViewHolder<ChatServiceWindowMsgContent.DiscountBean> {
        public TextView titleView;
        public TextView priceView;
        public TextView originPriceView;
        public ImageView imageView;
        public RelativeLayout imageContainer;
        private int imgSize;
        private int padding;
        private Context mContext;

        public DiscountHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_row_chat_service_window_discount_sub);
            mContext = context;
            padding = DensityUtil.dp2px(context, 10.0F);
            // Six paddings of 10dp are taken from the screen width before dividing by three; for a
            // 1080px screen at density 3, padding is 30, so (1080 - 180) / 3 = 300px. Integer
            // division drops any remainder.
            imgSize = (DensityUtil.getScreenWidth(context) - padding * 6) / 3;
        }

        @Override
        protected void onBindViewHolder(int i, ChatServiceWindowMsgContent.DiscountBean discountBean) {
            titleView.setText(discountBean.itemName);
            priceView.setText("￥" + discountBean.discountPrice);
            originPriceView.setText("￥" + discountBean.originPrice);
            // Flags are OR'ed so existing paint flags stay set; because recycled cells only ever
            // show original prices, the strike-through never needs clearing.
            originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            int defaultRes = R.drawable.lib_im_ic_default_chat_top_group_event_post;
            String url = "";
            // Without an item image, the default drawable is turned into a URI through the
            // loader's scheme so the loader handles both cases the same way.
            if (!TextUtils.isEmpty(discountBean.itemImage)) {
                url = discountBean.itemImage;
            } else {
                url = IMLoadImageUtil.getScheme().toUri(String.valueOf(defaultRes), 6);
            }
            ImageOptions options = new ImageOptions.ImageOptionsBuilder().setUrl(url).setWidth(imgSize).setHeight(imgSize).setPlaceholderRes(defaultRes).build();
            // only reload when the image view is not already showing this url
            if (null != options.getUrl() && !options.getUrl().equals(imageView.getTag(IMAGE_VIEW_KEY))) {
                // The URL is stored as a tag on the view before loading, so a recycled cell
                // already showing the same URL skips a second load on rebind.
                imageView.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(imageView, options, null);
            }
        }

        /**
         * A resource id is used as the tag key because View.setTag(int, Object) requires an id
         * defined in the app's resources.
         */
        private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

        @Override
        protected void onViewCreated(View view) {
            imageContainer = (RelativeLayout) view.findViewById(R.id.lib_im_chat_service_window_discount_commodity_container);
            imageContainer.getLayoutParams().width = imgSize;
            imageContainer.getLayoutParams().height = imgSize;

            // The image view comes from the image loader rather than the layout, then is placed in
            // the container at full size.
            imageView = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageContainer.addView(imageView, params);
            // The width and height are set again after addView so the view is exactly imgSize in
            // both directions, matching the size requested in ImageOptions.
            imageView.getLayoutParams().width = imgSize;
            imageView.getLayoutParams().height = imgSize;

            titleView = (TextView) view.findViewById(R.id.lib_im_chat_service_window_discount_commodity_title);
            priceView = (TextView) view.findViewById(R.id.lib_im_chat_service_window_discount_commodity_price);
            originPriceView = (TextView) view.findViewById(R.id.lib_im_chat_service_window_discount_commodity_origin_price);
        }
    }

    /**
     * Maps every discount bean to DiscountHolder under one view type.
     */
    public static class DiscountHolderCreator implements ViewHolderCreator<ChatServiceWindowMsgContent.DiscountBean> {

        /**
         * The same constant keys the recycled-view pool limit in initRecyclerView, so the two must
         * stay equal.
         */
        public static final int ITEM_VIEW_TYPE = 1;

        @Override
        public Class<? extends ItemViewHolder<ChatServiceWindowMsgContent.DiscountBean>> getItemViewHolder(int viewType) {
            return DiscountHolder.class;
        }

        @Override
        public int getItemViewType(int pos, ChatServiceWindowMsgContent.DiscountBean data) {
            return ITEM_VIEW_TYPE;
        }
    }
}
