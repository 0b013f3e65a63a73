package com.fenvolin.qualator.buyer.view.operation;

import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The sign-up success page's header as its presenter fills it: the award deadline, the shop, its
 * follow button and the share channels.
 */
public interface FreeFoodTasteSuccessView {
    TextView getAwardDeadlineView();

    TextView getShopNameView();

    Button getCollectButton();

    WdImageView getShopLogoView();

    /** True once the header has left its window: answers that come later are dropped. */
    boolean isDetached();

    LoaderManager getLoaderManager();

    void setWxFriendEnabled(boolean enabled);

    void setWxFriendCircleEnabled(boolean enabled);

    void setQzoneEnabled(boolean enabled);

    void setSineWeiboEnabled(boolean enabled);

    void setQqFriendEnabled(boolean enabled);
}
