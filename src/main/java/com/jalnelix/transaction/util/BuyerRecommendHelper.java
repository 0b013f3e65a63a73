/*
 * Shows a small modal list popup beside an anchor view, and loads buyer recommendation data once
 * per process. showTipPopup builds and shows a ListPopupWindow, sizes it to the widest item, and
 * passes item clicks to an ItemClickCallback by position. fetchRecommendInfo answers from a static
 * cache when one exists. Otherwise it sends a request through ThorService, stores the reply, then
 * passes it to the RecommendInfoCallback. All callers share the cache, and only the success path
 * fills it.
 */
package com.jalnelix.transaction.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.CustomInfoViews.TipPopAdapter;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoReq;
import com.jalnelix.transaction.vap.buy.model.GetBuyerRecommendInfoResp;

import java.lang.reflect.Field;
import java.util.List;

public class BuyerRecommendHelper {

    public interface RecommendInfoCallback {
        void onRecommendInfo(GetBuyerRecommendInfoResp info);
    }

    public interface ItemClickCallback {
        void onClick(int position);
    }

    /**
     * Not assigned by showTipPopup, which keeps each popup in a local variable so that no popup,
     * with its Activity, stays reachable from here.
     */
    static ListPopupWindow popupWindow;

    /**
     * Builds, shows and returns the popup, which is anchored to contentView and placed 40px left
     * of and above it with a transparent list selector. The popup is returned even when show()
     * threw, since that exception is swallowed.
     */
    public static ListPopupWindow showTipPopup(View contentView, final Activity context, List<String> itemList, final ItemClickCallback cb, PopupWindow.OnDismissListener onDismissListener) {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnchorView(contentView);
        popupWindow.setHorizontalOffset(-40);
        popupWindow.setVerticalOffset(-40);
        popupWindow.setDropDownGravity(Gravity.LEFT);
        popupWindow.setListSelector(context.getResources().getDrawable(android.R.color.transparent));
        popupWindow.setModal(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lib_transaction_pop_window_bg_right));
        popupWindow.setAnimationStyle(R.style.lib_transaction_popup_menu_anim);

        // 特殊逻辑, 适应5.0以上
        Class<?> clazz = popupWindow.getClass();
        Field field;
        try {
            // Reaches the PopupWindow inside ListPopupWindow through its private mPopup field.
            // Only a missing field or denied access is caught and printed, so any other reflection
            // error reaches the caller.
            field = clazz.getDeclaredField("mPopup");
            field.setAccessible(true);
            PopupWindow wrapper = (PopupWindow) field.get(popupWindow);
            // On API 21 and up, the inner window is made non-focusable with no elevation. Its
            // animation style is set to 0, which replaces the style set above.
            if (wrapper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wrapper.setFocusable(false);
                wrapper.setElevation(0);
                wrapper.setAnimationStyle(0);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        TipPopAdapter adapter = new TipPopAdapter(itemList);

        // 调整宽度
        int maxWidth = 0;
        View view;
        TextView tv;
        // Measures each item with the paint of a freshly inflated item row and keeps the widest
        // text width plus 48dp of padding. For example, if items measure 100px and 180px and 48dp
        // converts to 144px, the width ends at 324px.
        for (String s : itemList) {
            view = View.inflate(context, R.layout.lib_transaction_item_tip_pop_window, null);
            tv = view.findViewById(R.id.content_tv);
            if (maxWidth > tv.getPaint().measureText(s) + AppUtil.DensityUtil.dip2px(context, 48)) {
                continue;
            } else {
                maxWidth = (int) (tv.getPaint().measureText(s) + AppUtil.DensityUtil.dip2px(context, 48));
            }
        }
        // The width is capped at the screen width, and an empty itemList leaves it at 0.
        if (maxWidth > AppUtil.getScreenWidth(context)) maxWidth = AppUtil.getScreenWidth(context);
        popupWindow.setWidth(maxWidth);

        popupWindow.setAdapter(adapter);
        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cb != null) {
                    cb.onClick(position);
                }
            }
        };
        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.setOnItemClickListener(l);
        try {
            popupWindow.show();
        } catch (Exception e) {

        }
        popupWindow.getListView().setVerticalScrollBarEnabled(false);
        return popupWindow;
    }

    /**
     * Process-wide cache of the last successful response. While it is null, every
     * fetchRecommendInfo call sends a new request.
     */
    private static GetBuyerRecommendInfoResp cachedRecommendInfo;

    public static void fetchRecommendInfo(Activity act, final RecommendInfoCallback cb) {
        if (cb == null) return;
        // A cached response is delivered within this call, before any request is made.
        if (cachedRecommendInfo != null) {
            cb.onRecommendInfo(cachedRecommendInfo);
            return;
        }
        GetBuyerRecommendInfoReq req = new GetBuyerRecommendInfoReq();
        ThorService.getBuyThorServer().getBuyerRecommendInfo(req, new ThorLifecycleCallback(act) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object o) {
                handleResponse(status, (GetBuyerRecommendInfoResp) o);
            }

            public void handleResponse(ThorStatus status, GetBuyerRecommendInfoResp response) {
                // A null response is stored as null, so the callback receives null and the next
                // call requests again.
                cachedRecommendInfo = response;
                cb.onRecommendInfo(cachedRecommendInfo);
            }

            // On failure nothing is cached and cb is never invoked, so the caller gets no result
            // for that request.
            @Override
            public void onFailureWithLifecycle(ThorException thorException) {

            }
        });
    }

}
