/*
 * Screen for choosing who receives overstock reminders: the shop, selected other customer-service
 * staff, or oneself. onCreate copies the three flags from OverstockManager's bean into fields, and
 * bindInfo mirrors them onto the three icons. The "others" staff come from
 * OverstockCustomerListActivity, started for a result with the current selection and returning the
 * new one. onSubmit writes the icon states, and the staff list when needed, back into the bean
 * before closing.
 */
package com.fenvolin.lib.im.ui.setting.overstock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.http.bean.setting.OverstockCustomerBean
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.util.others.ToastUtil2

class OverstockCustomerActivity : IMActivity() {

    /**
     * Self reference assigned in onCreate; it is read from outside this class.
     */
    lateinit var mActivity: OverstockCustomerActivity
    private var notifyShop : Boolean = false //通知店主
    private var notifyOthers : Boolean = false //通知其他人员
    private var notifySelf : Boolean = false //通知自己
    private lateinit var imIdOverstockCustomerIV1 : ImageView
    private lateinit var imIdOverstockCustomerIV2 : ImageView
    private lateinit var imIdOverstockCustomerIV3 : ImageView
    private lateinit var imIdOverstockSelectTV2 : TextView
    /**
     * Current pick of other staff; it starts empty, is filled from the bean or the picker, and is
     * sent to the picker so earlier picks show as checked.
     */
    private var selectList: ArrayList<OverstockCustomerBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate because Android rejects window features once content has
        // been added.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        mActivity = this
        // Views must be bound before bindInfo, since it writes to the lateinit icon and text
        // fields.
        initView()
        val overstockBean = OverstockManager.getOverstockBean()
        notifyShop = overstockBean.notifyShop
        notifyOthers = overstockBean.notifyOthers
        notifySelf = overstockBean.notifySelf
        bindInfo()
    }

    override fun createContentView(parent: ViewGroup) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_msg_overstock_customer, parent)
    }

    override fun getBaseContentView(): Int {
        return R.layout.lib_im_msg_overstock_customer
    }

    private fun initView() {
        imIdOverstockCustomerIV1 = findViewById(R.id.imIdOverstockCustomerIV1)
        imIdOverstockCustomerIV2 = findViewById(R.id.imIdOverstockCustomerIV2)
        imIdOverstockCustomerIV3 = findViewById(R.id.imIdOverstockCustomerIV3)
        imIdOverstockSelectTV2 = findViewById(R.id.imIdOverstockSelectTV2)

        findViewById<View>(R.id.imIdOverstockTitleTV1).setOnClickListener {
            checkCustomer(0)//本店管理员
        }
        findViewById<View>(R.id.imIdOverstockTitleTV2).setOnClickListener {
            checkCustomer(1) //其它接待客服
        }
        findViewById<View>(R.id.imIdOverstockTitleTV3).setOnClickListener {
            checkCustomer(2) //自己
        }
        imIdOverstockSelectTV2.setOnClickListener {
            selectOtherCustomers()
        }
    }

    //打开选择客服页面
    private fun selectOtherCustomers() {
        // The list travels as a Serializable extra under "selectList", the key the picker reads in
        // refreshList.
        val intent = Intent(this, OverstockCustomerListActivity::class.java)
        intent.putExtra("selectList", selectList)
        // Request code 1000 is the one onActivityResult checks.
        startActivityForResult(intent, 1000)
    }

    /**
     * type  0: 本店管理员 ，1: 其它接待客服 ,2: 自己
     */
    private fun checkCustomer(type: Int) {
        when(type) {
            0 -> {
                // The shop and self rows toggle in place, and the icon follows the flag at once.
                notifyShop = !notifyShop
                imIdOverstockCustomerIV1.isSelected = notifyShop
            }
            1 -> {
                // This branches on the icon state. A checked row is
                // unchecked and drops the selection. An unchecked row only opens the picker, and
                // its icon turns on later through bindInfo once a non-empty result returns.
                if (imIdOverstockCustomerIV2.isSelected) {
                    notifyOthers = false
                    imIdOverstockCustomerIV2.isSelected = notifyOthers
                    imIdOverstockSelectTV2.visibility = View.GONE
                    selectList.clear()
                }else {
                    selectOtherCustomers()
                }
            }
            2 -> {
                notifySelf = !notifySelf
                imIdOverstockCustomerIV3.isSelected = notifySelf
            }
        }
    }

    private fun bindInfo() {
        // The bean's customers are copied only while the local selection is empty, so a list just
        // returned by the picker is kept rather than overwritten.
        val overstockBean = OverstockManager.getOverstockBean()
        if (selectList.isEmpty()) {
            selectList = ArrayList(overstockBean.customers)
        }
        // A non-empty selection shows the count. For
        // example, three customers show "已选 3".
        if (selectList.isNotEmpty()){
            imIdOverstockSelectTV2.visibility = View.VISIBLE
            imIdOverstockSelectTV2.text = "已选 "+selectList.size
        }
        imIdOverstockCustomerIV1.isSelected = notifyShop
        imIdOverstockCustomerIV2.isSelected = notifyOthers
        imIdOverstockCustomerIV3.isSelected = notifySelf
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Skips rebinding the views when the screen is already closing.
        if (isFinishing) {
            return
        }

        // A picker closed with back gives no OK result, so the flags and selection stay as they
        // were.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            // "result" is the key OverstockCustomerListActivity.onSubmit uses for its picked list.
            selectList = data.getSerializableExtra("result") as ArrayList<OverstockCustomerBean>
            // A picked (never empty) result turns the others option on.
            notifyOthers = true
            bindInfo()
        }
    }

    fun onSubmit(view: View) {

        // The icons, not the boolean fields, decide what is saved; with none selected the screen
        // stays open and shows a toast.
        if (!imIdOverstockCustomerIV1.isSelected && !imIdOverstockCustomerIV2.isSelected && !imIdOverstockCustomerIV3.isSelected) {
            ToastUtil2.showToast(this, "请选择提醒接收人")
            return
        }

        val overstockBean = OverstockManager.getOverstockBean()

        overstockBean.notifyShop = imIdOverstockCustomerIV1.isSelected
        overstockBean.notifyOthers = imIdOverstockCustomerIV2.isSelected
        overstockBean.notifySelf = imIdOverstockCustomerIV3.isSelected
        // When the others row is off, the bean keeps its earlier customer list.
        if (imIdOverstockCustomerIV2.isSelected) {
            overstockBean.customers = selectList
        }
        finish()
    }

    fun onBack(view: View) {
        finish()
    }
}
