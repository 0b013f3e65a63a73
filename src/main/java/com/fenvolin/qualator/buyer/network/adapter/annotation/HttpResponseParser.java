/*
 * Marks a type with the ResponseParser subclass named by parser(); runtime retention lets the
 * class be read reflectively while the app runs.
 */
package com.fenvolin.qualator.buyer.network.adapter.annotation;

import com.fenvolin.qualator.buyer.network.adapter.parser.ResponseParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponseParser {
	public Class<? extends ResponseParser> parser();
}
