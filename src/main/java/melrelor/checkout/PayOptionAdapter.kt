/*
 * Lists payment options, one row layout each, and reports taps on a row to an optional listener.
 * replaceItems clears and refills items and then redraws every row. PayOptionViewHolder fills each
 * row from its option and its position.
 */
package melrelor.checkout

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.jalnelix.transaction.R
import com.jalnelix.transaction.vap.buy.model.PayOption.PayOptionItem
import melrelor.holder4.PayOptionViewHolder

class PayOptionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Null until setOnItemClickListener is called; with no listener, a tap does nothing.
     */
    private var listener:PayOptionClickListener? = null//item点击事件
    private val items: MutableList<PayOptionItem> = ArrayList() //数据源
    private  lateinit var context:Context//上下文



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //创建ViewHolder
        return createItemHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //数据绑定
        val data = items[position]
        // Other holder types get no data, though they still receive the click handler.
        if (holder is PayOptionViewHolder){
            holder.bind(data,position)
        }
        // The entry and position are fixed at bind time, and the rebinding caused by replaceItems
        // refreshes them.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(data,position)
        }
    }

    override fun getItemCount(): Int {
        //数据数量
        return items.size
    }

    fun replaceItems(dataList: List<PayOptionItem>) {
        //更新数据
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Hands out the live backing list, not a snapshot.
     */
    fun getItems():List<PayOptionItem>{
        return items
    }
    fun setOnItemClickListener(listener: PayOptionClickListener?) {
        //设置item点击监听
        this.listener = listener
    }

    /**
     * The view type is ignored, so the title-item layout is inflated for every row. The context
     * field takes the parent's context each time.
     */
    fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        context = parent.context
        //获取布局
        val view = LayoutInflater.from(context).inflate(R.layout.lib_transaction_dialog_installment_title_item, parent, false)
        //返回对应itemViewHolder
        return PayOptionViewHolder(view)
    }

    interface PayOptionClickListener{
        fun onItemClick(item:PayOptionItem, position: Int)
    }
}
