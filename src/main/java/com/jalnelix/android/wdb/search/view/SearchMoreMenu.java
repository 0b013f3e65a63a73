/*
 * Overflow menu button for search pages. Each tap shows a popup with the message, main and
 * feedback entries built by WDBPopMenuHelper plus one search-rules entry added here. This listener
 * handles only the added entry, which opens a fixed page through Nav.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.wdb.search.R;

import java.util.List;

public class SearchMoreMenu extends WDBMoreMenu {
    private List<WDBPopMenuHelper.WDBMenu> wdbMenuList;
    private WDBPopMenuHelper.WDBMenu creditDesMenu;
    private WDBPopMenuHelper.OnWDBMenuClickListener onWDBMenuClickListener;

    public SearchMoreMenu(Context context) {
        super(context);
        init();
    }

    public SearchMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchMoreMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The extra entry is created once per view so the click listener can match it with equals.
        creditDesMenu = new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_search_credit_des, "搜索规则");
        wdbMenuList = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
                WDBPopMenuHelper.WDBMenu.MenuType.MAIN,
                WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
        // The extra entry is appended after the three standard entries, so it is shown last.
        wdbMenuList.add(creditDesMenu);
        onWDBMenuClickListener = new WDBPopMenuHelper.OnWDBMenuClickListener() {
            @Override
            public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                // Other entries pass through this listener without any action here.
                if (creditDesMenu.equals(menu)) {
                    Nav.from(getContext()).toUri("https://k.shop.example/BDSqA-2A");
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each tap shows the same menu list anchored to this view.
        WDBPopMenuHelper.showPopMenu(getContext(), this, wdbMenuList, onWDBMenuClickListener);
    }
}
