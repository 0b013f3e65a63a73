package com.jalnelix.android.wdb.talk.ui.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean

/**
 * 群聊顶部的活动进度条：活动标题与进度，点一下打开活动页，可关闭；活动结束或关闭后不再显示
 */
class EventProgressBarView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val closeView = TextView(context)
    private var progressInfo: GroupExtraInfoBean.ProgressInfo? = null
    private var bizId: String? = null
    private var closed = false
    private var onCloseListener: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.textSize = 13f
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        progressBar.max = 100
        addView(progressBar, LayoutParams((80 * resources.displayMetrics.density).toInt(), LayoutParams.WRAP_CONTENT))
        closeView.text = "×"
        closeView.textSize = 16f
        closeView.setTextColor(Color.parseColor("#999999"))
        closeView.setPadding(padding, 0, 0, 0)
        addView(closeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        closeView.setOnClickListener {
            closed = true
            visibility = View.GONE
            onCloseListener?.invoke()
        }
        setOnClickListener {
            val url = progressInfo?.jumpUrl
            if (!url.isNullOrEmpty()) {
                Nav.from(context).toUri(url)
            }
        }
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onCloseListener = listener
    }

    /**
     * 换成这个群（bizId）的活动；换了群就重新可见
     */
    fun bind(info: GroupExtraInfoBean.ProgressInfo, bizId: String?) {
        if (this.bizId != bizId) {
            closed = false
        }
        this.bizId = bizId
        progressInfo = info
        titleView.text = info.title
        progressBar.progress = (info.percent * 100).toInt().coerceIn(0, 100)
        refreshVisibility()
    }

    /**
     * 有活动、未关闭且活动未结束时显示
     */
    fun refreshVisibility() {
        val info = progressInfo
        val ended = info != null && info.endTime > 0 && info.nowTime >= info.endTime
        visibility = if (info != null && !closed && !ended) View.VISIBLE else View.GONE
    }

    fun release() {
        onCloseListener = null
        progressInfo = null
    }
}
