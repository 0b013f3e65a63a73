/*
 * Rewrites shop item web links in an intent into the app's goods_detail route and carries the
 * other query parameters over. beforeNavTo checks the URL against a shop item pattern, reads
 * itemID and urlIntercept, and replaces the intent data. appendUrlParam adds the remaining
 * parameters.
 */
package com.jalnelix.android.wdb.route.processor

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.fenvolin.nav.Nav
import com.fenvolin.util.Urls

import java.util.regex.Pattern

/**
 * Redirects shop item page links to the native goods detail page.
 */
class ItemPreProcessor : Nav.NavPreprocessor {
    /**
     * Returns false only for a missing or empty URI. Every other path, including failures, returns
     * true, and the intent data changes only on a successful rewrite.
     */
    override fun beforeNavTo(intent: Intent): Boolean {
        val uri = intent.data
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false
        }
        if (!isSpecialItemHostPath(uri.toString())) {
            return true
        }
        try {
            var itemId: String? = ""
            val params = Urls.getParams(uri.toString())
            if (TextUtils.isEmpty(itemId)) {
                itemId = uri.getQueryParameter("itemID")
            }

            val `is` = uri.getQueryParameter("urlIntercept")
            // urlIntercept=0 keeps a link out of the rewrite.
            if ("0" == `is`) {
                return true
            }

            if (TextUtils.isEmpty(itemId)) {
                return true
            }

            val builder = StringBuilder().append("weidianbuyer://wdb/goods_detail?itemID=").append(itemId)
            appendUrlParam(params, builder)
            intent.data = Uri.parse(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    private fun isSpecialItemHostPath(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val matcher = Pattern.compile("shop[0-9]+.v.mall.example/item.html").matcher(url)
        return matcher.find()
    }

    /**
     * Appends each parameter missing from sb as &key=value without encoding, and a key whose
     * existing value is empty counts as missing. sb is changed in place, and a parse error
     * silently stops the appending.
     */
    private fun appendUrlParam(params: ArrayMap<String, String>?, sb: StringBuilder): String {
        if (params == null) {
            return sb.toString()
        }
        try {
            val uri = Uri.parse(sb.toString())
            for (key in params.keys) {
                val value = params[key]
                val hasParam = !TextUtils.isEmpty(uri.getQueryParameter(key))
                if (!hasParam) {
                    sb.append("&").append(key).append("=").append(value)
                }
            }
        } catch (ignored: Exception) {
        }
        return sb.toString()
    }
}
