package com.fenvolin.lib.im.ui.worktable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R

/**
 * A plain report list: each bean is one row of up to three text columns, taken by [columns].
 */
class WorkTableRowAdapter<T>(
    private val context: Context,
    private val columns: (T) -> List<String?>
) : RecyclerView.Adapter<WorkTableRowAdapter.RowViewHolder>() {

    private val dataList = mutableListOf<T>()

    fun setDataList(list: List<T>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RowViewHolder {
        return RowViewHolder(LayoutInflater.from(context).inflate(R.layout.lib_im_work_table_row, viewGroup, false))
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bind(columns(dataList[position]))
        holder.itemView.isSelected = position % 2 == 1
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cells: List<TextView> = listOf(
            itemView.findViewById(R.id.imWorkTableCol0),
            itemView.findViewById(R.id.imWorkTableCol1),
            itemView.findViewById(R.id.imWorkTableCol2)
        )

        fun bind(texts: List<String?>) {
            cells.forEachIndexed { i, cell -> cell.text = texts.getOrNull(i) }
        }
    }
}
