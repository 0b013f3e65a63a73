/*
 * Builds the per-ticket custom-information form: one vertical block per ticket, each filled with
 * item views from CustomInfoViews. bind first resizes the caller's list of request maps to exactly
 * one map per ticket. fillBlock then hands each block its map, so entered values live in that
 * caller-owned list across rebinds. Ticket headers and index labels appear only when there is more
 * than one ticket, and their text depends on the fixed name and repeat count in ECodeInfo.
 */
package melrelor.deliveryholder;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

public class CustomInfoHolder extends RecyclerView.ViewHolder {

    public LinearLayout blockLayout;

    public CustomInfoHolder(View itemView) {
        super(itemView);

        blockLayout = (LinearLayout) itemView;
    }

    public void bind(List<CustomInfo> infos, int count, String ticketName, ConfirmOrderRespProxyDTO.ECodeInfo codeInfo, List<Map<String, CustomInfoReq>> mCustomInfoReqMapList) {
        // Returns before clearing, so with no infos or a zero count the previous blocks stay on
        // screen and the map list is left as it was.
        if (infos == null || infos.size() == 0 || count == 0) {
            return;
        }

        blockLayout.removeAllViews();
        // Padding adds empty maps. Trimming removes entries from the end, walking downward so
        // indexes don't shift. Example: 3 maps with count 1 removes index 2, then index 1.
        if (mCustomInfoReqMapList.size() < count) {
            for (int i = mCustomInfoReqMapList.size(); i < count; i++) {
                mCustomInfoReqMapList.add(new LinkedHashMap<String, CustomInfoReq>());
            }
        } else {
            for (int j = mCustomInfoReqMapList.size() - 1; j >= count; j--) {
                mCustomInfoReqMapList.remove(j);
            }
        }

        for (int i = 0; i < count; i++) {

            LinearLayout block = createBlockLayout();

            fillBlock(infos, block, blockLayout, mCustomInfoReqMapList.get(i), ticketName, i, count, codeInfo);
        }
    }

    private LinearLayout createBlockLayout() {
        LinearLayout block = new LinearLayout(itemView.getContext());
        block.setOrientation(LinearLayout.VERTICAL);
        block.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        block.setBackgroundResource(R.drawable.lib_transaction_confirm_order_block_12pd_bg);
        // Dividers at the start and end give each block a gap above and below. The drawable is set
        // only from Lollipop on because Context.getDrawable(int) needs API 21, so older devices
        // show no gap.
        block.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_END);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            block.setDividerDrawable(itemView.getContext().getDrawable(R.drawable.lib_transaction_gap_10dp));
        }

        return block;
    }

    private void fillBlock(List<CustomInfo> sourceList, LinearLayout toLayout, LinearLayout wrapperBlockLayout, Map<String, CustomInfoReq> map, String name, int position, int count, ConfirmOrderRespProxyDTO.ECodeInfo codeInfo) {
        // Previous entries are copied out and the live map is emptied before the views are built.
        // Both are passed on, so only what the rebuilt item views put back into map remains.
        Map<String, CustomInfoReq> sourceData = new LinkedHashMap();
        sourceData.putAll(map);
        map.clear();

        String nameView = "";
        String ticketIndex = "";
        toLayout.removeAllViews();
        toLayout.setVisibility(View.VISIBLE);
        // The ticket header is only added when there are several blocks; with one block nameView
        // and ticketIndex stay "".
        if (count > 1) {
            nameView = resolveTicketName(name, codeInfo);
            ticketIndex = formatTicketIndex(position, codeInfo);
            toLayout.addView(CustomInfoViews.createTemplateNameView(toLayout, truncateName(nameView) + ticketIndex));
        }

        for (int i = 0; i < sourceList.size(); i++) {

            CustomInfo customInfo = sourceList.get(i);
            if (customInfo == null || TextUtils.isEmpty(customInfo.name)) {
                continue;
            }
            if (codeInfo != null && codeInfo.fixed_ticket_name != null && !codeInfo.fixed_ticket_name.isEmpty()) {
                // With a fixed ticket name, every field's customName becomes the header label;
                // with a single ticket that label is the empty string.
                customInfo.customName = nameView + ticketIndex;
            }
            // position + 1 gives the 1-based ticket number.
            toLayout.addView(CustomInfoViews.buildCustomItemView(sourceData, map, toLayout, customInfo, position + 1));
        }
        wrapperBlockLayout.addView(toLayout);
    }

    private String truncateName(String name) {
        try {
            // Names longer than 15 characters keep the first 15 plus "..."; if an exception is
            // thrown, the name is returned unchanged.
            if (name.length() > 15) {
                return name.substring(0, 15) + "...";
            }
        } catch (Exception ignored) {
        }

        return name;
    }

    private String resolveTicketName(String name, ConfirmOrderRespProxyDTO.ECodeInfo codeInfo) {
        if (codeInfo != null && codeInfo.fixed_ticket_name != null && !codeInfo.fixed_ticket_name.isEmpty()) {
            return codeInfo.fixed_ticket_name;
        }
        return name;
    }

    private String formatTicketIndex(int position, ConfirmOrderRespProxyDTO.ECodeInfo codeInfo) {
        String indexText = String.valueOf(position + 1);
        if (codeInfo != null) {
            try {
                if (codeInfo.fixed_ticket_times > 1) {
                    // The arithmetic runs before the string joins, giving a two-part label.
                    // Example: position 4 with fixed_ticket_times 3 gives 4/3+1 = 2 and 4%3+1 = 2,
                    // so "2-2"; position 0 gives "1-1". With times of 1 or less, position 4 is
                    // simply "5".
                    indexText = position / codeInfo.fixed_ticket_times + 1 + "-" + (position % codeInfo.fixed_ticket_times + 1);
                }
            } catch (Exception ignored) {
            }
        }
        return indexText;
    }
}
