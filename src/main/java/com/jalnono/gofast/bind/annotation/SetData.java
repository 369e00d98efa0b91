/*
 * Runtime-retained annotation for methods, holding one view id that is 0 unless a value is given.
 */
package com.jalnono.gofast.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SetData {
	/**
	 * The view id
	 */
	int viewId() default 0;
}
