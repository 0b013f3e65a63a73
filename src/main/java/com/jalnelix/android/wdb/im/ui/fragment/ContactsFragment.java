package com.jalnelix.android.wdb.im.ui.fragment;

import android.os.Bundle;

/**
 * 消息页（消息盒子与聊天会话），主 tab 与 RecentContactActivity 显示它；界面与逻辑在
 * com.fenvolin.qualator.buyer.fragment.ContactsFragment
 */
public class ContactsFragment extends com.fenvolin.qualator.buyer.fragment.ContactsFragment {

    public static ContactsFragment newInstance(boolean needBackIcon) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needBackIcon", needBackIcon);
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }
}
