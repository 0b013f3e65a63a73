/*
 * Shows a list of LiveGoodsBean items as cards in a RecyclerView and reports taps to one optional
 * listener. setGoods replaces the whole list and redraws it. createHolder inflates each card and
 * hands the adapter to its LiveGoodsCardHolder. onBindViewHolder fills the card and wires its tap.
 */
package melrelor.adapter2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.wdb.melrelor.R
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import melrelor.holder3.LiveGoodsCardHolder

/**
 * 说明商品适配器
 */
class GoodsAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the parent's context on each createHolder call, so it is initialized only once a
     * holder has been created.
     */
    private lateinit var mContext: Context
    private val goods = mutableListOf<LiveGoodsBean>()
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(bean: LiveGoodsBean, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType) as RecyclerView.ViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = goods[position]

        if (holder is LiveGoodsCardHolder) {
            holder.bind(bean, position)
        }

        // The lambda captures bean and position at bind time, so a tap reports the values from
        // that view's most recent bind.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(bean, position)
        }
    }

    override fun getItemCount(): Int = goods.size

    fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mContext = parent.context
        val rootView = LayoutInflater.from(mContext)
            .inflate(R.layout.wdb_live_good_explain_item_layout, parent, false)
        return LiveGoodsCardHolder(rootView, this)
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setGoods(dataList: List<LiveGoodsBean>) {
        goods.clear()
        goods.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made through it are not shown until the caller
     * notifies the adapter.
     */
    fun getGoods(): MutableList<LiveGoodsBean> = goods
}
