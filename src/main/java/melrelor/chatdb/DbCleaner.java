/*
 * Runs an automatic chat database cleanup when a slow SQL is reported. onSlowSql checks a config
 * switch, then a 24-hour cooldown kept in preferences, then a time threshold, and only then hands
 * cleanContacts to AppUtils2.executePacket. cleanContacts deletes conversations in batches of at
 * most 100 until the pending count would reach a configured remaining threshold, pausing between
 * batches. The outcome goes to reportCleanResult when the slow SQL was under the time threshold,
 * when the count is under the contact threshold, or after all batches finish.
 */
package melrelor.chatdb;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import melrelor.imdb.ImStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbCleaner {

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int, so the int multiplication cannot
     * overflow before it is widened to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
    private static final int BATCH_SIZE = 100;
    private static final String LAST_OPTIMIZATION_KEY = "last_db_auto_optimization_key";

    /**
     * Eager singleton shared by every caller; onSlowSql is synchronized on it, so concurrent
     * slow-SQL reports check and stamp the cooldown one at a time.
     */
    private static DbCleaner instance = new DbCleaner();

    private DbCleaner() {
    }

    public static DbCleaner getInstance() {
        return instance;
    }

    /**
     * 慢sql触发的数据库自动优化，24小时内最多执行一次
     * @param timeConsuming sql耗时
     */
    public synchronized void onSlowSql(long timeConsuming){
        if (!IMClientConfManager.dbOptimizationAutoSwitch()) {
            ImLog.info("autoOptimization but switch closed , sql consuming time : " + timeConsuming);
            return;
        } else {
            ImLog.info("slow sql will auto optimization db , sql consuming time : " + timeConsuming);
        }

        //是否自动优化过，24小时以内优化过就不再进行
        long lastOptimizeTime = IMUtils.getPreferenceEntry().getLong(LAST_OPTIMIZATION_KEY, 0l);
        // A missing key reads as 0, so the first call ever sees the whole epoch as elapsed and
        // passes the cooldown.
        long consuming =  System.currentTimeMillis() - lastOptimizeTime;
        // The new timestamp is written before the time threshold check below, so a call that is
        // then rejected as too fast still starts a fresh 24-hour window.
        if (consuming < ONE_DAY_MILLIS) {
            ImLog.info("has already auto optimization db in last 24 ours,so return");
            return;
        } else {
            //only record
            IMUtils.getPreferenceEntry().putLong(LAST_OPTIMIZATION_KEY, System.currentTimeMillis());
        }

        //是否达到耗时上限标准
        if (timeConsuming < IMClientConfManager.getDbOptimizationTimeThreshold()) {
            ImLog.info("slow sql consuming time ( " + timeConsuming + " ) but under threshold( " + IMClientConfManager.getDbOptimizationTimeThreshold() + " ) ,so return");
            // Even a rejected call reports the current pending count with zero deletions and zero
            // time, as a task handed to the executor.
            AppUtils2.executePacket(() -> reportLowTimeConsuming());
            return;
        }

        cleanAsync(timeConsuming);
    }

    private void reportLowTimeConsuming() {
        int lastCount = ImStorage.getPendingCount();
        reportCleanResult(lastCount, 0, 0, 0, "low_time_consuming");
    }

    private void cleanAsync(long timeConsuming) {
        // The task runs through cleanContactsSafely, which absorbs the InterruptedException that
        // the pauses between batches can throw.
        AppUtils2.executePacket(() -> cleanContactsSafely(timeConsuming));
    }

    private void cleanContactsSafely(long timeConsuming) {
        try {
            cleanContacts(timeConsuming);
        } catch (InterruptedException e) {
            // An interrupt ends the cleanup mid-loop with only a stack trace, so that run reports
            // no result.
            e.printStackTrace();
        }
    }


    /**
     * 联系人数超过阈值时，分批（每批最多100个）删除联系人会话
     * @param oldTimeConsuming 触发清理的sql耗时
     */
    private void cleanContacts(long oldTimeConsuming) throws InterruptedException {
        int allCount = ImStorage.getPendingCount();
        int allContactCount = allCount;
        // At or below the contact threshold nothing is deleted.
        if (allContactCount <= IMClientConfManager.getDbOptimizationContactThreshold()) {
            ImLog.info("single contact count is ( " + allContactCount + " ) < threshold (" + IMClientConfManager.getDbOptimizationContactThreshold() + " ) , so return");
            reportCleanResult(allCount, 0, 0, oldTimeConsuming, "low_count_contact");
            return;
        }

        // The amount to delete is measured against the lower remaining threshold, not the trigger
        // threshold; e.g. 1250 contacts with a remaining threshold of 1000 gives 250, deleted as
        // 100, 100, 50.
        int lastContactCount = allContactCount - IMClientConfManager.getDbOptimizationContactLastThreshold();
        //删除的总条数
        int deleteCount = 0;

        while (lastContactCount > 0) {

            //本次批量删除的条数
            int mDeleteCount = 0;

            if ( lastContactCount > BATCH_SIZE) {
                mDeleteCount = BATCH_SIZE;
            } else {
                mDeleteCount = lastContactCount;
            }

            // The counters move before the delete, so deleteCount totals the sizes requested, not
            // what storage actually returned.
            lastContactCount -= mDeleteCount;
            deleteCount += mDeleteCount;

            List<Long> userList = ImStorage.listIdsByType(mDeleteCount);
            // An empty or null selection stops the loop without sending any report.
            if (userList == null || userList.size() == 0) {
                ImLog.info("db select contact list is null,so return");
                return;
            } else {
                IMConversationManager.deleteConversationList(userList, 0);
                ImLog.info("auto delete contact count : " + mDeleteCount + " , total delete " + deleteCount + " ,last delete" + lastContactCount);
                // A 3-second pause between batches spaces out the deletions; an interrupt here
                // propagates out of cleanContacts.
                Thread.sleep(3000);
            }
        }

        // The pending count is read again after deleting so lastCount shows what remains.
        reportCleanResult(allCount, deleteCount, ImStorage.getPendingCount(), oldTimeConsuming, "success");
    }

    /**
     * 上报清理结果
     * @param deleteCount
     * @param lastCount
     * @param timeConsuming
     */
    private void reportCleanResult(int allCount, int deleteCount, int lastCount, long timeConsuming, String resultType) {
        //param
        Map<String, String> param = new HashMap<>();
        // Every value is sent as a string under a fixed key; resultType names which exit path
        // produced the report.
        param.put("allCount", allCount+"");
        param.put("timeConsuming", timeConsuming+"");
        param.put("deleteCount", deleteCount+"");
        param.put("lastCount", lastCount+"");
        param.put("type", resultType);
        IMReportManager.getInstance().sendIMInnerReport("wd_im_inner_report_db_cleaner", "db.cleaner", param);
    }
}
