/*
 * Builds a custom-info form with one block per code. bind resizes the caller's answers list to
 * exactly codeNum maps, then adds one vertical block per code into the row view, which is itself
 * the container. Each block gets an optional numbered title and one view per named CustomInfo,
 * built by CustomInfoViews from that code's answer map. The block title and each field's
 * customName use eCodeInfo's fixed ticket name when it is set, and block numbers become group-use
 * pairs when its use count is above one.
 */
package com.jalnelix.transaction.order.holder;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.CustomInfoViews;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;
import com.jalnelix.transaction.vap.buy.model.CustomInfoReq;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewHolderCustomInfo extends RecyclerView.ViewHolder {
    public LinearLayout container;

    public ViewHolderCustomInfo(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView;
    }

    public void bind(List<CustomInfo> customInfoList, int codeNum, String ticketName, ConfirmOrderRespProxyDTO.ECodeInfo eCodeInfo, List<Map<String, CustomInfoReq>> customInfoAnswers) {

        // An empty field list or zero codes returns before removeAllViews, so the row keeps
        // whatever it showed before.
        if (customInfoList == null || customInfoList.size() == 0)
            return;
        if (codeNum == 0)
            return;
        container.removeAllViews();

        // Makes customInfoAnswers exactly codeNum long and keeps the existing maps. Size 1 with
        // codeNum 3 adds two empty maps; size 4 with codeNum 2 removes index 3 and then index 2.
        // The list belongs to the caller, so saved answers survive rebinds.
        if (customInfoAnswers.size() < codeNum) {
            for (int i = customInfoAnswers.size(); i < codeNum; i++) {
                customInfoAnswers.add(new LinkedHashMap<>());
            }
        } else {
            for (int i = customInfoAnswers.size() - 1; i >= codeNum; i--) {
                customInfoAnswers.remove(i);
            }
        }

        for (int i = 0; i < codeNum; i++) {
            addBlock(customInfoList, createBlockLayout(), container, customInfoAnswers.get(i), ticketName, i, codeNum, eCodeInfo);
        }
    }

    private LinearLayout createBlockLayout() {
        LinearLayout layout = new LinearLayout(itemView.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundResource(R.drawable.lib_transaction_confirm_order_block_12pd_bg);
        // 4 | 1 is SHOW_DIVIDER_END | SHOW_DIVIDER_BEGINNING, which draws a divider before the
        // first child and after the last, but none between children.
        layout.setShowDividers(4 | 1);
        // Context.getDrawable(int) exists only from API 21, so older devices get no divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.setDividerDrawable(itemView.getContext().getDrawable(R.drawable.lib_transaction_gap_10dp));
        }
        return layout;
    }

    private void addBlock(List<CustomInfo> customInfoList,
                          LinearLayout blockLayout, LinearLayout container,
                          Map<String, CustomInfoReq> resultMap, String ticketName, int i, int codeNum, ConfirmOrderRespProxyDTO.ECodeInfo eCodeInfo) {
        // The previous answers are copied aside and resultMap is emptied; both maps then go to
        // buildCustomItemView along with the 1-based block number.
        Map<String, CustomInfoReq> backUpMap = new LinkedHashMap<String, CustomInfoReq>();

        backUpMap.putAll(resultMap);
        resultMap.clear();
        blockLayout.removeAllViews();
        blockLayout.setVisibility(View.VISIBLE);

        String tName = "";
        String tNumber = "";
        // A title row appears only when there are several codes; the name "Adult" at i = 0 with no
        // repeat count gives "Adult1".
        if (codeNum > 1) {
            tName = resolveTicketName(ticketName, eCodeInfo);
            tNumber = ticketNumber(i, eCodeInfo);

            String title = truncate(tName) + tNumber;

            blockLayout.addView(CustomInfoViews.createTemplateNameView(blockLayout, title));
        }

        for (int j = 0; j < customInfoList.size(); j++) {
            CustomInfo childInfo = customInfoList.get(j);
            if (childInfo == null || TextUtils.isEmpty(childInfo.name)) continue;

            if(eCodeInfo != null && eCodeInfo.fixed_ticket_name != null && !eCodeInfo.fixed_ticket_name.isEmpty()) {
                // The same CustomInfo objects serve every block, so customName is overwritten with
                // this block's name and number before its view is built.
                childInfo.customName = tName + tNumber;
            }

            View child = CustomInfoViews.buildCustomItemView(backUpMap, resultMap, blockLayout, childInfo, i + 1);
            blockLayout.addView(child);
        }
        container.addView(blockLayout);
    }

    private String truncate(String tName) {
        try {
            // Names longer than 15 characters keep their first 15 plus "...", so a 20-character
            // name becomes 18 characters. An exception, such as one from a null name, is swallowed
            // and the name comes back unchanged.
            if (tName.length() > 15) {
                tName = tName.substring(0, 15) + "...";
            }

        } catch (Exception e) {

        }

        return tName;
    }

    private String resolveTicketName(String tName, ConfirmOrderRespProxyDTO.ECodeInfo eCodeInfo) {

        // A non-empty fixed_ticket_name overrides the ticket name passed in.
        return (eCodeInfo != null && eCodeInfo.fixed_ticket_name != null && !(eCodeInfo.fixed_ticket_name.isEmpty())) ?  eCodeInfo.fixed_ticket_name : tName;

    }

    private String ticketNumber(int i, ConfirmOrderRespProxyDTO.ECodeInfo eCodeInfo) {
        String tNumber = String.valueOf(i + 1);

        try{
            if(eCodeInfo != null){
                // 如果 每份电子票使用次数 > 1
                if(eCodeInfo.fixed_ticket_times > 1 ){
                    // Blocks are numbered as group-use: with times 3, i = 4 gives "2-2" and i = 5
                    // gives "2-3". Otherwise the number stays i + 1.
                    tNumber = (i/eCodeInfo.fixed_ticket_times + 1) + "-" + (i%eCodeInfo.fixed_ticket_times + 1);
                }
            }
        }catch (Exception e){

        }

        return tNumber;
    }

}
