/*
 * Marker annotation for types, kept in class files but not visible through reflection at run time.
 */
package com.jalnelix.android.lib.stringfog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface StringFog {

}
