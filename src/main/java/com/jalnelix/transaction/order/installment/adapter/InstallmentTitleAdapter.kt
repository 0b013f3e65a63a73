/*
 * Shows PayOption.PayOptionItem entries in a RecyclerView, one inflated row per entry. Data flows
 * from replaceItems into the adapter's own list, then to the view holders in onBindViewHolder. Row
 * taps go to an optional OnTitleItemClickListener.
 */
package com.jalnelix.transaction.order.installment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.jalnelix.transaction.R
import com.jalnelix.transaction.order.installment.viewholder.InstallmentsTitleViewHolder
import com.jalnelix.transaction.vap.buy.model.PayOption

/**
 * 分期adapter
 */
class InstallmentTitleAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    private lateinit var context : Context
    /**
     * This list is owned by the adapter; replaceItems copies into it rather than keeping the
     * caller's list.
     */
    private val items = mutableListOf<PayOption.PayOptionItem>()
    private var itemClickListener: OnTitleItemClickListener? = null

    fun setItemClickListener(itemClickListener: OnTitleItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun replaceItems(dataList: List<PayOption.PayOptionItem>) {
        items.clear()
        items.addAll(dataList)
        // All rows are redrawn after the swap; passing an empty list clears the view.
        notifyDataSetChanged()
    }

    fun getItems(): List<PayOption.PayOptionItem> {
        // Exposes the backing list itself, so callers see its current contents rather than a
        // snapshot.
        return items
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return this.createItemViewHolder(group, i)
    }

    override fun onBindViewHolder(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (vh is InstallmentsTitleViewHolder) {
            vh.bindViewHolder(item,position)
        }
        // Taps report the item and position captured when this row was bound; the listener is
        // looked up on each tap, so null means no action.
        vh.itemView.setOnClickListener{
            itemClickListener?.onItemClick(item,position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun createItemViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        // The view type i plays no part here, and context is set only when a holder is created.
        context = parent.context
        val view = LayoutInflater.from(context).inflate( R.layout.lib_transaction_dialog_installment_title_item, parent, false)
        return InstallmentsTitleViewHolder(view)
    }

    interface OnTitleItemClickListener {
        fun onItemClick(item: PayOption.PayOptionItem, position: Int)
    }
}
