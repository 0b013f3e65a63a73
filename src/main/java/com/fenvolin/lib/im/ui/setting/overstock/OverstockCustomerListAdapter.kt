package com.fenvolin.lib.im.ui.setting.overstock

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.http.bean.setting.OverstockCustomerBean
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator

/**
 * 可接收积压提醒的客服列表：每行客服名和勾选状态
 */
class OverstockCustomerListAdapter(
    context: Context,
    creator: ViewHolderCreator<OverstockCustomerBean>,
    data: List<OverstockCustomerBean>
) : AbsAdapter<OverstockCustomerBean>(context, creator, data) {

    class OverstockCustomerHolderCreator : ViewHolderCreator<OverstockCustomerBean> {
        override fun getItemViewHolder(viewType: Int): Class<out ItemViewHolder<OverstockCustomerBean>> =
            OverstockCustomerHolder::class.java

        override fun getItemViewType(position: Int, data: OverstockCustomerBean): Int = 1
    }

    class OverstockCustomerHolder(context: Context, recyclerView: RecyclerView) :
        ItemViewHolder<OverstockCustomerBean>(context, recyclerView, R.layout.lib_im_msg_overstock_customer_item) {

        private lateinit var nameTV: TextView
        private lateinit var checkIV: ImageView

        override fun onViewCreated(itemView: View) {
            nameTV = itemView.findViewById(R.id.imIdOverstockCustomerNameTV)
            checkIV = itemView.findViewById(R.id.imIdOverstockCustomerCheckIV)
        }

        override fun onBindViewHolder(position: Int, data: OverstockCustomerBean) {
            nameTV.text = data.name
            checkIV.isSelected = data.isSelected
        }
    }
}
