/*
 * Maps integer fragment type codes to new IMInnerBussinessFragment instances and launches
 * IMInnerBussinessActivity for a code. The startActivity overloads fill in missing flags with 0
 * and missing extras with null, and all of them end in the four-argument form. That form puts the
 * code under inner_ac_show_type and the bundle under inner_ac_extras. startActivityForResult
 * builds the same intent but starts it from a fragment with a request code.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.ui.autoreply.order.OrderAutoReplyContentFragment;
import com.fenvolin.lib.im.ui.autoreply.order.OrderAutoReplyFragment;
import com.fenvolin.lib.im.ui.customerservice.CustomerChatHistoryFragment;
import com.fenvolin.lib.im.ui.customerservice.CustomerRecentContactFragment;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.ui.search.IMSearchMainFragment;
import com.fenvolin.lib.im.ui.setting.IMDistributeMainFragment;
import com.fenvolin.lib.im.ui.setting.IMDistributeSelectFragment;
import com.fenvolin.lib.im.ui.setting.IMSettingsNotifyFragment;
import com.fenvolin.lib.im.ui.setting.IMSystemMsgSwitchFragment;
import com.fenvolin.lib.im.ui.subaccount.IMSubAccountRecentContactFragment;
import com.fenvolin.lib.im.ui.wechatmsg.IMWeChatAppRecentContactFragment;
import com.fenvolin.lib.im.ui.wechatmsg.IMWeChatRecentContactFragment;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;

public class IMInnerActivityManager {

    /**
     * Codes are distinct hex values, and createFragment has one case for each. The values 0x10A
     * through 0x10F are not assigned here.
     */
    public static final int FRAG_TYPE_CONTACT_SEARCH = 0x101;
    public static final int FRAG_TYPE_ORDER_AUTO_REPLY = 0x102;
    public static final int FRAG_TYPE_ORDER_AUTO_REPLY_EDIT = 0x103;
    public static final int FRAG_TYPE_ORDER_CUSTOMER_RECENT_CONTACT = 0x104;
    public static final int FRAG_TYPE_ORDER_CUSTOMER_CHAT_HISTORY = 0x105;
    public static final int FRAG_TYPE_DISTRIBUTE_MAIN = 0x106;
    public static final int FRAG_TYPE_DISTRIBUTE_SELECT = 0x107;
    public static final int FRAG_TYPE_SUBACCOUNT_RECENT_CONTACT = 0x108;
    public static final int FRAG_TYPE_ADS_CHAT_HISTORY = 0x109;

    public static final int FRAG_TYPE_SYSTEM_MSG_SWITCH = 0x110;
    public static final int FRAG_TYPE_FIXATION_NOTIFY = 0x111;
    public static final int FRAG_TYPE_WECHAT_CONTACT = 0x112;
    public static final int FRAG_TYPE_WECHAT_APP_CONTACT = 0x113;

    /**
     * 根据配置创建对应的Fragment
     * @param fragmentType {@link IMInnerActivityManager}
     */
    public static IMInnerBussinessFragment createFragment(int fragmentType) {
        // Each call returns a new instance. An unknown code returns null, so callers must check
        // the result before adding the fragment.
        switch (fragmentType) {
            case FRAG_TYPE_CONTACT_SEARCH:
                return new IMSearchMainFragment();
            case FRAG_TYPE_ORDER_AUTO_REPLY:
                return new OrderAutoReplyFragment();
            case FRAG_TYPE_ORDER_AUTO_REPLY_EDIT:
                return new OrderAutoReplyContentFragment();
            case FRAG_TYPE_ORDER_CUSTOMER_RECENT_CONTACT:
                return new CustomerRecentContactFragment();
            case FRAG_TYPE_ORDER_CUSTOMER_CHAT_HISTORY:
                return new CustomerChatHistoryFragment();
            case FRAG_TYPE_DISTRIBUTE_MAIN:
                return new IMDistributeMainFragment();
            case FRAG_TYPE_DISTRIBUTE_SELECT:
                return new IMDistributeSelectFragment();
            case FRAG_TYPE_SUBACCOUNT_RECENT_CONTACT:
                return new IMSubAccountRecentContactFragment();
            case FRAG_TYPE_ADS_CHAT_HISTORY:
                return new ChatADSFragment();
            case FRAG_TYPE_SYSTEM_MSG_SWITCH:
                return new IMSystemMsgSwitchFragment();
            case FRAG_TYPE_FIXATION_NOTIFY:
                return new IMSettingsNotifyFragment();
            case FRAG_TYPE_WECHAT_CONTACT:
                return new IMWeChatRecentContactFragment();
            case FRAG_TYPE_WECHAT_APP_CONTACT:
                return new IMWeChatAppRecentContactFragment();
            default:
                return null;
        }
    }

    public static void startActivity(Context context, int fragmentType) {
        startActivity(context, fragmentType, null);
    }

    public static void startActivity(Context context, int fragmentType, int flags) {
        startActivity(context, fragmentType, flags, null);
    }


    public static void startActivity(Context context, int fragmentType, Bundle extras) {
        startActivity(context, fragmentType, 0, extras);
    }

    public static void startActivity(Context context, int fragmentType, int flags, Bundle extras) {
        Intent intent = new Intent(context, IMInnerBussinessActivity.class);
        // The type code and the optional bundle travel as extras to the launched activity; a null
        // bundle adds no inner_ac_extras key.
        intent.putExtra("inner_ac_show_type", fragmentType);
        if (extras != null) {
            intent.putExtra("inner_ac_extras", extras);
        }
        // Zero means no flags. A positive value replaces the intent's flags through setFlags
        // rather than adding to them.
        if (flags > 0) {
            intent.setFlags(flags);
        }
        AppUtils2.startActivitySafely(context, intent);
    }

    public static void startActivityForResult(Fragment fragment, int fragmentType, int requestCode) {
         // There is no flags overload for results; extras default to null.
         startActivityForResult(fragment, fragmentType, requestCode, null);
    }

    public static void startActivityForResult(Fragment fragment, int fragmentType, int requestCode, Bundle extras) {
        Intent intent = new Intent(fragment.getActivity(), IMInnerBussinessActivity.class);
        intent.putExtra("inner_ac_show_type", fragmentType);
        if (extras != null) {
            intent.putExtra("inner_ac_extras", extras);
        }
        try {
            // Starting through the fragment delivers the result to that fragment's
            // onActivityResult with requestCode. Any exception, such as having no matching
            // component, is logged as a warning and dropped.
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ImLog.warn("there is no component to process intent");
        }
    }

}
