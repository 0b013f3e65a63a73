/*
 * Shows a full-screen activity that waits for an NFC tag and reports the outcome through a
 * broadcast on ACTION_WDB_NFC_RESULT that stays inside this package. onCreate builds the views and
 * prepares the PendingIntent, intent filters and tech lists for foreground dispatch. onResume
 * turns dispatch on and onPause turns it off, so tags are routed here only while the activity is
 * in front. A scanned tag arrives in onNewIntent, which reads it, sends a tracking event,
 * broadcasts the tag with the caller's uniqueId and finishes. The close and cancel buttons instead
 * broadcast canceled=true.
 */
package com.jalnelix.android.wdb.business.common

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.jalnelix.android.lib.ut.IForbidPage
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.business.tool.BuyerNFCUtil
import com.jalnelix.android.wdb.compat.R
import com.vidan.android.navtomain.ActivityStore
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.Serializable

class WdbNFCReaderActivity : DefaultActivity(), IForbidPage {

    /**
     * Stays null on devices without NFC; the safe calls in onResume and onPause then skip dispatch
     * entirely.
     */
    private var nfcAdapter: NfcAdapter? = null
    /**
     * These three are assigned only in setupNfc, so it must run in onCreate before the first
     * onResume reads them.
     */
    private lateinit var pendingIntent: PendingIntent
    private lateinit var intentFilters: Array<IntentFilter>
    private lateinit var techLists: Array<Array<String>>

    private lateinit var mainView: ViewGroup
    private var closeButton: View? = null
    private var cancelButton: View? = null
    private var subTitleView : TextView? = null
    private var contentImage: WdImageView? = null

    private var contentImgUrl : String? = null
    private var subTitle : String?= null
    private var uniqueId : String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.wdb_compat_push_bottom_in, R.anim.wdb_compat_push_bottom_out)
        // Window features must be requested before setContentView, otherwise Android throws.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setContentView(R.layout.wdb_common_activity_nfcreader)
        configureWindow()
        bindViews()
        loadContent()
        setupNfc()
    }

    private fun configureWindow() {
        val windowParams = window.attributes
        // Sets how strongly the content behind this window is dimmed.
        windowParams.dimAmount = 0.7f

        window.attributes = windowParams

        mainView = findViewById<View>(R.id.main) as ViewGroup

    }

    private fun bindViews() {
        closeButton = findViewById<View>(R.id.close_btn)
        contentImage = findViewById<View>(R.id.content_img) as WdImageView?
        cancelButton = findViewById<View>(R.id.cancel)
        subTitleView = findViewById<View>(R.id.sub_title_tv) as TextView?
        closeButton?.setOnClickListener {
            sendCanceledResult()
        }
        cancelButton?.setOnClickListener {
            sendCanceledResult()
        }
        subTitleView?.text = "手机背面触碰商品指定区域解锁"
    }

    private fun loadContent() {
        // Keys match KEY_CONTENT_IMG, KEY_SUBTITLE and KEY_UNIQUEID; uniqueId is echoed back in
        // the tag broadcast so the receiver can match the result to its request.
        contentImgUrl = mParams["contentImg"]
        subTitle = mParams["subTitle"]
        uniqueId = mParams["uniqueId"]

        // A missing or empty image parameter falls back to a fixed default image.
        if (TextUtils.isEmpty(contentImgUrl)){
            contentImgUrl = "https://images.example/img-72f80000019aba86783d0a20e7c7-unadjust_1017_509.png"
        }

        contentImage?.setEnableAutoRatio(true)
        contentImage?.load(contentImgUrl)

        // Only a non-null subtitle replaces the default text set in bindViews; an empty string
        // still replaces it.
        if (subTitle != null){
            subTitleView?.text = subTitle!!
        }
    }

    private fun setupNfc() {

        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        var pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT
        // From Android 12 a PendingIntent must declare its mutability; it is mutable so the system
        // can add the tag extras when it fills the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = pendingIntentFlag or PendingIntent.FLAG_MUTABLE
        }

        val intent = Intent(this, javaClass)
        // SINGLE_TOP makes a tag reach this running instance through onNewIntent instead of
        // starting a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlag)

        val ndefIntentFilter = IntentFilter("android.nfc.action.NDEF_DISCOVERED")
        val tagIntentFilter = IntentFilter("android.nfc.action.TAG_DISCOVERED")
        val techIntenFilter = IntentFilter("android.nfc.action.TECH_DISCOVERED")
        try {
            ndefIntentFilter.addDataType("*/*")
        } catch (e: IntentFilter.MalformedMimeTypeException) {
            e.printStackTrace()
        }
        intentFilters = arrayOf(ndefIntentFilter, tagIntentFilter, techIntenFilter)
        // Each inner array lists techs that must all be present, and the outer array is an OR, so
        // a tag matches if it supports Ndef or NdefFormatable.
        techLists = arrayOf(arrayOf(Ndef::class.java.name), arrayOf(NdefFormatable::class.java.name))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i("WdbNFCReaderActivity", "onNewIntent: $intent")
        // Updates getIntent so later reads see this tag rather than the launch intent.
        setIntent(intent)

        val assetId = BuyerNFCUtil.Reader.readNFCTagId(intent)
        val nfcData = BuyerNFCUtil.Reader.readNfcData(intent)
        try {
            val properties = HashMap<String, Any?>()
            properties["rfid"] = assetId
            // Joins each element's value with "_", so the values "a" and "b" are tracked as "a_b".
            properties["nfcData"] = nfcData.map {it.value}.joinToString("_")
            WDUT.trackClickEvent("universalLink",properties)
        } catch (e : Exception) {
            e.printStackTrace()
        }

        val broadcastIntent = Intent(ACTION_WDB_NFC_RESULT)
        // Limits delivery to receivers inside this app.
        broadcastIntent.setPackage(packageName)
        broadcastIntent.putExtra("nfcId", assetId)
        // Converted to an array so the extra can be stored as Serializable.
        broadcastIntent.putExtra("nfcData", nfcData.toTypedArray() as Serializable)
        broadcastIntent.putExtra("uniqueId", uniqueId)
        sendBroadcast(broadcastIntent)
        finish()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists)
    }

    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableForegroundDispatch(this)
    }

    private fun sendCanceledResult() {
        val broadcastIntent = Intent(ACTION_WDB_NFC_RESULT)
        broadcastIntent.setPackage(packageName)
        broadcastIntent.putExtra("canceled", true)
        sendBroadcast(broadcastIntent)
        finish()
    }

    /**
     * Both the tag path and the cancel path end here, so each one gets the exit animation and the
     * ActivityStore check.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.wdb_compat_push_bottom_in, R.anim.wdb_compat_push_bottom_out)
        ActivityStore.detectAppTask(this)

    }

    override fun isFullScreen(): Boolean {
        return true
    }

    companion object {
        const val KEY_UNIQUEID = "uniqueId"

        const val KEY_CONTENT_IMG = "contentImg"
        const val KEY_SUBTITLE = "subTitle"

        const val ACTION_WDB_NFC_RESULT = "com.jalnelix.android.wdb.NFC_RESULT"

    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // Every start method reports to ActivityStore; startActivityIfNeeded records before
        // calling super, the others after it.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }


}
