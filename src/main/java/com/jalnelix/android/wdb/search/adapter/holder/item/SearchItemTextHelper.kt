/*
 * Builds styled text for search result items: a price with a currency sign and smaller decimals,
 * and an item name preceded by one inline image per feature tag. Both methods build Spannable
 * text. formatPrice returns its text for the caller to set, while bindItemName writes its text
 * straight into the given TextView.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView

import com.fenvolin.lib.utils.CollectionUtil
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO
import com.jalnelix.android.wdb.search.util.PriceFormatter

object SearchItemTextHelper {

    // d is given in fen; the currency sign and the decimal part are drawn at 12dp
    fun formatPrice(d: Double): CharSequence? {
        val context = AppUtil.getAppContext()
        val value = "${context.resources.getString(R.string.wdb_search_tag_yen)}${PriceFormatter.format(d / 100)}"
        val span = SpannableString(value)
        // Index of the first dot, or -1 when the formatted amount has no decimal part; in that
        // case only the sign is shrunk. For example, if the text is the sign followed by 123.45,
        // the second span covers ".45".
        val first = value.indexOf(".")
        try {
            // The span runs from index 0 to 1, so it assumes the currency sign is exactly one
            // character long.
            span.setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            if (first > 0) {
                span.setSpan(AbsoluteSizeSpan(12, true), first, value.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return span
    }

    fun bindItemName(data: SearchItemDO, textView: TextView) {
        // A null name is replaced with an empty string so the later trim calls never meet null.
        if (data?.itemName == null) {
            data?.itemName = ""
        }
        val preStrongTagList: List<FeatureTag>? = data?.preStrongTagList
        if (!CollectionUtil.isEmpty(preStrongTagList)) {
            val tagIconList: MutableList<String> = mutableListOf()
            preStrongTagList?.forEach { featureTag ->
                tagIconList.add(featureTag.data)
            }
            if (!CollectionUtil.isEmpty(tagIconList)) {
                // one "img " placeholder per tag icon, each replaced by an image span below
                val prefix = StringBuilder()
                tagIconList.indices.forEach { i ->
                    prefix.append("img ")
                }
                val span = SpannableString(prefix.toString() + data?.itemName!!.trim())
                tagIconList.indices.forEach { i ->
                    val dreawable = WDBImageSpan.Builder(textView).load(Uri.parse(tagIconList[i]))
                            .showSize(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15f))
                            .setVerticalAlignment(2)
                            .build()
                    // Covers the three letters of the i-th placeholder and leaves its trailing
                    // space. For i = 1 the span runs from index 4 to 7 (exclusive) over "img", so
                    // icons stay one space apart from each other and from the name.
                    span.setSpan(dreawable, i * 4, i * 4 + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                textView.text = span
            } else {
                textView.text = data?.itemName!!.trim()
            }
        } else {
            textView.text = data?.itemName!!.trim()
        }
    }
}
