/*
 * Runtime method marker holding a required selector string and a position index, which defaults to
 * 0.
 */
package com.jalnono.gofast.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Selector {

	int index() default 0;
	String value();

}
