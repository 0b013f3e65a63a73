/*
 * Polls a registered fragment's RecyclerView once a second and asks the fragment to recover when
 * the adapter count and the visible positions disagree. start stores the fragment, creates a
 * Handler and posts a runnable that runs the check and re-posts itself while running is true; stop
 * clears the flag, the fragment and any pending run. The prefetch toggles use the same stored
 * fragment, so they act only between start and stop. The visible-position helpers expect a
 * WrapStaggeredGridLayoutManager with at least two spans.
 */
package melrelor.chatutil;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.ui.RecentContactFragment;
import com.fenvolin.lib.im.ui.WrapStaggeredGridLayoutManager;
import com.fenvolin.lib.im.util.ImLog;

public class GapWorkerMonitor {

    private static final long CHECK_INTERVAL_MS = 1000;

    private static Handler handler;
    private static RecentContactFragment fragment;
    private static boolean running = false;
    private static Runnable checkRunnable;

    public static void start(RecentContactFragment f) {
        if (running) {
            return;
        }

        fragment = f;
        // The no-argument Handler binds to the calling thread's Looper, so start must be called on
        // a thread that has one, and the checks then run on that thread.
        handler = new Handler();

        checkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    runCheck();

                    // running is read after the check, so a stop made before or during the check
                    // ends the loop; removeCallbacks in stop drops a run that is already queued.
                    if (running) {
                        handler.postDelayed(this, CHECK_INTERVAL_MS);
                    }
                } catch (Exception e) {
                    ImLog.error("GapWorkerMonitor: 监控过程异常", e);
                }
            }
        };

        running = true;
        handler.post(checkRunnable);
        ImLog.info("GapWorkerMonitor: 开始监控");
    }

    public static void stop() {
        running = false;
        fragment = null;
        if (handler != null && checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }
        ImLog.info("GapWorkerMonitor: 停止监控");
    }

    static void runCheck() {
        checkRecyclerViewHealth();
    }

    private static void checkRecyclerViewHealth() {
        try {
            // Each failed precondition returns early; recovery is requested only for a negative
            // count, bad visible positions while items exist, or a last visible position past the
            // end.
            if (fragment == null || fragment.getListView() == null) {
                return;
            }

            RecyclerView rv = fragment.getListView();

            if (rv.getLayoutManager() == null) {
                ImLog.warn("GapWorkerMonitor: LayoutManager为空");
                return;
            }

            if (rv.getAdapter() == null) {
                ImLog.warn("GapWorkerMonitor: Adapter为空");
                return;
            }

            int itemCount = rv.getAdapter().getItemCount();
            if (itemCount < 0) {
                ImLog.warn("GapWorkerMonitor: 检测到负数的itemCount: " + itemCount);
                fragment.recoverFromGapWorkerException();
                return;
            }

            int firstVisible = getFirstVisiblePosition();
            int lastVisible = getLastVisiblePosition();

            // For example, 10 items with first 3 and last 2, or with first -1, trigger recovery;
            // with 0 items the positions are not checked.
            if (itemCount > 0 && (firstVisible < 0 || lastVisible < 0 || firstVisible > lastVisible)) {
                ImLog.warn("GapWorkerMonitor: 可见位置异常 - first: " + firstVisible + ", last: " + lastVisible);
                fragment.recoverFromGapWorkerException();
                return;
            }

            if (lastVisible >= itemCount && itemCount > 0) {
                ImLog.warn("GapWorkerMonitor: 可见位置超出范围 - last: " + lastVisible + ", count: " + itemCount);
                fragment.recoverFromGapWorkerException();
                return;
            }

        } catch (Exception e) {
            ImLog.error("GapWorkerMonitor: 检查RecyclerView健康状态失败", e);
        }
    }

    public static void disablePrefetch() {
        try {
            if (fragment != null) {
                fragment.safePrefetchControl(false);
                ImLog.info("GapWorkerMonitor: 预防性禁用预取");
            }
        } catch (Exception e) {
            ImLog.error("GapWorkerMonitor: 预防性禁用预取失败", e);
        }
    }

    public static void enablePrefetch() {
        try {
            if (fragment != null) {
                fragment.safePrefetchControl(true);
                ImLog.info("GapWorkerMonitor: 安全地重新启用预取");
            }
        } catch (Exception e) {
            ImLog.error("GapWorkerMonitor: 安全地重新启用预取失败", e);
        }
    }

    private static int getFirstVisiblePosition() {
        // A failed cast, or a layout with fewer than two spans, throws here and is caught and
        // logged by checkRecyclerViewHealth.
        WrapStaggeredGridLayoutManager lm = (WrapStaggeredGridLayoutManager)
                fragment.getListView().getLayoutManager();
        int[] positions = lm.findFirstVisibleItemPositions(null);
        // A span with no visible item reports a negative value, so the other span is preferred:
        // [-1, 4] gives 4 and [3, 4] gives 3; if both are negative the larger one is returned.
        if (positions[0] < 0 || positions[1] < 0) {
            return Math.max(positions[0], positions[1]);
        }
        return Math.min(positions[0], positions[1]);
    }

    private static int getLastVisiblePosition() {
        WrapStaggeredGridLayoutManager lm = (WrapStaggeredGridLayoutManager)
                fragment.getListView().getLayoutManager();
        int[] positions = lm.findLastVisibleItemPositions(null);
        // The largest of the first two spans, e.g. [7, -1] gives 7.
        return Math.max(positions[0], positions[1]);
    }
}
