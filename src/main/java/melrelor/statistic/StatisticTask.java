/*
 * Runs on the upload thread. It first passes context and RECORD_KEY to k.b, and if a non-empty
 * string comes back and StatisticStore.save returns non-null, it calls k.b with the key again. It
 * then saves the current record. An IOException there hands the record to k.a under RECORD_KEY, so
 * the next run picks it up. Every other failure is ignored.
 */
package melrelor.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.util.k;

import java.io.IOException;

import melrelor.store.StatisticStore;

final class StatisticTask implements Runnable {

    final Context context;

    final String record;

    StatisticTask(Context context, String record) {
        this.context = context;
        this.record = record;
    }

    @Override
    public void run() {
        final StatisticStore store = new StatisticStore();

        //假如之前保存过统计内容，先交给 store 处理，成功后清除
        try {
            String sharedRecord = k.b(context, StatisticLogger.RECORD_KEY, null);
            // A null result from save leaves the earlier record in place for a later run.
            if (!TextUtils.isEmpty(sharedRecord) && store.save(context, sharedRecord) != null) {
                k.b(context, StatisticLogger.RECORD_KEY);
            }
        } catch (Throwable e) {
            // ignore
        }

        try {
            // An empty or null record is skipped, so nothing is saved for it.
            if (!TextUtils.isEmpty(record)) {
                store.save(context, record);
            }
        } catch (IOException e) {
            //需要将该记录持久化
            k.a(context, StatisticLogger.RECORD_KEY, record);
        } catch (Throwable e) {
            //ignore
        }
    }
}
