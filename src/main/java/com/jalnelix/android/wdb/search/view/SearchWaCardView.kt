/*
 * Builds one card for a search keyword match: a title always, and when detail info is present also
 * a poster, name, tag image, attribute row, shop name, type-dependent preview icon and guide text.
 * buildCardView stores the WaInfoView in a field, then inflates and fills the layout. It wires a
 * click that tracks and then navigates to jumpUrl, and it sends an exposure event before
 * returning. Both events get their fields from fillBasicParams, which reads the stored field, so
 * their payloads follow the most recent buildCardView call on this instance.
 */
package com.jalnelix.android.wdb.search.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.core.manager.UTPageManager
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.model.response.productsearch.WaInfoView
import com.qualator.wdimage.imagelib.view.WdImageView
import org.json.JSONException
import org.json.JSONObject

public class SearchWaCardView(private val context: Context) {

    /**
     * Set by buildCardView and read only by fillBasicParams; before the first build it is null,
     * and every tracked field comes out null.
     */
    private var waInfoView: WaInfoView? = null

    /**
     * 获得wa 商品卡片view
     */
    fun buildCardView(waInfoView : WaInfoView,needBottomMargin: Boolean = true): View {
        this.waInfoView = waInfoView;
        val cardView = LayoutInflater.from(context).inflate(R.layout.wdb_search_wa_keyword_card, null, false);
        //设置布局大小及间距
        val gap = ViewUtil.getSize(12f);
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = if (needBottomMargin) gap else 0;
        layoutParams.leftMargin = gap;
        layoutParams.rightMargin = gap;
        layoutParams.topMargin = gap;
        cardView.layoutParams = layoutParams;
        cardView.setPadding(gap, gap, gap, gap);
        //填充布局内容
        //标题
        val cardTitle = cardView.findViewById(R.id.card_title) as TextView;
        cardTitle.text = waInfoView.title
        //是否有具体信息
        val waDetailInfo = waInfoView.waDetailInfo;
        // Without detail info only the title and the trailing index icon are set, and the other
        // views keep what the layout gives them.
        if (waDetailInfo != null) {
            //图片
            val poster = cardView.findViewById(R.id.card_poster) as WdImageView;
            poster.load(waDetailInfo.pic);
            poster.setCornersRadius(ViewUtil.getSize(9f));
            //名称
            val name = cardView.findViewById(R.id.card_name) as TextView;
            name.text = waDetailInfo.name;
            name.setTypeface(Typeface.DEFAULT_BOLD);
            //类型图片
            val typeImage = cardView.findViewById(R.id.card_type_image) as WdImageView;
            // Only the first tag's data is loaded; a null or empty list leaves the type image
            // unloaded.
            if (waDetailInfo.tagList != null && waDetailInfo.tagList!!.isNotEmpty()) {
                typeImage.load(waDetailInfo.tagList!![0].data);
            }
            //添加属性视图
            val attributesLayout = cardView.findViewById(R.id.card_attributes_layout) as FrameLayout;
            val attributes = waDetailInfo.waAttributes;
            // Each present attribute becomes a grey one-line label, and size and attribute are
            // each preceded by a divider. With type and size set and attribute null, the row is
            // type, divider, size; with only size set, it starts with a divider.
            if (attributes != null) {
                val attributesView = LinearLayout(attributesLayout.getContext());
                attributesView.orientation = LinearLayout.HORIZONTAL;
                attributesView.layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (attributes.type != null) {
                    val typeView = getTextView();
                    typeView.text = attributes.type
                    attributesView.addView(typeView)
                }
                if (attributes.size != null) {
                    attributesView.addView(getSplitView());
                    val sizeView = getTextView();
                    sizeView.text = attributes.size
                    attributesView.addView(sizeView)
                }
                if (attributes.attribute != null) {
                    attributesView.addView(getSplitView());
                    val attributeView = getTextView();
                    attributeView.text = attributes.attribute
                    attributesView.addView(attributeView)
                }
                attributesLayout.addView(attributesView);
            }
            //店铺名称
            val shopName = cardView.findViewById(R.id.card_shop_name) as TextView;
            shopName.text = waDetailInfo.shopName;
            //按类型设置预览图标
            val previewIndicator = cardView.findViewById(R.id.card_preview_indicator) as VIcon;
            previewIndicator.setSize(15f)
            previewIndicator.setColor(Color.parseColor("#666666"))
            // type 2 and type 1 pick different glyphs, and any other value or null leaves this
            // indicator with no icon data set here.
            val type = waDetailInfo.type;
            if (type != null && type == 2) {
                previewIndicator.setIconData("&#xe75d;")
            } else if (type != null && type == 1) {
                previewIndicator.setIconData("&#xe7d7;")
            }
            //描述
            val previewIndicatorDescription = cardView.findViewById(R.id.card_preview_indicator_description) as TextView;
            previewIndicatorDescription.text = waDetailInfo.enjoyText;
            //底部附带文案
            val previewIndicatorIndexText = cardView.findViewById(R.id.card_preview_indicator_index_text) as TextView;
            previewIndicatorIndexText.text = waDetailInfo.guide;
            AppUtil.setTypeface(Typeface.BOLD, previewIndicatorIndexText);
        }
        //指示图标
        val previewIndicatorIndex = cardView.findViewById(R.id.card_preview_indicator_index) as VIcon;
        previewIndicatorIndex.setSize(12f);
        previewIndicatorIndex.setColor(Color.parseColor("#333333"));
        previewIndicatorIndex.setIconData("&#xe739;");
        //添加点击事件
        cardView.setOnClickListener({
            trackClick();
            var detailInfo = waInfoView.waDetailInfo;
            if (detailInfo != null && detailInfo.jumpUrl != null) {
                Nav.from(context).toUri(detailInfo.jumpUrl);
            }
        })
        // Exposure fires when the card is built, not when it appears on screen.
        trackExposure();
        return cardView;
    }

