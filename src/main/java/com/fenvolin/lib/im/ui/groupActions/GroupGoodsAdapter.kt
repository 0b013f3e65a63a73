/*
 * Binds GroupGoods items into list rows that show an image, the name, a price or price range and a
 * send button. Every row uses GroupGoodsHolder. A send tap goes through AbsAdapter's sendMessage
 * with SEND_KEY into the handler set in the constructor, which passes the row position to the
 * registered OnItemControlListener. Images are loaded square at the view's width, and a view tag
 * holding the current URL skips repeat loads.
 */
package com.fenvolin.lib.im.ui.groupActions

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.image.IMLoadImageUtil
import com.fenvolin.lib.im.image.ImageOptions
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator
import com.fenvolin.lib.im.util.others.DensityUtil

class GroupGoodsAdapter :
AbsAdapter<GroupGoods> {
    interface OnItemControlListener{
        fun onSend(position: Int)
    }
    /**
     * Stays null until setItemControlListener is called; send taps before then are dropped.
     */
    private var itemSelectListener : OnItemControlListener? = null
    constructor(ctx: Context?, vhCreator: ViewHolderCreator<GroupGoods>,dataset: List<GroupGoods>) : super(ctx, vhCreator,dataset) {
        // Only SEND_KEY is acted on; any other key, and the data and addition arguments, are
        // ignored.
        mMessageHandler = object : AbsAdapter.MessageHandler<GroupGoods> {
            override fun handlerMessage(key: String, position: Int, data: GroupGoods?, addition: Bundle?) {
                if (SEND_KEY == key) {
                    if (itemSelectListener != null) {
                        itemSelectListener!!.onSend(position)
                    }
                }
            }
        }
    }

    fun setItemControlListener(listener: OnItemControlListener){
        itemSelectListener = listener
    }


    /**
     * Has a single row type: getItemViewType always returns 0 and every type maps to
     * GroupGoodsHolder.
     */
    class GroupGoodsHolderCreator : ViewHolderCreator<GroupGoods> {
        override fun getItemViewHolder(viewType: Int): Class<out ItemViewHolder<GroupGoods>> {
            return GroupGoodsHolder::class.java
        }

        override fun getItemViewType(position: Int, data: GroupGoods): Int {
            return 0
        }
    }

    class GroupGoodsHolder : ItemViewHolder<GroupGoods> {

        var img: ImageView? = null
        var goodsDetail: TextView? = null
        var goodsPrice: TextView? = null
        var send: TextView? = null

        /**
         * parent!! throws if the holder is created without a RecyclerView.
         */
        constructor(
            context: Context,
            parent: RecyclerView?
        ) : super(context, parent!!, R.layout.lib_im_group_goods_item) {

        }

        override fun onBindViewHolder(position: Int, groupGoods: GroupGoods) {
            // Examples: min "10" and max "20" give "￥10—20"; an empty min with max "20" gives
            // "￥20"; min and max both "15" give "￥15".
            var price = ""
            if(TextUtils.isEmpty(groupGoods.minPrice)){
                price =  "￥" + groupGoods.maxPrice
            }else if(TextUtils.isEmpty(groupGoods.maxPrice)){
                price =  "￥" + groupGoods.minPrice
            } else if (groupGoods.minPrice == groupGoods.maxPrice){
                price =  "￥" + groupGoods.minPrice
            }else{
                price =  "￥" + groupGoods.minPrice + "—" + groupGoods.maxPrice
            }
            val priceSpan = SpannableString(price);
            // Shrinks only the first character, the currency sign, to 70% of the text size.
            priceSpan.setSpan(
                RelativeSizeSpan(0.7f),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            goodsPrice!!.setText(priceSpan)
            goodsDetail!!.setText(groupGoods.groupName)
            // Prefers the first imgData image and falls back to poster. If neither is set, no load
            // is made and the view is cleared.
            if(groupGoods.imgData.size > 0 && !TextUtils.isEmpty(groupGoods.imgData[0].img)){
                loadImage(groupGoods.imgData[0].img, img)
            }else if (!TextUtils.isEmpty(groupGoods.poster)){
                loadImage(groupGoods.poster, img)
            }else{
                // Clearing the tag stops a later load into this recycled view from being skipped
                // as a duplicate of an image it no longer shows.
                img!!.setTag(IMAGE_VIEW_KEY, null)
                img!!.setImageDrawable(null)
            }
            send!!.text = ("发送")

            // Replaced on every bind. It sends only the key, and the listener looks up the item
            // from the position the handler receives.
            send!!.setOnClickListener {
                sendMessage(SEND_KEY, null)
            }

        }

        /**
         * Runs before binding; the !! uses in onBindViewHolder depend on these lookups having
         * found their views.
         */
        override fun onViewCreated(itemView: View) {
            img = itemView.findViewById(R.id.im_id_group_goods_img_container)
            goodsDetail = itemView.findViewById(R.id.im_id_group_goods_tv)
            goodsPrice = itemView.findViewById(R.id.im_id_group_goods_price_tv)
            send = itemView.findViewById(R.id.im_id_group_goods_send_tv)
        }

        protected fun loadImage(url: String?, imageView: ImageView?) {
            // The width is read at bind time and is 0 if the view has not been laid out yet. The
            // height is set to the same value, so the image is square.
            val width = imageView!!.width
            val twoDp = DensityUtil.dp2px(context, 2f)
            // The loader reads rotation, scale, corner radius and alpha as the four corner radii
            // (top left, top right, bottom right, bottom left), so all four corners get 2dp.
            val options = ImageOptions.ImageOptionsBuilder()
                .setUrl(url)
                .setWidth(width)
                .setHeight(width)
                .setAlpha(twoDp)
                .setCornerRadius(twoDp)
                .setRotation(twoDp)
                .setScale(twoDp)
                .build()

            // the tag avoids reloading an image the view already shows
            if (options.url != null && options.url != imageView.getTag(IMAGE_VIEW_KEY)) {
                imageView.setTag(IMAGE_VIEW_KEY,options.url)
                IMLoadImageUtil.getImageLoader().loadImage(imageView, options, null)
            }
        }
    }


    companion object {
        const val SEND_KEY = "send_key"
        /**
         * setTag(int, Object) requires a key that is a resource id, so a string resource id serves
         * as the key.
         */
        private val IMAGE_VIEW_KEY = R.string.image_view_key;
    }
}
