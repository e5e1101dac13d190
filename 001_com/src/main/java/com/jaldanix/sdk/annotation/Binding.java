/*
 * Runtime-visible annotation for fields and types carrying a required name and value string pair.
 */
package com.jaldanix.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE})
public @interface Binding {
    String name();
    String value();
}
