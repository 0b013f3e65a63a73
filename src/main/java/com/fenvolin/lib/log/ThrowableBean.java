package com.fenvolin.lib.log;

/**
 * Where a log call came from (the caller's stack frame) and the throwable logged with it, if any.
 */
public class ThrowableBean {
    public String callerClass;
    public String callerMethod;
    public int lineNumber;
    public Throwable throwable;

    public ThrowableBean(StackTraceElement caller, Throwable throwable) {
        if (caller != null) {
            this.callerClass = caller.getClassName();
            this.callerMethod = caller.getMethodName();
            this.lineNumber = caller.getLineNumber();
        }
        this.throwable = throwable;
    }
}
