package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.model.ShareBean;
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean;

/**
 * Shares a feed (msgType 103) into a group; the card shows the feed's cover (bgImage), else its
 * image.
 */
public class ShareFeedDialog extends TBaseDialog {

    public ShareFeedDialog(ShareBean share, TalkGroupBean group, FragmentActivity activity) {
        super(share, group, activity);
    }

    @Override
    protected String cardImage() {
        if (share == null) {
            return null;
        }
        return TextUtils.isEmpty(share.getBgImage()) ? share.getImage() : share.getBgImage();
    }
}
