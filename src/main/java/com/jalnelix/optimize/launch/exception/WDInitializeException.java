/*
 * Unchecked exception whose constructors just forward an optional message and cause to
 * RuntimeException, so code can throw it without declaring it.
 */
package com.jalnelix.optimize.launch.exception;

/**
 * 优化的异常类
 */
public class WDInitializeException extends RuntimeException {
    public WDInitializeException(){
        super();
    }
    public WDInitializeException(String message){
        super(message);
    }

    public WDInitializeException(String message,Throwable e){
        super(message,e);
    }

    public WDInitializeException(Throwable throwable){
        super(throwable);
    }
}
