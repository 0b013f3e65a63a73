/*
 * Holds a process-wide current state and one shared instance of each concrete state, reached
 * through getInstance. setCreativeState swaps the current state and logs its status name for
 * AbstractCreativeState subclasses. In debug builds it also prints a stack trace. When the shared
 * ResultState is set, it collects the caller's stack, Base64-encodes it and reports it as a
 * result_state event. reset returns the manager to the shared IdleState and then resets every
 * other shared state.
 */
package com.jalnelix.android.lib.media.state;

import android.util.Base64;
import android.util.Log;

import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.util.MediaEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理当前的状态
 */
public class CreativeStateManager{

    /**
     * 单例
     */
    private static CreativeStateManager INSTANCE = new CreativeStateManager();

    /**
     * 空闲状态实例
     */
    public static IdleState mIdleState    = new IdleState();

    /**
     * 拍摄状态
     */
    public static CaptureState mCaptureState = new CaptureState();

    /**
     * 编辑状态
     */
    public static EditState mEditState    = new EditState();

    /**
     * 一条成片状态
     */
    public static OneFilmState mOneFilmState   = new OneFilmState();

    public static PreviewState mPreviewState = new PreviewState();

    public static ResultState mResultState    = new ResultState();

    public static PublishState mPublishState = new PublishState();

    /**
     * 当前状态, 不能为空
     */
    private CreativeState mCurState = new IdleState();

    /**
     * 禁止外部创建
     */
    private CreativeStateManager() {}

    /**
     * 获取 creativeStateManager 实例
     * @return Instance
     */
    public static CreativeStateManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CreativeStateManager();
        }
        return INSTANCE;
    }

    /**
     * 设置当前状态
     * @param state  state
     */
    public void setCreativeState(final CreativeState state) {
        // Any CreativeState is accepted; the check against mResultState below compares by
        // identity, so only the shared instance triggers the report.
        mCurState = state;
        if (mCurState instanceof AbstractCreativeState) {
            Log.i("setCreativeState", " set state is: " + ((AbstractCreativeState) mCurState).currentStatus());
            if (DebugUtils.isDebug()) {
                // The exception is never thrown; it only prints the current call path.
                new Exception().printStackTrace();
            }
        }
        if (state == mResultState) {
            // 切换到结果页状态时，上报当前调用栈
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StringBuffer stringBuffer = new StringBuffer();
            if (stackTrace != null) {
                stringBuffer.append("===========debug event start===========");
                // Each frame adds four lines: class, file, line and method. Start and end markers
                // frame the whole trace.
                for (StackTraceElement stackTraceElement : stackTrace) {
                    String className = stackTraceElement.getClassName();
                    String fileName = stackTraceElement.getFileName();
                    int lineNumber = stackTraceElement.getLineNumber();
                    String methodName = stackTraceElement.getMethodName();
                    stringBuffer.append("className="+className + "\n");
                    stringBuffer.append("fileName="+fileName + "\n");
                    stringBuffer.append("lineNumber="+lineNumber + "\n");
                    stringBuffer.append("methodName="+methodName + "\n");
                }
                stringBuffer.append("===========debug event end===========");
            }

            Map<String, Object> params = new HashMap<>();
            // Turns the whole trace text into a Base64 string, which is stored under traceCode.
            byte code[] = Base64.encode(stringBuffer.toString().getBytes(), Base64.DEFAULT);
            String traceCode = new String(code);
            params.put("traceCode", traceCode);
            MediaEventLogger.log("result_state", params);
        }

    }

    /**
     * 获取当前状态
     * @return State
     */
    public CreativeState getCreativeState() {
        return mCurState;
    }

    public void reset() {
        // Switches the current state before the other states are cleared. The shared IdleState
        // itself is not reset here.
        getInstance().setCreativeState(mIdleState);
        mCaptureState.reset();
        mEditState.reset();
        mOneFilmState.reset();
        mPreviewState.reset();
        mResultState.reset();
        mPublishState.reset();
    }
}
