/*
 * Fills one installment row: its left margin, its selected state, a fee line, an optional
 * promotion label and the per-period amount with the number of periods.
 */
package melrelor.holder4

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.jalnelix.transaction.R
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse.InstalPreCalResp

class InstallmentViewHolder(itemView: View): BaseViewHolder(itemView){
    //分期底部弹框标签
    private val layout: LinearLayout = itemView.findViewById(R.id.content_ll)
    private val contentText: TextView = itemView.findViewById(R.id.content_tv)
    private val labelText: TextView = itemView.findViewById(R.id.label_tv)
    private val feeText: TextView = itemView.findViewById(R.id.mon_handle_fee_tv)
    /**
     *设置默认选择态
     */
    private fun applySelection(installPreCalResp: InstalPreCalResp) {
        contentText.isSelected = installPreCalResp.isDefault
        layout.isSelected = installPreCalResp.isDefault
        feeText.isSelected = installPreCalResp.isDefault
    }
    /**
     *初始化绑定数据
     */
    fun bind(installPreCalResp: InstalPreCalResp,positon:Int) {
        //调整左间距
        var mll = layout.layoutParams as ViewGroup.MarginLayoutParams
        // Every row except the first gets a 10dp left margin. The first row is reset to 0 because
        // recycled views keep their earlier params.
        if (positon != 0) {
            val dp10Int = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),10f)
            mll.leftMargin = dp10Int
        } else {
            mll.leftMargin = 0
        }
        layout.layoutParams = mll
        applySelection(installPreCalResp)
        //含息费
        if (installPreCalResp.monHandleFee!=null){
            if(installPreCalResp.monHandleFee==0.0){
                feeText.text = "免息费"
            }else{
                feeText.text = "含息费￥${installPreCalResp.monHandleFee}/期"
            }

            feeText.visibility = View.VISIBLE
        }else{
            feeText.visibility = View.GONE
        }
        //优惠标签
        if(!TextUtils.isEmpty(installPreCalResp.promotionLabel)){
            labelText.visibility = View.VISIBLE
            labelText.text = installPreCalResp.promotionLabel
        }else{
            labelText.visibility = View.GONE
        }
        //分期相关
        contentText.text = "￥${installPreCalResp.monPay} x ${installPreCalResp.numOfInstalments}期"
    }

}