    private fun trackExposure() {
        var arg = JSONObject();
        try {
            fillBasicParams(arg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        WDUT.trackExposure(arg, UTPageManager.getInstance().currentPageName, WA_CARS_ARG1)
    }

    private fun trackClick() {
        var arg = JSONObject();
        try {
            fillBasicParams(arg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        WDUT.trackClickEvent(WA_CARS_ARG1, arg)
    }

    /**
     * type goes through toString on a nullable value, so a missing type is sent as the text
     * "null"; a null cardType or url is left out, since JSONObject.put with null removes the key.
     */
    private fun fillBasicParams(args: JSONObject) {
        args.put("cardType", waInfoView?.viewType)
        args.put("type", waInfoView?.waDetailInfo?.type.toString())
        args.put("url", waInfoView?.waDetailInfo?.jumpUrl)
    }

    /**
     * Shared style for attribute labels: 12-size grey text kept to one line with an ending
     * ellipsis.
     */
    private fun getTextView(): TextView {
        val textView = TextView(context);
        textView.textSize = 12f;
        textView.setTextColor(Color.parseColor("#999999"))
        textView.maxLines = 1;
        textView.ellipsize = TextUtils.TruncateAt.END;
        return textView;
    }

    /**
     * A 1 by 12 unit grey divider with 6-unit side margins, centered vertically in the horizontal
     * attribute row.
     */
    private fun getSplitView() : View{
        val splitView = View(context)
        val splitLayoutParams = LinearLayout.LayoutParams(ViewUtil.getSize(1f), ViewUtil.getSize(12f));
        splitLayoutParams.leftMargin = ViewUtil.getSize(6f)
        splitLayoutParams.rightMargin = ViewUtil.getSize(6f);
        splitLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        splitView.layoutParams = splitLayoutParams;
        splitView.setBackgroundColor(Color.parseColor("#999999"))
        return splitView;
    }

    companion object {

        /**
         * arg1 for both the exposure and the click events of this card.
         */
        const val WA_CARS_ARG1 = "dollFunctionCard";
    }

}
