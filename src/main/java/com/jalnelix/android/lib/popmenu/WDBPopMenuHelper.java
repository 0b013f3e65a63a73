package com.jalnelix.android.lib.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" pop-up menu of the title bars: the app-wide entries (messages, home, feedback,
 * report, share) and the page's own. A click goes first to the app's {@link MenuClickHandler}
 * (see {@link MenuAgent}); an entry it does not handle goes to the page's listener.
 */
public class WDBPopMenuHelper {

    /** One entry of the menu. */
    public static class WDBMenu {
        /** The kinds of entries; CUSTOM is a page's own. */
        public enum MenuType {
            MSG,
            MAIN,
            FEEDBACK,
            REPORT,
            SHARE,
            ALL,
            CUSTOM
        }

        public int imageSource;
        public String title;
        public MenuType mMenuType;

        public WDBMenu(int iconRes, String title) {
            this(iconRes, title, MenuType.CUSTOM);
        }

        public WDBMenu(int iconRes, String title, MenuType menuType) {
            this.imageSource = iconRes;
            this.title = title;
            this.mMenuType = menuType;
        }
    }

    /** Told of the entry chosen. */
    public interface OnWDBMenuClickListener {
        void onMenuClick(WDBMenu menu);
    }

    private static String titleOf(WDBMenu.MenuType type) {
        switch (type) {
            case MSG:
                return "消息";
            case MAIN:
                return "首页";
            case FEEDBACK:
                return "意见反馈";
            case REPORT:
                return "举报";
            case SHARE:
                return "分享";
            default:
                return "";
        }
    }

    /** The entries of those kinds, in that order; ALL stands for messages, home and feedback. */
    public static ArrayList<WDBMenu> buildMenus(WDBMenu.MenuType... types) {
        ArrayList<WDBMenu> menus = new ArrayList<>();
        appendMenus(menus, types);
        return menus;
    }

    /** Adds the entries of those kinds to the list. */
    public static void appendMenus(List<WDBMenu> menus, WDBMenu.MenuType... types) {
        if (menus == null || types == null) {
            return;
        }
        for (WDBMenu.MenuType type : types) {
            if (type == null || type == WDBMenu.MenuType.CUSTOM) {
                continue;
            }
            if (type == WDBMenu.MenuType.ALL) {
                appendMenus(menus, WDBMenu.MenuType.MSG, WDBMenu.MenuType.MAIN, WDBMenu.MenuType.FEEDBACK);
                continue;
            }
            menus.add(new WDBMenu(0, titleOf(type), type));
        }
    }

    public static PopupWindow showPopMenu(Context context, View anchor, List<WDBMenu> menus,
                                          OnWDBMenuClickListener listener) {
        return showExtraPopMenu(context, anchor, menus, listener, 0);
    }

    /** Shows the menu below the anchor, moved down by yOffset pixels. */
    public static PopupWindow showExtraPopMenu(final Context context, View anchor, List<WDBMenu> menus,
                                               final OnWDBMenuClickListener listener, float yOffset) {
        if (context == null || anchor == null || menus == null || menus.isEmpty()) {
            return null;
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F2333333"));
        background.setCornerRadius(DestinyUtil.dpToPx(context, 4));
        content.setBackground(background);
        final PopupWindow popupWindow = new PopupWindow(content, (int) DestinyUtil.dpToPx(context, 140),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        int padding = (int) DestinyUtil.dpToPx(context, 12);
        for (final WDBMenu menu : menus) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            if (menu.imageSource != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(menu.imageSource);
                int size = (int) DestinyUtil.dpToPx(context, 18);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
                iconParams.rightMargin = padding / 2;
                row.addView(icon, iconParams);
            }
            TextView title = new TextView(context);
            title.setText(menu.title);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.addView(title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    MenuClickHandler handler = MenuAgent.getInstance().getMenuClickHandler();
                    boolean handled = handler != null && handler.onMenuClick(context, menu);
                    if (!handled && listener != null) {
                        listener.onMenuClick(menu);
                    }
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow.showAsDropDown(anchor, 0, (int) yOffset);
        return popupWindow;
    }
}
