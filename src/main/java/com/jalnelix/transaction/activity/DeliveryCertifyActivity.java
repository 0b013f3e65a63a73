/*
 * A confirmation screen that reports whether the user chose to go ahead. On creation it shows its
 * layout and commits a tracking event with id 2201 and argument "outOfRange". Cancel closes it
 * without a result, while OK sets RESULT_OK and then closes it, and each choice is logged as a
 * click event. The finish and activity-start overrides also notify ActivityStore.
 */
package com.jalnelix.transaction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.transaction.R;
import com.vidan.android.navtomain.ActivityStore;

public class DeliveryCertifyActivity extends DefaultActivity {

    public static final int REQUEST_CODE_DELIVERY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_delivery_certify);

        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(2201);
        builder.setArg1("outOfRange");
        WDUT.commitEvent(builder);
    }

    /**
     * Cancel sets no result, so the caller receives the activity's default cancelled result. OK
     * calls setResult before finish because a result set after finishing is not delivered.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            // 取消
            finish();
            WDUT.trackClickEvent("cancel");
        } else if (id == R.id.ok_button) {
            // 仍然保存
            setResult(RESULT_OK);
            finish();
            WDUT.trackClickEvent("stillPreserve");
        }
    }

    /**
     * ActivityStore.detectAppTask runs before the activity is actually finished.
     */
    public void finish(){
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * These three start overrides pair each launch with ActivityStore.recordStartNext. The call
     * follows the launch here and in startActivityForResult, but comes first in
     * startActivityIfNeeded.
     */
    public void startActivities(Intent[] intents,Bundle bundle) {
        super.startActivities(intents,bundle);
        ActivityStore.recordStartNext(this);
    }

    public void startActivityForResult(Intent intent, int i, Bundle bundle) {
        super.startActivityForResult(intent, i, bundle);
        ActivityStore.recordStartNext(this);
    }

    public boolean startActivityIfNeeded(Intent intent, int i, Bundle bundle) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, i, bundle);
    }
}
