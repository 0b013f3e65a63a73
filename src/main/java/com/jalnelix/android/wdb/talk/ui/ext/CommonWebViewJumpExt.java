package com.jalnelix.android.wdb.talk.ui.ext;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExt;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtManager;

/**
 * Panel entry that opens its configured page.
 */
@ExtAnnotation(id = ConversationExtManager.SUB_TYPE_WEB_JUMP)
public class CommonWebViewJumpExt extends ConversationExt {

    public CommonWebViewJumpExt(String iconUrl, String pressedIconUrl, String title, String reference) {
        super(iconUrl, pressedIconUrl, title, reference);
    }

    @Override
    public void onItemClick(Fragment fragment, View view) {
        // An entry without a page, or off its page, opens nothing.
        if (TextUtils.isEmpty(reference) || fragment.getContext() == null) {
            return;
        }
        Nav.from(fragment.getContext()).toUri(reference);
    }
}
