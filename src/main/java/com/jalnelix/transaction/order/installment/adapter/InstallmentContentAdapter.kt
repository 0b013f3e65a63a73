/*
 * Shows GetPayListResponse.InstalPreCalResp entries in a RecyclerView, one inflated row per entry.
 * Data flows from replaceItems into the adapter's own list, then to the view holders in
 * onBindViewHolder. Row taps go to an optional OnContentItemClickListener.
 */
package com.jalnelix.transaction.order.installment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.jalnelix.transaction.R
import com.jalnelix.transaction.order.installment.viewholder.InstallmentsContentViewHolder
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse

class InstallmentContentAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private lateinit var context : Context
    /**
     * The adapter owns this list; replaceItems copies into it, so later edits to the caller's list
     * are not shown.
     */
    private val items = mutableListOf<GetPayListResponse.InstalPreCalResp>()
    private var itemClickListener: OnContentItemClickListener? = null

    fun setItemClickListener(itemClickListener: OnContentItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun replaceItems(dataList: List<GetPayListResponse.InstalPreCalResp>) {
        items.clear()
        items.addAll(dataList)
        // Every row is rebound because no per-item change is reported; an empty dataList leaves
        // zero rows.
        notifyDataSetChanged()
    }

    fun getItems(): List<GetPayListResponse.InstalPreCalResp> {
        // Returns the live backing list, not a copy, so it reflects any later replaceItems call.
        return items
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return this.createItemViewHolder(group, i)
    }

    override fun onBindViewHolder(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (vh is InstallmentsContentViewHolder) {
            vh.bindViewHolder(item,position)
        }
        // The listener field is read at tap time, so one set after binding still applies; item and
        // position are those captured at bind; with no listener set, taps do nothing.
        vh.itemView.setOnClickListener{
            itemClickListener?.onItemClick(item,position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun createItemViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        // The view type i is ignored, so all rows share one layout; context is assigned only here,
        // when the first holder is created.
        context = parent.context
        val view = LayoutInflater.from(context).inflate( R.layout.lib_transaction_dialog_installment_content_item, parent, false)
        return InstallmentsContentViewHolder(view)
    }

    interface OnContentItemClickListener {
        fun onItemClick(item: GetPayListResponse.InstalPreCalResp, position: Int)
    }
}
