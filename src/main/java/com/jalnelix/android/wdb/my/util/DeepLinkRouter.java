package com.jalnelix.android.wdb.my.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.my.R;

/**
 * A developer entry on the settings page: in debug builds a long press on the title bar asks for
 * a link and opens it through the app's router, as a tapped link would be.
 */
public final class DeepLinkRouter {
    private DeepLinkRouter() {
    }

    public static void setupTitleBarClick(final Activity activity) {
        View titleBar = activity.findViewById(R.id.titlebar);
        if (titleBar == null || !BPluginDebugUtil.isDebug()) {
            return;
        }
        titleBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final EditText input = new EditText(activity);
                input.setHint("weidianbuyer://wdb/...");
                new AlertDialog.Builder(activity)
                        .setTitle("打开链接")
                        .setView(input)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String link = input.getText().toString().trim();
                                if (!TextUtils.isEmpty(link)) {
                                    Nav.from(activity).toUri(link);
                                }
                            }
                        })
                        .show();
                return true;
            }
        });
    }
}
