package com.fenvolin.lib.im.ui.worktable.worktime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.CommonRequestManager
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.request.http.bean.worktable.WorkTimeBean
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.worktable.CustomRecyclerView
import com.fenvolin.lib.im.util.others.ToastUtil2

/**
 * 客服考勤报表：客服名固定在左，时间各列随表头一起横向滚动
 */
class WorkTableWorkTimeActivity : IMActivity() {
    private lateinit var mAdapter: WorkTimeScrollAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getToolBar().title = "客服考勤"
        initView()
        loadData()
    }

    override fun createContentView(parent: ViewGroup?) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_work_table_work_time, parent)
    }

    private fun initView() {
        // The header is one row of column titles; every data row follows its horizontal scroll.
        val header = WorkTimeBean()
        header.onlineTime = "首次上线"
        header.offlineTime = "最后下线"
        header.onlineDuration = "在线时长"
        val headerRV: CustomRecyclerView = findViewById(R.id.imWorkTimeHeaderRV)
        headerRV.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT)
        headerRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        headerRV.adapter = WorkTimeAdapter(this, arrayListOf(header))
        mAdapter = WorkTimeScrollAdapter(this, headerRV)
        val listRV: RecyclerView = findViewById(R.id.imWorkTimeRV)
        listRV.layoutManager = LinearLayoutManager(this)
        listRV.adapter = mAdapter
    }

    private fun loadData() {
        CommonRequestManager.getWorkTableWorkTimeList(object : NetworkCallbackFactory.AbsCommonCallback<List<WorkTimeBean>>() {
            override fun onSuccess(result: List<WorkTimeBean>?) {
                runOnUiThread { mAdapter.setDataList(result ?: emptyList()) }
            }

            override fun onError(code: Int, desc: String?) {
                runOnUiThread {
                    ToastUtil2.showToast(this@WorkTableWorkTimeActivity, if (desc.isNullOrEmpty()) "获取考勤数据失败，请稍后重试" else desc)
                }
            }
        })
    }
}
