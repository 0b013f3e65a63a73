/*
 * Fills one payment-option row. bind sets the left margin first. applySelection then sets the
 * selected state, the unavailable overlay with its reason, the promotion label and the logo. Last,
 * bind writes the option name, with a bank number appended when one exists. Each view's visibility
 * is set in every branch because rows are recycled.
 */
package melrelor.holder4

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvolin.lib.utils.StringUtils
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.jalnelix.transaction.R
import com.jalnelix.transaction.vap.buy.model.PayOption.PayOptionItem
import com.qualator.wdimage.imagelib.view.WdImageView

class PayOptionViewHolder(itemView: View):BaseViewHolder(itemView) {
    //分期底部弹框标签
    private val layout: LinearLayout = itemView.findViewById(R.id.content_ll)
    private val availableLayout: RelativeLayout = itemView.findViewById(R.id.available_rl)
    private val contentText: TextView = itemView.findViewById(R.id.content_tv)
    private val unavailableText: TextView = itemView.findViewById(R.id.unavailable_tv)
    private val labelText: TextView = itemView.findViewById(R.id.label_tv)
    private val logoView: WdImageView = itemView.findViewById(R.id.img_logo)

    /**
     *设置默认选择态
     */
    private fun applySelection(payOptionItem: PayOptionItem) {
        contentText.isSelected = payOptionItem.getIsDefault() && payOptionItem.isSelectedDefault
        layout.isSelected = payOptionItem.getIsDefault() && payOptionItem.isSelectedDefault
        val available = payOptionItem.available
        // available_rl is shown only when the option is not available, and the reason text only
        // when it is non-empty. An available option hides both views.
        if(available){
            availableLayout.visibility = View.GONE
            unavailableText.visibility = View.GONE
        }else{
            availableLayout.visibility = View.VISIBLE
            if(!StringUtils.isEmpty(payOptionItem.unavailableReason)){
                unavailableText.visibility = View.VISIBLE
                unavailableText.text = payOptionItem.unavailableReason
            }else{
                unavailableText.visibility = View.GONE
            }
        }
        //优惠标签
        if(payOptionItem.promotionLabel.isNullOrEmpty()){
            labelText.visibility = View.GONE
        }else{
            labelText.visibility = View.VISIBLE
            labelText.text = payOptionItem.promotionLabel
        }
        //logo加载
        if(payOptionItem.logo!=null && payOptionItem.logo.isNotEmpty()){
            logoView.showImgWithUri(payOptionItem.logo)
            logoView.visibility = View.VISIBLE
        }else{
            logoView.visibility = View.GONE
        }
    }
    /**
     *初始化绑定数据
     */
    fun bind(payOptionItem: PayOptionItem,positon:Int) {
        //调整左间距
        var mll = layout.layoutParams as ViewGroup.MarginLayoutParams
        // Non-first rows get a 10dp left margin and the first row gets 0. The margin is reset on
        // each bind because recycled rows keep their old params.
        if (positon != 0) {
            val dp10Int = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),10f)
            mll.leftMargin = dp10Int
        } else {
            mll.leftMargin = 0
        }
        layout.layoutParams = mll
        applySelection(payOptionItem)
        var argName = payOptionItem.name
        // With no payInstInfo or a null bankNo, the plain name is used. Otherwise the bank number
        // follows in parentheses, so name "Card" with bankNo "1234" reads "Card(1234)".
        if(payOptionItem.payInstInfo!=null){
            argName = if(payOptionItem.payInstInfo.bankNo!=null) {
                "${payOptionItem.name}(${payOptionItem.payInstInfo.bankNo})"
            } else {
                payOptionItem.name
            }
        }
        contentText.text = argName
    }

}
