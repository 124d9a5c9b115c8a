/*
 * Declares a runtime-kept annotation for fields or types that carries a required name and value
 * pair.
 */
package com.jaldanix.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.TYPE})
public @interface Tag {
	String name();
	String value();
}
