package com.jalnelix.android.lib.wdaccount.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the gateway API that an account request calls; read at run time by ThorNetworkAdapter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ACThorApi {

    String scope() default "passport";

    String apiName();

    String apiVersion() default "1.0";

    boolean callbackOnUI() default true;

    boolean auth() default false;
}
