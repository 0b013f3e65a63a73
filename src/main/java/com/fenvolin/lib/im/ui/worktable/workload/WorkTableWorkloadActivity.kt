package com.fenvolin.lib.im.ui.worktable.workload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.CommonRequestManager
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.worktable.WorkloadBean
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.worktable.WorkTableRowAdapter
import com.fenvolin.lib.im.util.others.ToastUtil2

/**
 * 客服工作量报表：每个客服一行
 */
class WorkTableWorkloadActivity : IMActivity() {
    private val mAdapter = WorkTableRowAdapter<WorkloadBean>(this) {
        listOf(it.ccName, it.receptionNum.toString(), it.replyNum.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getToolBar().title = "客服工作量"
        WorkTableRowAdapter.RowViewHolder(findViewById(R.id.imWorkTableHeader)).bind(listOf("客服", "接待人数", "回复消息数"))
        val listRV: RecyclerView = findViewById(R.id.imWorkTableRV)
        listRV.layoutManager = LinearLayoutManager(this)
        listRV.adapter = mAdapter
        loadData()
    }

    override fun createContentView(parent: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_work_table_report, parent)
    }

    private fun loadData() {
        CommonRequestManager.getWorkTableWorkloadList(object : NetworkCallbackFactory.AbsCommonCallback<List<WorkloadBean>>() {
            override fun onSuccess(result: List<WorkloadBean>?) {
                runOnUiThread { mAdapter.setDataList(result ?: emptyList()) }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    ToastUtil2.showToast(this@WorkTableWorkloadActivity, if (desc.isNullOrEmpty()) "获取工作量数据失败，请稍后重试" else desc)
                }
            }
        })
    }
}
