package com.fenvolin.lib.im.ui.autoreply.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.request.http.bean.autoreply.goods.GoodsRule
import com.fenvolin.lib.im.ui.IMActivity
import com.fenvolin.lib.im.ui.webview.IMActionPlugin
import com.fenvolin.lib.im.ui.webview.IMWebViewFragment
import com.fenvolin.lib.im.util.IMUtils
import com.fenvolin.lib.im.util.ImLog
import com.qualator.lib.wdjsbridge.interfaces.ICallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * @description 自动回商品选择中间页
 */
class GoodsSelectActivity : IMActivity() {

    val goodsMiddleUrls =
            arrayListOf("https://h5.shop.example/m/im-item-selector/set-activity.html",
                    "https://h5.pre.shop.example/m/im-item-selector/set-activity.html",
                    "https://h5.daily.shop.example/m/im-item-selector/set-activity.html")
    val goodsSelectUrls =
            arrayListOf("https://h5.shop.example/m/mkt-full-cut/common-item-selector-by-multi.html",
                    "https://h5.pre.shop.example/m/mkt-full-cut/common-item-selector-by-multi" +
                            ".html",
                    "https://h5.daily.shop.example/m/mkt-full-cut/common-item-selector-by-multi" +
                            ".html")

    lateinit var imGoodsSelectToolbar: View
    lateinit var webViewFragment: IMWebViewFragment
    lateinit var goodsRule: GoodsRule

    var type: Int = 0
    var connectType: Int = 0 // 0:线上， 1:预发，2日常

    override fun createContentView(parent: ViewGroup) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_goods_select_layout, parent)
    }

    override fun getBaseContentView(): Int {
        return R.layout.lib_im_goods_select_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imGoodsSelectToolbar = findViewById(R.id.imGoodsSelectToolbar)
        findViewById<View>(R.id.imGoodsSelectToolbarBackIB).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        this@GoodsSelectActivity.finish()
                    }

                })

        type = intent.getIntExtra("type", 0)
        goodsRule = intent.getSerializableExtra("goodsRule") as GoodsRule

        // 判断当前的连接环境
        connectType = IMUtils.getPreferenceEntry().getInt("connect_type", 0)
        initView()
    }

    private fun initView() {
        val webViewFragmentBundle = Bundle()
        webViewFragmentBundle.putString("url", goodsMiddleUrls[connectType])

        webViewFragment = IMWebViewFragment()
        webViewFragment.arguments = webViewFragmentBundle
        webViewFragment.addPlugin(GoodsSelectPlugin(this))

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.imFragmentContainerFL, webViewFragment)
        transaction.commitAllowingStateLoss()
    }

    inner class GoodsSelectPlugin(activity: Activity) : IMActionPlugin(activity) {

        override fun handleAction(action: String, params: JSONObject?, callback: ICallback) {
            ImLog.debug("-lz-GoodsSelectPlugin action-$action params-$params")
            when (action) {
                "requestSubmitItems" -> {
                    handleGoodsSelectResult(params, callback)
                }
                "getGoodsSelectedList" -> {
                    handleGoodsSelectedGet(params, callback)
                }
                "setGoodsSelectedList" -> {
                    handleGoodsSelectedSet(params, callback)
                }
                "goGoodsSelectChoose" -> {
                    handleGoodsSelectedGo(params, callback)
                }
            }
        }
    }

    private fun handleGoodsSelectResult(params: JSONObject?, callback: ICallback) {
        val jsonArray = params!!.optJSONArray("data")
        val goodsRule = GoodsRule()
        var goodsInfo: GoodsRule.GoodsInfo
        goodsRule.itemInfos = arrayListOf()
        for (index in 0 until jsonArray.length()) {
            goodsInfo = GoodsRule.GoodsInfo()
            val jsonObj = jsonArray.optJSONObject(index)
            goodsInfo.itemName = jsonObj.optString("itemName")
            goodsInfo.itemImage = jsonObj.optString("itemImage")
            goodsInfo.itemId = jsonObj.optString("itemId")
            goodsInfo.itemStatus = jsonObj.optString("status")
            goodsInfo.price = jsonObj.optString("itemPrice")
            goodsRule.itemInfos.add(goodsInfo)

        }
        callback.onSuccess(null)

        // 结果页面返回给主页面
        val intent = Intent()
        intent.putExtra("goodsRule", goodsRule)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    private fun handleGoodsSelectedSet(params: JSONObject?, callback: ICallback) {
        val jsonArray = params!!.optJSONArray("data")
        val goodsRule = GoodsRule()
        var goodsInfo: GoodsRule.GoodsInfo
        goodsRule.itemInfos = arrayListOf()
        for (index in 0 until jsonArray.length()) {
            goodsInfo = GoodsRule.GoodsInfo()
            val jsonObj = jsonArray.optJSONObject(index)
            goodsInfo.itemName = jsonObj.optString("itemName")
            goodsInfo.itemImage = jsonObj.optString("itemImage")
            goodsInfo.itemId = jsonObj.optString("itemId")
            goodsInfo.itemStatus = jsonObj.optString("status")
            goodsInfo.price = jsonObj.optString("itemPrice")
            goodsRule.itemInfos.add(goodsInfo)

        }
        callback.onSuccess(null)

        // 结果页面返回给主页面
        val intent = Intent()
        intent.putExtra("goodsRule", goodsRule)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun handleGoodsSelectedGet(params: JSONObject?, callback: ICallback) {
        val retValue = JSONObject()
        val jsonArray = JSONArray()
        for (info in goodsRule.itemInfos) {
            val goodsInfo = JSONObject()
            goodsInfo.put("itemName", info.itemName)
            goodsInfo.put("itemImage", info.itemImage)
            goodsInfo.put("itemId", info.itemId)
            goodsInfo.put("itemStatus", info.itemStatus)
            goodsInfo.put("itemPrice", info.price)
            jsonArray.put(goodsInfo)
        }
        retValue.put("goodsSelectedList", jsonArray)
        retValue.put("ruleId", goodsRule.ruleId)
        callback.onSuccess(retValue)
    }

    private fun handleGoodsSelectedGo(params: JSONObject?, callback: ICallback) {
        imGoodsSelectToolbar.visibility = View.VISIBLE
        webViewFragment.loadUrl(goodsSelectUrls[connectType])
        callback.onSuccess(null)
    }
}
