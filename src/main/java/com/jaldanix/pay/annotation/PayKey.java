/*
 * Runtime-retained annotation for fields and types that attaches a required key and value,
 * readable by reflection.
 */
package com.jaldanix.pay.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PayKey {
    String key();
    String value();
}
