/*
 * Shows one row per WorkTimeBean: a name beside a horizontal list, and keeps every row's
 * horizontal scroll in step with the RecyclerView given to the constructor. When that RecyclerView
 * scrolls, its listener reads the first visible item and its left edge, reports them to the
 * OffsetScrollListener and moves every registered row list to the same position and offset. Rows
 * register in onBindViewHolder and forward their touches to that RecyclerView, so dragging any row
 * drives the shared scroll. firstPosition and firstOffset carry the last scroll state, so rows
 * bound later start aligned.
 */
package com.fenvolin.lib.im.ui.worktable.worktime

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTimeBean

class WorkTimeScrollAdapter(
    private val context: Context,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<WorkTimeScrollAdapter.TableScrollRowViewHolder>() {

    /**
     * Receives the first visible adapter position of the constructor's RecyclerView and that
     * item's decorated left edge in pixels.
     */
    interface OffsetScrollListener {
        fun onOffsetChange(position: Int, offset: Int)
    }

    private var scrollListener: OffsetScrollListener? = null
    private val dataList = mutableListOf<WorkTimeBean>()

    /**
     * Every row list bound so far; the contains check keeps it free of duplicates, so it grows
     * only as new view holders are bound.
     */
    private val recyclerViewList = mutableListOf<RecyclerView>()
    /**
     * Last first-visible position and its left edge; both 0 means the list is at its start, and
     * the offset is zero or negative once that item is partly scrolled off.
     */
    private var firstPosition = 0
    private var firstOffset = 0

    init {

        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                /**
                 * 停止所有的滑动
                 */
                if (event?.actionMasked == MotionEvent.ACTION_DOWN || event?.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    // On a first or extra finger down, any scroll still running in a row list is
                    // halted before the new gesture starts.
                    for (rv in recyclerViewList) {
                        rv.stopScroll()
                    }
                }
                // Returning false leaves the event to the RecyclerView, so it still scrolls.
                return false
            }

        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                /**
                 * 计算首个可见项的偏移
                 */
                firstPosition = lm.findFirstVisibleItemPosition()
                // When the list is empty no item is found, the view is null and nothing is updated
                // or reported.
                val firstView = lm.findViewByPosition(firstPosition)
                if (firstView != null) {
                    // An item scrolled 30 px past the left edge gives -30 here; the same pair is
                    // then applied to each row.
                    firstOffset = lm.getDecoratedLeft(firstView)
                    /**
                     * 回调
                     */
                    scrollListener?.onOffsetChange(firstPosition, firstOffset)
                    /**
                     * 联动所有RecyclerView滚动
                     */
                    for (rv in recyclerViewList) {
                        val rvlm: LinearLayoutManager = rv.layoutManager as LinearLayoutManager
                        rvlm.scrollToPositionWithOffset(
                            firstPosition,
                            firstOffset
                        )
                    }
                }
            }
        })
    }

    /**
     * Resetting the stored state before notifying means rebound rows skip the alignment in
     * bindRecyclerView and start at 0.
     */
    fun setDataList(list: List<WorkTimeBean>) {
        firstPosition = 0
        firstOffset = 0
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
        // Posted so it runs after the layout that notifyDataSetChanged requests; it reports 0,0
        // and returns the constructor's RecyclerView to its start.
        recyclerView.post(object : Runnable {
            override fun run() {
                /**
                 * 回调
                 */
                scrollListener?.onOffsetChange(firstPosition, firstOffset)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                lm.scrollToPositionWithOffset(
                    0,
                    0
                )
            }
        })
    }

    /**
     * Keeps the current scroll state; rows bound for the new items are aligned by
     * bindRecyclerView.
     */
    fun addDataList(list: List<WorkTimeBean>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TableScrollRowViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.lib_im_work_table_scroll_row_layout, viewGroup, false)
        return TableScrollRowViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: TableScrollRowViewHolder,
        position: Int
    ) {
        val tableRow: WorkTimeBean = dataList.get(position)
        holder.tableRowNameTV.text = tableRow.ccName

        // Each bind gives the row a new layout manager and a one-item WorkTimeAdapter holding just
        // this row's bean.
        holder.tableRowRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.tableRowRecyclerView.adapter = WorkTimeAdapter(context, arrayListOf(tableRow))

        // Positions 1, 3, 5 and so on are marked selected, 0, 2, 4 are not.
        holder.itemView.isSelected = position % 2 == 1
        // Must follow the layoutManager assignment, because bindRecyclerView casts it to
        // LinearLayoutManager.
        bindRecyclerView(holder.tableRowRecyclerView)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun bindRecyclerView(rv: RecyclerView) {
        if (!recyclerViewList.contains(rv)) {
            recyclerViewList.add(rv)
        }
        // Scrolls only when the shared list has moved: position 0 with offset 0 already matches a
        // new layout manager.
        if (firstPosition > 0 || firstOffset < 0) {
            val lm = rv.layoutManager as LinearLayoutManager
            lm.scrollToPositionWithOffset(
                firstPosition,
                firstOffset
            )
        }
        // Every row touch goes to the constructor's RecyclerView, whose scroll listener then moves
        // all rows together.
        rv.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return recyclerView.onTouchEvent(event)
            }
        })
    }

    /**
     * Holds the row's name label and its horizontal list.
     */
    inner class TableScrollRowViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tableRowNameTV: TextView = itemView.findViewById(R.id.tableRowNameTV)
        var tableRowRecyclerView: RecyclerView = itemView.findViewById(R.id.tableRowRecyclerView)
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setOffsetScrollListener(listener: OffsetScrollListener) {
        scrollListener = listener
    }
}
