/*
 * Marks a method, at runtime, with a name that reflection can read.
 */
package com.jalnono.gofast.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface AttributeValue {

	String name();
}
