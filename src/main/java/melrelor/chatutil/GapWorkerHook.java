/*
 * Catches crashes thrown by RecyclerView's prefetch work and turns them into a recovery call on a
 * registered fragment instead of passing them on. install replaces the process-wide default
 * uncaught-exception handler once; the new handler tests each throwable with isGapWorkerException,
 * logs matching ones, then hands recovery to the UI thread, where the fragment set through
 * setFragment is asked to recover. Every other throwable goes to the handler that was installed
 * before, and is dropped if there was none.
 */
package melrelor.chatutil;

import com.fenvolin.lib.im.ui.RecentContactFragment;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;

public class GapWorkerHook {

    /**
     * installed makes repeated install calls no-ops, so previousHandler is captured only once and
     * the hook never wraps itself.
     */
    private static boolean installed = false;
    private static Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Recovery target; while it is null, recoverRecyclerView only logs.
     */
    private static RecentContactFragment fragment;

    public static void setFragment(RecentContactFragment f) {
        fragment = f;
    }

    public static void install() {
        if (installed) return;

        try {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                if (isGapWorkerException(e)) {
                    ImLog.warn("GapWorkerHook: 捕获到GapWorker IndexOutOfBoundsException，正在处理...");
                    logStackTrace(e);

                    handleGapWorkerError(e);
                    return;
                }

                // 交给原来的处理器处理其他异常
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            });

            // Set only after the handler is in place, so an install that threw can be tried again.
            installed = true;
            ImLog.info("GapWorkerHook: 初始化成功");

        } catch (Exception e) {
            ImLog.error("GapWorkerHook: 初始化失败", e);
        }
    }

    private static boolean isGapWorkerException(Throwable e) {
        if (!(e instanceof IndexOutOfBoundsException)) {
            return false;
        }

        StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace == null || stackTrace.length == 0) {
            return false;
        }

        // Any frame can match, not only the top one: a class name containing "GapWorker", or a
        // RecyclerView class with a method name containing "prefetch", is enough.
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            String methodName = element.getMethodName();

            if (className.contains("GapWorker") ||
                    (className.contains("RecyclerView") && methodName.contains("prefetch"))) {
                return true;
            }
        }

        return false;
    }

    private static void logStackTrace(Throwable e) {
        try {
            ImLog.error("GapWorkerHook: IndexOutOfBoundsException 详细信息:");
            ImLog.error("GapWorkerHook: 异常消息: " + e.getMessage());

            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null) {
                // At most the first 10 frames are logged.
                for (int i = 0; i < Math.min(stackTrace.length, 10); i++) {
                    ImLog.error("GapWorkerHook: " + stackTrace[i].toString());
                }
            }
        } catch (Exception ex) {
            ImLog.error("GapWorkerHook: 记录异常信息失败", ex);
        }
    }

    private static void handleGapWorkerError(Throwable e) {
        try {
            String msg = e.getMessage();

            if (msg != null && msg.contains("Invalid item position")) {
                int pos1Start = msg.indexOf("(");
                int pos1End = msg.indexOf(")");
                // The text between the first "(" and the first ")" is logged only when "(" is not
                // at the very start; the recovery below runs whether or not the message matched.
                if (pos1Start > 0 && pos1End > pos1Start) {
                    String posStr = msg.substring(pos1Start + 1, pos1End);
                    ImLog.warn("GapWorkerHook: 检测到无效位置: " + posStr);
                }
            }

            SystemUtils.runInUIThread(() -> {
                recoverRecyclerView();
            });

        } catch (Exception ex) {
            ImLog.error("GapWorkerHook: 处理异常失败", ex);
        }
    }

    private static void recoverRecyclerView() {
        try {
            ImLog.info("GapWorkerHook: 正在恢复RecyclerView状态...");

            if (fragment != null) {
                fragment.recoverFromGapWorkerException();
            }

        } catch (Exception e) {
            ImLog.error("GapWorkerHook: 恢复过程失败", e);
        }
    }
}
