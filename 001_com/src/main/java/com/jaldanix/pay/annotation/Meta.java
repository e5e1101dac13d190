/*
 * Annotation kept at runtime on fields and types, carrying a name and a description that
 * reflection can read.
 */
package com.jaldanix.pay.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Meta {

    public String name();

    public String description();
}
