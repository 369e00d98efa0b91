/*
 * Runtime marker for types, giving the root path for selectors; the default path is "body".
 */
package com.jalnono.gofast.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface SelectorRoot {

	String path() default "body";

}
