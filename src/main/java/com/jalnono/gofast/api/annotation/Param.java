/*
 * Runtime method marker for a request parameter. It is sent as POST unless another ParamType is
 * chosen, and its name defaults to empty.
 */
package com.jalnono.gofast.api.annotation;

import com.jalnono.gofast.api.constant.ParamType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Param {

	ParamType type() default ParamType.POST;
	String name() default "";

}
