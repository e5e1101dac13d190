/*
 * Binds Views to objects by the Meta annotation: on the class it names a layout, on a field a
 * view, with name as resource name and description as resource type, both resolved in the app's
 * package. The inflating methods first inflate the class's layout and then fill each annotated
 * field with findViewById on the new root. Fields of superclasses are filled only through
 * injectViewsWithSuperclasses.
 */
package com.jaldanix.pay.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldanix.pay.annotation.Meta;

import java.lang.reflect.Field;

public class ViewInjector
{
	public static View inflateLayout(Object inject, Context context)
	{
		return inflateLayoutIntoParent(inject, context, null, false);
	}

	public static View inflateLayoutIntoParent(Object inject, Context context,
			ViewGroup parent, boolean attachToParent)
	{
		// A class without Meta leaves layout null, so the next lookup fails with a
		// NullPointerException.
		Meta layout = inject.getClass().getAnnotation(Meta.class);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = context.getResources().getIdentifier(layout.name(),
				layout.description(), context.getPackageName());

		View root = inflater.inflate(layoutId, parent, attachToParent);
		injectViews(inject, root);
		return root;
	}

	public static void setActivityLayout(Object inject, Activity activity)
	{
		Meta layout = inject.getClass().getAnnotation(Meta.class);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = activity.getResources().getIdentifier(layout.name(),
				layout.description(), activity.getPackageName());
		// Inflated without a parent and shown as the content view; only fields declared on the
		// object's own class are injected afterwards.
		View root = inflater.inflate(layoutId, null);
		activity.setContentView(root);
		injectViews(inject, root);
	}

	public static void injectViews(Object injectable, View view)
	{
		injectViewsOfClass(injectable, view, injectable.getClass());
	}

	// Also injects fields declared in up to maxDepth - 1 superclasses
	public static void injectViewsWithSuperclasses(Object injectable,
			View source, int maxDepth)
	{
		Class<?> injectableClass = injectable.getClass();
		injectViewsOfClass(injectable, source, injectableClass);

		Class<?> superclass = injectableClass.getSuperclass();
		// maxDepth counts the object's class itself: 3 covers the class, its parent and its
		// grandparent, while 1 or less injects the class only.
		for(int i = 0; i < maxDepth - 1; i++)
		{
			injectViewsOfClass(injectable, source, superclass);
			superclass = superclass.getSuperclass();
		}
	}

	private static void injectViewsOfClass(Object injectable, View source,
			Class<?> classWithFields)
	{
		Context context = source.getContext();
		Field[] fields = classWithFields.getDeclaredFields();
		for(Field field : fields)
		{
			Meta meta = field.getAnnotation(Meta.class);
			if(meta != null)
				try
				{
					int id = context.getResources().getIdentifier(
							meta.name(), meta.description(),
							context.getPackageName());
					field.setAccessible(true);
					// Any exception here is replaced by a RuntimeException carrying only the
					// resource name, so the original type and cause are lost.
					field.set(injectable, source.findViewById(id));
				}
				catch(Exception e)
				{
					throw new RuntimeException(meta.name() + " map error!");
				}
		}
	}
}
