/*
 * Runtime-retained method annotation holding an array of view ids and a search-key flag, empty and
 * false by default.
 */
package com.jalnono.gofast.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Adaptor {
    int[] viewIdTab() default {};
    boolean isSearchKey() default false;
}
