/*
 * Wraps Flutter method-call handling so that subclasses implement onSafeMethodCall against a
 * SafeResult, and any throw becomes a reply instead of escaping to the channel.
 */
package melrelor.flutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public abstract class SafeMethodCallHandler implements MethodChannel.MethodCallHandler {
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // With no result object no reply is possible, so the call is dropped; a null call is
        // answered as not implemented.
        if (result == null) {
            return;
        }
        if (call == null) {
            result.notImplemented();
            return;
        }
        SafeResult safeResult = new SafeResult(result);
        try {
            onSafeMethodCall(call, safeResult);
        } catch (NoClassDefFoundError e) {
            safeResult.success(null);
        } catch (Throwable e) {
            e.printStackTrace();
            // Other throws reply with code "-1" and the exception message, which may be null. If
            // the handler already replied, SafeResult drops this reply.
            safeResult.error(/*code=*/"-1", e.getMessage(), /*details=*/ null);
        }
    }

    protected abstract void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception;

    // Forwards only the first reply to the wrapped result
    public static class SafeResult implements MethodChannel.Result {
        public SafeResult(MethodChannel.Result delegate) {
            this.delegate = delegate;
        }

        public final MethodChannel.Result delegate;
        private boolean replied = false;

        @Override
        public void success(Object o) {
            if (replied) {
                return;
            }
            replied = true;
            delegate.success(o);
        }

        @Override
        public void error(String s, String s1, Object o) {
            if (replied) {
                return;
            }
            replied = true;
            delegate.error(s, s1, o);
        }

        @Override
        public void notImplemented() {
            if (replied) {
                return;
            }
            replied = true;
            delegate.notImplemented();
        }
    }
}
