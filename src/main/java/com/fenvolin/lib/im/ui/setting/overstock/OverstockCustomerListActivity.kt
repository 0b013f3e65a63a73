/*
 * Picker that lists customer-service staff and returns the ticked ones to
 * OverstockCustomerActivity. onCreate binds the RecyclerView, then asks OverstockManager for the
 * staff through a LoadCustomerCallback that holds this activity. refreshList pre-ticks staff found
 * in the "selectList" extra and shows the list. Taps keep each bean's isSelected flag and
 * mSelectedList in step, and onSubmit sends mSelectedList back as the result.
 */
package com.fenvolin.lib.im.ui.setting.overstock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.http.bean.setting.OverstockCustomerBean
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter
import com.fenvolin.lib.im.util.others.ToastUtil2

class OverstockCustomerListActivity : IMActivity() {

    lateinit var mActivity: OverstockCustomerListActivity
    /**
     * The adapter is given this same list, so adding to it and notifying is enough to show the
     * loaded staff.
     */
    private val mCustomerList = ArrayList<OverstockCustomerBean>()
    /**
     * Ticked beans, kept in tap order and returned as the result.
     */
    private val mSelectedList = ArrayList<OverstockCustomerBean>()
    private lateinit var mAdapter: OverstockCustomerListAdapter
    private lateinit var imIdOverstockRecyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        mActivity = this
        initView()
        loadData()
    }

    override fun createContentView(parent: ViewGroup) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_msg_overstock_customer_list, parent);
    }

    override fun getBaseContentView(): Int {
        return R.layout.lib_im_msg_overstock_customer_list
    }

    private fun initView() {
        imIdOverstockRecyclerView = findViewById(R.id.imIdOverstockRecyclerView)
        mAdapter = OverstockCustomerListAdapter(
            this,
            OverstockCustomerListAdapter.OverstockCustomerHolderCreator(),
            mCustomerList
        )
        imIdOverstockRecyclerView.layoutManager = LinearLayoutManager(this)
        imIdOverstockRecyclerView.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : AbsAdapter.OnItemClickListener<OverstockCustomerBean> {
            override fun onItemClick(i: Int, bean: OverstockCustomerBean): Boolean {
                // Flag and list membership are flipped together; notifyItemChanged redraws only
                // the tapped row.
                bean.isSelected = !bean.isSelected
                if (mSelectedList.contains(bean)) {
                    mSelectedList.remove(bean)
                } else {
                    mSelectedList.add(bean)
                }
                mAdapter.notifyItemChanged(i)
                return true
            }

        })
    }

    /**
     * Matching uses contains, so bean equality decides a match: with an earlier pick [A, B] and a
     * loaded list [A, C, D], only A is ticked and added to mSelectedList.
     */
    internal fun refreshList(list: List<OverstockCustomerBean>) {
        val selectList = intent.getSerializableExtra("selectList") as ArrayList<OverstockCustomerBean>
        list.forEach {
            if (selectList.contains(it)) {
                it.isSelected = true
                mSelectedList.add(it)
            }
        }
        // Items are appended, not replacing what is already listed.
        mCustomerList.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    private fun loadData() {
        OverstockManager.getCustomList(LoadCustomerCallback(this))
    }

    fun onSubmit(view: View) {

        // Refusing an empty pick means the caller never receives an empty result list.
        if (mSelectedList.isEmpty()) {
            ToastUtil2.showToast(this, "请选择接收提醒的客服")
            return
        }

        val intent = Intent()
        intent.putExtra("result", mSelectedList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun onBack(view: View) {
        finish()
    }
}
