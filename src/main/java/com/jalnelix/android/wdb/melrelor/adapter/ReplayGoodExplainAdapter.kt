/*
 * Shows a list of live goods as RecyclerView rows, each inflated from one item layout and bound by
 * LiveReplayGoodExplainItemViewHolder. Callers fill it through setGoods, which replaces the whole
 * list and redraws every row. Row taps go to the optional OnGoodsClickListener.
 */
package com.jalnelix.android.wdb.melrelor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalnelix.android.wdb.melrelor.R
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean
import com.jalnelix.android.wdb.melrelor.viewholder.LiveReplayGoodExplainItemViewHolder
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder

class ReplayGoodExplainAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for onBindViewHolder and getItemCount. It is public, so any edit made outside
     * setGoods needs its own notify call before RecyclerView sees it.
     */
    val goods = mutableListOf<LiveGoodsBean>()


    private var listener: OnGoodsClickListener? = null

    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val good = goods[position]
        if (holder is LiveReplayGoodExplainItemViewHolder) {
            holder.bind(good, position)
        }
        // The handler is reset on every bind, so it holds the item and position from the latest
        // bind. setGoods rebinds all rows, which keeps these current. With no listener set, a tap
        // does nothing.
        holder.itemView.setOnClickListener {
            listener?.onGoodsClick(good, position)
        }
    }

    fun setOnGoodsClickListener(listener: OnGoodsClickListener?) {
        this.listener = listener
    }

    fun setGoods(dataList: List<LiveGoodsBean>) {
        goods.clear()
        goods.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * viewType is ignored, so every row uses the same layout. The parent's context is stored in
     * the field on each call.
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_live_good_explain_item_layout, parent, false)
        return LiveReplayGoodExplainItemViewHolder(view, this)
    }

    interface OnGoodsClickListener {
        fun onGoodsClick(goods: LiveGoodsBean, position: Int)
    }
}
