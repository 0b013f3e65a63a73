/*
 * Converts a JalneLixShare passed as the "share" serializable extra into the extras that
 * IMShareActivity reads, starts that screen and finishes. A logged-out user or a missing share
 * object ends the activity without opening anything. The share tag decides the numeric shareType,
 * and only the 14 case adds the tag's subContent as "content".
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvolin.lib.im.ui.IMShareActivity;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.share.JalneLixShare;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class IMShareFilterActivity extends DefaultActivity implements IForbidPage {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AuthorityManager.isLogin(IMShareFilterActivity.this)) {
            finish();
            return;
        }
        // A missing or non-matching extra gives null here, and then the activity finishes without
        // starting the share screen.
        JalneLixShare jalnelixShare = (JalneLixShare) getIntent().getSerializableExtra("share");
        if (jalnelixShare == null) {
            finish();
            return;
        }

        // For example, a share whose tag text is "商品" gives 14 and also gets the "content" entry
        // below.
        int shareType = getShareType(jalnelixShare.tag);
        Bundle imBundle = new Bundle();
        imBundle.putString("mainTitle", jalnelixShare.content);
        // With no tag, "title" is stored as null instead of raising a NullPointerException.
        imBundle.putString("title", jalnelixShare.tag != null ? jalnelixShare.tag.subContent : null);
        imBundle.putString("image", jalnelixShare.picUrl);
        // shareType is 14 only when the tag is non-null, so reading tag.subContent here cannot hit
        // a null tag.
        if (14 == shareType) {
            imBundle.putString("content", jalnelixShare.tag.subContent);
        }
        imBundle.putString("url", jalnelixShare.jumpUrl);
        // Same mapping as shareType above; getShareType depends only on the tag, so both calls
        // give the same value.
        imBundle.putInt("shareType", getShareType(jalnelixShare.tag));
        imBundle.putInt("type", 3);
        Intent imShareActivityIntent = new Intent(IMShareFilterActivity.this, IMShareActivity.class);
        imShareActivityIntent.putExtras(imBundle);
        startActivity(imShareActivityIntent);
        finish();
    }

    /**
     * Maps the tag text to a share type: "商品" gives 14, "店铺" gives 36, and any other text or a
     * null tag gives 26.
     */
    private int getShareType(JalneLixShare.FixTag shareTag) {
        if (shareTag != null && "商品".equals(shareTag.tag)) {
            return 14;
        } else if (shareTag != null && "店铺".equals(shareTag.tag)) {
            return 36;
        }
        return 26;

    }

    /**
     * Reports to ActivityStore before finishing, and each launch override records the next screen
     * as in the other activities here.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
