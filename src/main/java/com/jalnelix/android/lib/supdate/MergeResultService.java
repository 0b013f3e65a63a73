/*
 * Receives a merge result on the IntentService worker thread, records the outcome and rebroadcasts
 * it within the app. Code 1 clears the stored patch status. Any other code stores the patch file
 * name together with the code. A broadcast with action <package>.MERGE_RESULT then carries the
 * same result to receivers in this package only.
 */
package com.jalnelix.android.lib.supdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class MergeResultService extends IntentService {
    private static final String EXTRA_RESULT_KEY = "result_extra";

    public MergeResultService() {
        super("MergeResultService");
    }

    public static void startResultService(Context context, MergeResult result) {
        try {
            Intent intent = new Intent(context, MergeResultService.class);
            intent.putExtra(EXTRA_RESULT_KEY, result);
            context.startService(intent);
        } catch (Throwable throwable) {
            // Starting a service can throw, for example when the app may not start one at that
            // moment; the result is then only logged and dropped.
            PatchFileUtils.logger.e("run result service fail, exception:" + throwable);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            PatchFileUtils.logger.e("MergeResultService received a null intent, ignoring.");
            return;
        }
        MergeResult result = (MergeResult) intent.getSerializableExtra(EXTRA_RESULT_KEY);
        if (result == null) {
            return;
        }
        File rawFile = new File(result.rawPathFilePath);
        if (result.result == 1) {
            PatchStatusStore.clear(this);
        } else {
            if (PatchFileUtils.isValidFile(rawFile)) {
                // Stored as name|code: a patch file app.patch with result 4 is saved as
                // app.patch|4. Nothing is saved when the patch file is not valid.
                PatchStatusStore.save(this, rawFile.getName() + "|" + result.result);
            }
        }
        PatchFileUtils.logger.w("result:" + result.toString());
        Intent broadcastIntent = new Intent(getPackageName() + ".MERGE_RESULT");
        broadcastIntent.putExtra(EXTRA_RESULT_KEY, result);
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }
}
