/*
 * Shows a paged list of group goods and returns the one the user picks to the calling screen.
 * onCreate binds the views, then loads page 1. Pull-to-refresh and load-more from
 * RefreshLoadHelper both go through loadData. The network callback switches back to the UI thread
 * and calls refreshData on success or onLoadFail on error. mDataList and mPage hold the shared
 * state. Tapping send on a row puts that GroupGoods into the result under "data" with RESULT_OK
 * and finishes the activity.
 */
package com.fenvolin.lib.im.ui.groupActions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.NetworkCallbackFactory
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator
import com.fenvolin.lib.im.ui.costomview.widget.RefreshLoadHelper
import com.fenvolin.lib.im.util.ImLog
import com.fenvolin.lib.im.util.others.NetworkUtil
import com.fenvolin.lib.im.util.others.SystemUtils
import com.fenvolin.lib.im.util.others.ToastUtil2
import java.io.Serializable

class GroupGoodsActivity : IMActivity() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: GroupGoodsAdapter
    private lateinit var mRLHelper: RefreshLoadHelper
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mInputMethodManager: InputMethodManager
    private lateinit var mRefreshLayout: SwipeRefreshLayout
    private lateinit var closeView: View
    private lateinit var mLoadingView: View
    private lateinit var mNetErrorView: View
    private lateinit var mEmptyView: View

    private var mChatType: Int = 0

    private var isHiddenRefresh: Boolean = false

    /** 分页  */
    private var mPage = 1

    private val mLimit = 25

    /**
     * Handed to GroupGoodsAdapter at setup. refreshData clears it on refresh, appends each page
     * and calls notifyDataSetChanged, and onSend looks up items in it by adapter position.
     */
    private val mDataList: MutableList<GroupGoods> = ArrayList()

     override fun createContentView(parent: ViewGroup) {
        LayoutInflater.from(this).inflate(R.layout.activity_group_actionin, parent)
    }

    override fun getBaseContentView(): Int {
        return R.layout.activity_group_actionin
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android only accepts requestFeature before content is added to the window, so it has to
        // come before super.onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Must run before loadData, because loadData and its callbacks use the lateinit views set
        // up here.
        intview()
        loadData(true)
    }

    fun intview() {
        mChatType = intent.getIntExtra("chat_type", -1)
        mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // 基础控件
        mRefreshLayout = findViewById(R.id.lib_im_group_goods_refresh_layout)
        mRecyclerView = findViewById(R.id.im_id_group_goods_recycler_view)
        closeView = findViewById(R.id.im_id_groupgoods_close_iv)
        mLoadingView = findViewById(R.id.im_group_goods_loading)
        mNetErrorView = findViewById(R.id.im_id_net_error_view)
        mEmptyView = findViewById(R.id.im_id_shortcut_no_data_container)
        closeView.setOnClickListener { finish() }

        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRLHelper = RefreshLoadHelper(mRefreshLayout, mRecyclerView)
        // Load-more stays off until the first page arrives; refreshData then switches it on or
        // off.
        mRLHelper.setLoading(0)
        mRLHelper.setOnRefreshLoadListener(object : RefreshLoadHelper.OnRefreshLoadListener {
            override fun onRefresh() {
                loadData(true)
            }

            override fun onLoad() {
                loadData(false)
            }
        })
        var creator: ViewHolderCreator<GroupGoods> = GroupGoodsAdapter.GroupGoodsHolderCreator()
        mAdapter = GroupGoodsAdapter(this,creator,mDataList)
        mRecyclerView.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = mAdapter
        // Returning false leaves the touch for the RecyclerView, so scrolling still works; the
        // listener only hides the keyboard.
        mRecyclerView.setOnTouchListener { v, event ->
            hideKeyboard()
            false
        }
        mAdapter.setItemControlListener(object : GroupGoodsAdapter.OnItemControlListener{
            override fun onSend(position: Int) {
                // The position comes from the adapter and can lie past the end of the list, for
                // example after a refresh shrank it; such taps are ignored.
                if (position >= mDataList.size) {
                    return
                }
                val goods = mDataList[position]
                sendGroupGoodsCard(goods)
            }
        })

    }

    private fun loadData(isRefresh: Boolean) {
        // When offline, the page counter is left unchanged. A toast is shown if items are already
        // on screen; otherwise the full error view appears.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (!mDataList.isEmpty()) {
                showErrorTip(getString(R.string.no_network_error_tip))
            } else {
                mNetErrorView.setVisibility(View.VISIBLE)
            }
            showLoading(false)
            return
        }

        // A refresh restarts at page 1, while load-more advances the page before the request.
        // onError undoes the advance, so after a failed load of page 3, mPage is back at 2 and the
        // next load asks for 3 again.
        if (isRefresh) {
            mPage = 1
        } else {
            mPage++
        }

        mNetErrorView.setVisibility(View.GONE)

        // Asks for 10 items per page, and refreshData uses the same 10 to decide whether another
        // page may exist.
        GroupGoodsManager.getGroupGoodsList(mPage,10,object : NetworkCallbackFactory.AbsCommonCallback<GroupGoodsListBean>(){
            override fun onSuccess(response: GroupGoodsListBean) {
                SystemUtils.runInUIThread {
                    refreshData(response.list, isRefresh)
                }
            }

            // This callback is not assumed to run on the UI thread: view changes are posted with
            // runInUIThread, and showErrorTip posts itself.
            override fun onError(errorCode: Int, errorDesc: String) {
                if (!isRefresh) {
                    mPage--
                }
                SystemUtils.runInUIThread {
                    onLoadFail()
                }
                showErrorTip("加载失败，请重试")
                ImLog.debug("加载失败:$errorCode$errorDesc")
            }
        })
    }

    private fun showLoading(isShow: Boolean) {
        mLoadingView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun onLoadFail() {
        mRLHelper.setRefreshing(false)
        mRLHelper.setLoading(0)
        // Items already loaded stay visible; the list is swapped for the error view only when
        // nothing has loaded yet.
        if (mDataList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE)
            mNetErrorView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Order matters here. Loading is reset to 0, a refresh then sets 1, a page shorter than 10
     * sets 0 again, and a full page sets 1. A null list leaves whatever state the earlier steps set.
     */
    fun refreshData(list:List<GroupGoods>?, isRefresh:Boolean){
        mRLHelper.setRefreshing(false)
        mRLHelper.setLoading(0)
        if(isRefresh){
            mDataList.clear()
            mRLHelper.setLoading(1)
        }
        if (list != null && list.size < 10) {
            mRLHelper.setLoading(0)
        } else if (list != null) {
            mRLHelper.setLoading(1)
        }

        // Appending lets load-more pages build up. On a refresh the list was cleared above, so it
        // ends up holding just page 1.
        if(list != null && list!!.size > 0){
            mDataList.addAll(list)
        }
        mAdapter?.notifyDataSetChanged()
        mEmptyView.setVisibility(View.GONE)
        mNetErrorView.setVisibility(View.GONE)
        mRecyclerView.setVisibility(View.VISIBLE)
        // When the list ends up empty, the empty view replaces the list instead of showing a blank
        // screen.
        if (mDataList.size == 0 || mDataList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE)
            mEmptyView.setVisibility(View.VISIBLE)
        }
    }

    private fun sendGroupGoodsCard(message: GroupGoods) {
        val intent = Intent()
        val bundle = Bundle()
        // The cast throws ClassCastException if GroupGoods is not Serializable; callers read the
        // item back under the "data" key.
        bundle.putSerializable("data", message as Serializable)
        intent.putExtras(bundle)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun hideKeyboard() {
        val localLayoutParams = window.attributes
        // Hides the keyboard only when the window does not already keep it hidden and some view
        // has focus; the currentFocus!! below relies on that check.
        if (localLayoutParams.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            && currentFocus != null
        ) {
            mInputMethodManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Wrapped in runInUIThread so that network callbacks can call it from any thread.
     */
    fun showErrorTip(text: String) {
        SystemUtils.runInUIThread(Runnable {
            ToastUtil2.showToast(
                this,
                text
            )
        })
    }

    // 按钮相关
    fun onBack(v: View) {
        // Like the close button, this finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        finish()
    }
}
