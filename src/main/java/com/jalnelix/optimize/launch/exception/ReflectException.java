/*
 * Unchecked exception whose four constructors only pass an optional message and cause to
 * RuntimeException, needing no throws clause.
 */
package com.jalnelix.optimize.launch.exception;

public class ReflectException extends RuntimeException{
    public ReflectException(){
        super();
    }
    public ReflectException(String message){
        super(message);
    }

    public ReflectException(String message,Throwable e){
        super(message,e);
    }

    public ReflectException(Throwable throwable){
        super(throwable);
    }
}
