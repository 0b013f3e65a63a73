/*
 * Sends a user to one of two onboarding destinations, based on a pool number chosen once and
 * persisted through FileUtil. With floodPoolNum 1 and getRandomPool returning 0, a first call
 * stores 0 and routes to the guide_select_tags_page_test_b page. Only a stored 1 leads to the
 * follow tab of home. debugToPage offers both destinations in a dialog.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * 引导用户去冷启动页
 */
public class UserInitSelTagUtil {
    private static final String USER_INIT_SEL_TAG_POOL = "user_init_sel_tag_pool";
    private static UserInitSelTagUtil instance = null;
    //冷启动池子个数
    private int floodPoolNum = 1;

    private UserInitSelTagUtil() {
    }

    public static UserInitSelTagUtil getInstance() {
        synchronized (UserInitSelTagUtil.class) {
            if (null == instance) {
                instance = new UserInitSelTagUtil();
            }
            return instance;
        }
    }

    /**
     * 去选用户所在的池子跳转页面
     */
    public void toSelTagPage(Context context) {
        // -1 means no pool has been stored yet. The chosen value is saved so later calls take the
        // same branch.
        int poolNum = FileUtil.loadInt(context, USER_INIT_SEL_TAG_POOL, -1);
        if (poolNum == -1) {
            // Any value modulo 1 is 0, so this yields pool 0.
            poolNum = getRandomPool() % floodPoolNum;
            FileUtil.saveInt(context, USER_INIT_SEL_TAG_POOL, poolNum);
        }
        if (BPluginDebugUtil.isDebug()) {
            Log.i("jdoe", "init_pool" + poolNum);
        }
        switch (poolNum) {
            case 1:
                WDBRoute.home(context, "follow");
                break;
            default:
                RouteUtils.route(context, RouteUtils.getRouteURL("guide_select_tags_page_test_b"));
                break;
        }
    }

    /**
     * 调试跳转页面用
     */
    public void debugToPage(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_view_common_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        TextView title = view.findViewById(R.id.title);
        TextView contain = view.findViewById(R.id.body);
        TextView leftBtn = view.findViewById(R.id.left_button);
        TextView rightBtn = view.findViewById(R.id.common_button);
        title.setText("冷启动页测试");
        contain.setText("非oem包展示");
        leftBtn.setText("方案1");
        rightBtn.setText("方案2");

        // The left button opens the page that pool 0 reaches, and the right button the one pool 1
        // reaches.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteUtils.route(context, RouteUtils.getRouteURL("guide_select_tags_page_test_b"));
                dialog.dismiss();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBRoute.home(context, "follow");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public int getRandomPool() {
        return 0;
    }
}
