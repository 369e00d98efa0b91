/*
 * Runtime-retained method annotation listing view ids; the list stays empty unless a value is
 * given.
 */
package com.jalnono.gofast.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SetView {
	int[] viewIds() default {};
}
