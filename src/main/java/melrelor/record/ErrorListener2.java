/*
 * Callback that receives a numeric error code and a message when recording fails.
 */
package melrelor.record;

public interface ErrorListener2 {
    /**
     * 录音过程里面发生错误触发
     */
    void onError(int code, String errorInfo);
}
