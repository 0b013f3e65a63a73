package com.jalnelix.android.wdb.im.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.lib.im.ui.RecentContactFragment;
import com.jalnelix.android.wdb.im.ui.view.RecentContactBaseTopView;
import com.jalnelix.android.wdb.im.ui.view.RecentContactTopViewV2;

/**
 * 消息页（主 tab 与 RecentContactActivity）：最近联系人列表，列表头上是评论、获赞、新粉等入口
 */
public class ContactsFragment extends RecentContactFragment {

    private RecentContactBaseTopView mTopView;

    public static ContactsFragment newInstance(boolean needBackIcon) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needBackIcon", needBackIcon);
        // single chats and, while no consult source is picked, groups
        bundle.putInt("key_show_type", 1);
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopView = new RecentContactTopViewV2(getActivity());
        addRecentTopView(mTopView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTopView != null) {
            mTopView.refresh();
        }
    }
}
