package com.jaldanix.sdk.util;

import android.content.Context;
import android.view.View;

import com.jaldanix.sdk.annotation.Binding;

import java.lang.reflect.Field;

/**
 * Sets each field annotated with Binding to the view found under source. The Binding name is the
 * resource name and its value the resource type, looked up in the host app's package. A view
 * missing from the tree is set as null; a view of the wrong type throws.
 */
public class ViewInjector {

    /**
     * Fields declared by the object's own class only.
     */
    public static void injectView(Object injectable, View source) {
        injectFields(injectable, source, injectable.getClass());
    }

    /**
     * Same as injectView.
     */
    public static void inject(Object injectable, View source) {
        injectView(injectable, source);
    }

    /**
     * Fields of the object's own class and of up to depth - 1 superclasses.
     */
    public static void inject(Object injectable, View source, int depth) {
        Class<?> clazz = injectable.getClass();
        for (int i = 0; i < depth && clazz != null && clazz != Object.class; i++) {
            injectFields(injectable, source, clazz);
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * Fields of the object's own class and of every superclass up to Object.
     */
    public static void injectAll(Object injectable, View source) {
        inject(injectable, source, Integer.MAX_VALUE);
    }

    private static void injectFields(Object injectable, View source, Class<?> classWithFields) {
        Context context = source.getContext();
        for (Field field : classWithFields.getDeclaredFields()) {
            Binding binding = field.getAnnotation(Binding.class);
            if (binding != null) {
                try {
                    int id = context.getResources().getIdentifier(binding.name(), binding.value(),
                            context.getPackageName());
                    field.setAccessible(true);
                    field.set(injectable, source.findViewById(id));
                } catch (Exception e) {
                    throw new RuntimeException(binding.name() + " map error!", e);
                }
            }
        }
    }
}
