package com.fenvolin.lib.im.ui.worktable.worktime

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTimeBean

/**
 * The scrolling part of a work-time row: one wide item per bean with its time columns; the name
 * stays fixed in the row beside it.
 */
class WorkTimeAdapter(
    private val context: Context,
    private val dataList: List<WorkTimeBean>
) : RecyclerView.Adapter<WorkTimeAdapter.WorkTimeViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WorkTimeViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.lib_im_work_table_time_item, viewGroup, false)
        return WorkTimeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WorkTimeViewHolder, position: Int) {
        val bean = dataList[position]
        holder.onlineTV.text = bean.onlineTime
        holder.offlineTV.text = bean.offlineTime
        holder.durationTV.text = bean.onlineDuration
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class WorkTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val onlineTV: TextView = itemView.findViewById(R.id.imWorkTimeOnlineTV)
        val offlineTV: TextView = itemView.findViewById(R.id.imWorkTimeOfflineTV)
        val durationTV: TextView = itemView.findViewById(R.id.imWorkTimeDurationTV)
    }
}
