/*
 * Renders an ad message row: a timestamp, a main ad with image and title, and a nested
 * RecyclerView of the remaining ads, with click and impression reporting. newView builds the row
 * and sizes the main image from the screen width. It stores mainImageWidth, mainImageHeight and
 * imageRadius in fields that loadPhoto later reads, so newView must have run before bindView can
 * load a photo. initRecyclerView wires an adapter to a list held by the ViewHolder, and
 * refreshData refills that same list on each bind from ADSMsgContent, which reparses the message's
 * JSON each time. ADSMsgHolderCreator and ADSMsgHolder supply the single item view type of the
 * nested list.
 */
package com.fenvolin.lib.im.extension.buyer.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class ADSViewProxy extends AbsMsgItemViewProxy {

    /**
     * Tag key for the main image and each sub image. It stores the URL last requested, so a rebind
     * with the same URL skips reloading.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;
    /**
     * Shared by every row this proxy creates, and overwritten by each newView with values from
     * that call's context.
     */
    private int mainImageWidth;
    private int mainImageHeight;
    private int imageRadius;

    public ADSViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public View newView(Context context, IMMessage message, ViewGroup group, int position) {
        View baseView = LayoutInflater.from(context).inflate(R.layout.lib_im_row_ads, null);

        ViewHolder holder = new ViewHolder();
        holder.timestampTV = (TextView) baseView.findViewById(R.id.im_id_timestamp);
        holder.adsMainContainer = (RelativeLayout) baseView.findViewById(R.id.lib_im_id_ads_main_rl);
        holder.adsMainImgContainer = (RelativeLayout) baseView.findViewById(R.id.lib_im_id_ads_main_img_container);
        // main image keeps a 355:160 aspect ratio across the screen width minus side margins
        int adsMainImgWidth = DensityUtil.dip2px(context,355.0F);
        int adsMainImgHeight = DensityUtil.dip2px(context,160.0F);
        int offset = DensityUtil.dip2px(context,10.0F);
        // Worked example at density 3 on a 1080px screen: offset is 30 and width is 1020. Height
        // is 1020*480/1065 = 459 after integer division. Multiplying before dividing keeps the
        // ratio from truncating to 0.
        mainImageWidth = DensityUtil.getScreenWidth(context) - offset*2;
        mainImageHeight = mainImageWidth * adsMainImgHeight / adsMainImgWidth;

        // The container and the image view get the same computed size, so the image fills the
        // container exactly.
        holder.adsMainImgContainer.getLayoutParams().width = mainImageWidth;
        holder.adsMainImgContainer.getLayoutParams().height = mainImageHeight;
        holder.adsMainImgView = IMLoadImageUtil.getImageLoader().createImageView(context);
        holder.adsMainImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mainImageWidth,mainImageHeight);
        holder.adsMainImgContainer.addView(holder.adsMainImgView, params);
        holder.adsMainTitleView = (TextView) baseView.findViewById(R.id.lib_im_id_ads_main_title);
        holder.adsMainTitleBelowView = (TextView) baseView.findViewById(R.id.lib_im_id_ads_main_title_below);

        holder.recyclerView = (RecyclerView) baseView.findViewById(R.id.lib_im_ads_recycler_view);
        // Must run after recyclerView is found. It fills the adapter from the message this row is
        // created for, and later binds replace that data.
        initRecyclerView(context,message,holder);
        baseView.setTag(holder);
        // Set last in newView but read only by loadPhoto during bindView, so it is ready before
        // any photo request.
        imageRadius = DensityUtil.dip2px(context,8.0F);

        return baseView;
    }

    @Override
    public void bindView(Context context, IMMessage message, View view, final int position) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        // The first row always shows its time. Other rows hide it when
        // TimeUtils.isWithinThreeMinutes accepts this message's time against the previous item's
        // time.
        if (position == 0) {
            holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
            holder.timestampTV.setVisibility(View.VISIBLE);
        }else{
            int prePosition = position-1;
            // Keeps getItem from being called with a previous position beyond the adapter's count;
            // the time is shown instead.
            if (prePosition >= mAdapter.getCount()) {
                holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
                holder.timestampTV.setVisibility(View.VISIBLE);
            } else if (TimeUtils.isWithinThreeMinutes(message.mMsgTime, mAdapter.getItem(prePosition).mMsgTime)) {
                holder.timestampTV.setVisibility(View.GONE);
            } else {
                holder.timestampTV.setText(ChatTimeFormatter.formatChatTime(context, message.mMsgTime));
                holder.timestampTV.setVisibility(View.VISIBLE);
            }
        }


        // Precondition: the message content must be an ADSMsgContent, or this cast throws.
        ADSMsgContent msgContent = (ADSMsgContent)message.mMsgContent;
        final ADSMsgContent.ADSMsgBean mainBean = msgContent.getMainADS();
        if (mainBean != null){
            loadPhoto(mainBean,holder.adsMainImgView);
            holder.adsMainTitleView.setText(mainBean.title);
            // Both title views get the same text; refreshData decides which one is visible.
            holder.adsMainTitleBelowView.setText(mainBean.title);
        } else {
            // Clearing the tag and the drawable stops a recycled row from showing the previous
            // message's ad. It also lets the next real URL load.
            holder.adsMainImgView.setTag(IMAGE_VIEW_KEY, null);
            holder.adsMainImgView.setImageDrawable(null);
            holder.adsMainTitleView.setText("");
            holder.adsMainTitleBelowView.setText("");
        }

        // The click is reported with admsg_type "0" even when there is no main bean; only the
        // navigation depends on the bean. The context must be an IMActivity for the report cast.
        holder.adsMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> params = new HashMap<>();
                params.put("admsg_type","0");
                IMReportManager.getInstance().simpleReportClick((IMActivity)context,"a68b3f.detail.ad_msg.1",params);
                if (mainBean != null) {
                    IMUtils.processUrlInMsg(context,mainBean.jumpUrl);
                }
            }
        });
        refreshData(context,msgContent,holder);
    }

    private void loadPhoto(ADSMsgContent.ADSMsgBean bean, ImageView icon) {
        int defaultId = R.drawable.lib_im_default_qualator_img;
        String imgUrl = bean.imageUrl;
        if (TextUtils.isEmpty(imgUrl)){
            // An empty image URL is replaced by a URI built from the default drawable id, so the
            // tag check below still has a non-null string to compare.
            imgUrl = IMLoadImageUtil.getScheme().buildUri(String.valueOf(defaultId), 6);
        }
        // imageRadius is passed to the builder through both setRotation and setScale. The width
        // and height come from the most recent newView.
        ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setWidth(mainImageWidth)
                .setHeight(mainImageHeight)
                .setRotation(imageRadius)
                .setScale(imageRadius)
                .setUrl(imgUrl).setPlaceholderRes(defaultId).build();
        // Skips the request when the view already holds this URL, so rebinding a visible row does
        // not reload the image.
        if (options.getUrl() != null && !options.getUrl().equals(icon.getTag(IMAGE_VIEW_KEY))) {
            icon.setTag(IMAGE_VIEW_KEY, options.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(icon, options, null);
        }
    }

    private void initRecyclerView(final Context context, IMMessage message, ViewHolder holder){
        ADSMsgContent msgContent = (ADSMsgContent) message.mMsgContent;
        // holder.dataList is the same list given to the adapter. That is why refreshData can
        // change it in place and call notifyDataSetChanged instead of setting a new adapter.
        holder.dataList = msgContent.getADSList();
        holder.dataAdapter = new ADSMsgAdapter(context,new ADSMsgHolderCreator(),holder.dataList);
        holder.layoutManager = new LinearLayoutManager(context);
        holder.recyclerView.setLayoutManager(holder.layoutManager);
        // Nested scrolling is off so the inner list does not take scroll gestures from the chat
        // list.
        holder.recyclerView.setNestedScrollingEnabled(false);

        RecyclerView.RecycledViewPool pool = holder.recyclerView.getRecycledViewPool();
        // Keeps at most 9 item views of the single sub-item view type in this recycler's pool.
        pool.setMaxRecycledViews(ADSMsgHolderCreator.ITEM_VIEW_TYPE,9);
        holder.recyclerView.setRecycledViewPool(pool);

        holder.recyclerView.setAdapter(holder.dataAdapter);
        holder.dataAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener<ADSMsgContent.ADSMsgBean>() {
            @Override
            public boolean onItemClick(int position, ADSMsgContent.ADSMsgBean itemData) {
                itemClick(context,itemData);
                return false;
            }
        });
    }

    private void refreshData(Context context, ADSMsgContent msgContent,ViewHolder holder){
        List<ADSMsgContent.ADSMsgBean> list = msgContent.getADSList();
        // With no secondary ads, the recycler is hidden and the title below the image is shown.
        // Otherwise the title over the image is shown and the list is refilled.
        if (list == null || list.size() == 0){
            holder.adsMainTitleView.setVisibility(View.GONE);
            holder.adsMainTitleBelowView.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
        }else{
            holder.adsMainTitleView.setVisibility(View.VISIBLE);
            holder.adsMainTitleBelowView.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // Clearing and then adding keeps the adapter's list instance. notifyDataSetChanged
            // then rebinds every item, which also updates which row is last and hides its divider.
            holder.dataList.clear();
            holder.dataList.addAll(list);
            holder.dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same report id as the main click, but with admsg_type "1" for a secondary item. The
     * context must be an IMActivity.
     */
    private void itemClick(final Context context, final ADSMsgContent.ADSMsgBean itemData){
        HashMap<String,String> params = new HashMap<>();
        params.put("admsg_type","1");
        IMReportManager.getInstance().simpleReportClick((IMActivity)context,"a68b3f.detail.ad_msg.1",params);
        IMUtils.processUrlInMsg(context,itemData.jumpUrl);
    }

    @Override
    public void reportMessageCPM(final Context context, IMMessage message) {
        ADSMsgContent msgContent = (ADSMsgContent) message.mMsgContent;
        // The flag lives on the content object, so the impression is reported at most once per
        // content instance, however often the row is rebound.
        if (msgContent != null && !msgContent.mHasReportCPM) {
            msgContent.mHasReportCPM = true;
            IMReportManager.getInstance().simpleReportShow((IMActivity)context,"a68b3f.detail.ad_msg.0");
        }
    }

    private static class ViewHolder {
        public TextView timestampTV;


        public RelativeLayout adsMainContainer;

        public RelativeLayout adsMainImgContainer;

        public ImageView adsMainImgView;

        public TextView adsMainTitleView;

        public TextView adsMainTitleBelowView;

        public RecyclerView recyclerView;

        public RecyclerView.LayoutManager layoutManager;

        public List<ADSMsgContent.ADSMsgBean> dataList;

        public ADSMsgAdapter dataAdapter;


    }


    public static class ADSMsgHolderCreator implements ViewHolderCreator<ADSMsgContent.ADSMsgBean>{

        /**
         * The nested list has one view type, used both by the creator and by the pool limit in
         * initRecyclerView.
         */
        public final static int ITEM_VIEW_TYPE = 1;

        @Override
        public int getItemViewType(int position, ADSMsgContent.ADSMsgBean itemData) {
            return ITEM_VIEW_TYPE;
        }

        @Override
        public Class<? extends ItemViewHolder<ADSMsgContent.ADSMsgBean>> getItemViewHolder(int viewType) {
            // Every view type maps to ADSMsgHolder.
            return ADSMsgHolder.class;
        }
    }

    public static class ADSMsgHolder extends ItemViewHolder<ADSMsgContent.ADSMsgBean> {

        private final static int IMAGE_VIEW_KEY = R.string.image_view_key;

        public RelativeLayout imageContainer;
        public ImageView imageView;
        public TextView titleView;
        public View decorationView;
        private Context mContext;
        private int imgSize;

        /**
         * imgSize is 50dp converted to pixels for this context. onViewCreated and onBindViewHolder
         * use it for the square thumbnail.
         */
        public ADSMsgHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_row_ads_sub);
            mContext = context;
            imgSize = DensityUtil.dip2px(context,50.0F);
        }

        @Override
        protected void onBindViewHolder(int position, ADSMsgContent.ADSMsgBean data) {
            // A title from ADSMsgContent is never null, because optString gives "" for a missing
            // key.
            titleView.setText(data.title);
            // no divider below the last item
            if(position == getDataSet().size()-1){
                decorationView.setVisibility(View.GONE);
            }else{
                decorationView.setVisibility(View.VISIBLE);
            }

            // Same empty-URL fallback and URL tag check as loadPhoto, but with square imgSize
            // bounds and no corner settings.
            int defaultId = R.drawable.lib_im_default_qualator_img;
            String imgUrl = data.imageUrl;
            if (TextUtils.isEmpty(imgUrl)){
                imgUrl = IMLoadImageUtil.getScheme().buildUri(String.valueOf(defaultId), 6);
            }
            ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                    .setUrl(imgUrl).setWidth(imgSize).setHeight(imgSize)
                    .setPlaceholderRes(defaultId).build();
            if (options.getUrl() != null && !options.getUrl().equals(imageView.getTag(IMAGE_VIEW_KEY))) {
                imageView.setTag(IMAGE_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(imageView, options, null);
            }
        }

        @Override
        protected void onViewCreated(View itemView) {
            // As in the main row, the image view comes from the loader and is added into a
            // container sized to imgSize.
            imageContainer = itemView.findViewById(R.id.lib_im_id_ads_sub_img_container);
            imageContainer.getLayoutParams().width = imgSize;
            imageContainer.getLayoutParams().height = imgSize;
            imageView = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageContainer.addView(imageView, params);
            // The image view's own params are set to imgSize after it is added, replacing the
            // MATCH_PARENT values passed just above.
            imageView.getLayoutParams().width = imgSize;
            imageView.getLayoutParams().height = imgSize;
            titleView = itemView.findViewById(R.id.lib_im_id_ads_sub_title);
            decorationView = itemView.findViewById(R.id.lib_im_id_ads_sub_decoration);
        }

    }

    /**
     * Adds no behaviour; it only fixes AbsAdapter's type parameter to ADSMsgBean.
     */
    class ADSMsgAdapter extends AbsAdapter<ADSMsgContent.ADSMsgBean> {

        public ADSMsgAdapter(Context context, ViewHolderCreator<ADSMsgContent.ADSMsgBean> creator, List<ADSMsgContent.ADSMsgBean> list) {
            super(context, creator, list);
        }
    }

}
