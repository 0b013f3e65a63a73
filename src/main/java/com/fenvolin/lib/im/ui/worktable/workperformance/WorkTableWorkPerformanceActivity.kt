package com.fenvolin.lib.im.ui.worktable.workperformance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.CommonRequestManager
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.worktable.WorkPerformanceBean
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.worktable.WorkTableRowAdapter
import com.fenvolin.lib.im.util.others.ToastUtil2

/**
 * 客服销售业绩报表：每个客服一行
 */
class WorkTableWorkPerformanceActivity : IMActivity() {
    private val mAdapter = WorkTableRowAdapter<WorkPerformanceBean>(this) {
        listOf(it.ccName, it.orderNum.toString(), it.orderAmount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getToolBar().title = "销售业绩"
        WorkTableRowAdapter.RowViewHolder(findViewById(R.id.imWorkTableHeader)).bind(listOf("客服", "成交订单数", "成交金额"))
        val listRV: RecyclerView = findViewById(R.id.imWorkTableRV)
        listRV.layoutManager = LinearLayoutManager(this)
        listRV.adapter = mAdapter
        loadData()
    }

    override fun createContentView(parent: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_work_table_report, parent)
    }

    private fun loadData() {
        CommonRequestManager.getWorkTableWorkPerformanceList(object : NetworkCallbackFactory.AbsCommonCallback<List<WorkPerformanceBean>>() {
            override fun onSuccess(result: List<WorkPerformanceBean>?) {
                runOnUiThread { mAdapter.setDataList(result ?: emptyList()) }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    ToastUtil2.showToast(this@WorkTableWorkPerformanceActivity, if (desc.isNullOrEmpty()) "获取业绩数据失败，请稍后重试" else desc)
                }
            }
        })
    }
}
