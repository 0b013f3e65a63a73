package com.jalnelix.android.wdb.talk.ui.view.dialog;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.model.ShareBean;
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean;

/**
 * Shares a goods, shop, group, person, activity or other card into a group; the card shows its
 * image.
 */
public class ShareCommonDialog extends TBaseDialog {

    public ShareCommonDialog(ShareBean share, TalkGroupBean group, FragmentActivity activity) {
        super(share, group, activity);
    }

    @Override
    protected String cardImage() {
        return share != null ? share.getImage() : null;
    }
}
