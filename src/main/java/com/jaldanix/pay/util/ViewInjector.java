/*
 * Fills fields with views chosen by resource name. Each field carrying @PayKey or @Tag gives a
 * name and a resource type, which getIdentifier resolves in the source view's package, and the
 * view found under that id is written into the field by reflection. The inflate and Activity
 * variants first inflate a layout named by the target class's own @PayKey, then fill the fields
 * from it.
 */
package com.jaldanix.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldanix.pay.annotation.PayKey;
import com.jaldanix.sdk.annotation.Tag;

import java.lang.reflect.Field;

public class ViewInjector {

	public static void inject(Object targetActivity, View source) {
		injectFields(targetActivity, source, targetActivity.getClass());
	}

	public static void inject(Object targetActivity, View source,
			int superActivityLevel) {
		Class<?> clazz = targetActivity.getClass();
		injectFields(targetActivity, source, clazz);
		// getDeclaredFields sees only one class's own fields, so inherited ones need this walk; a
		// level of 3 covers the class and two superclasses, while 0 or 1 covers the class alone.
		clazz = clazz.getSuperclass();
		int i = 0;
		while (i++ < superActivityLevel - 1) {
			injectFields(targetActivity, source, clazz);
			clazz = clazz.getSuperclass();
		}
	}

	private static void injectFields(Object targetActivity, View source,
			Class<?> clazz) {

		String packageName;
		Resources resources;
		Context context = source.getContext();
		packageName = context.getPackageName();
		resources = context.getResources();
		for (Field field : clazz.getDeclaredFields()) {
			PayKey pay = field.getAnnotation(PayKey.class);
			// The sdk's @Tag(name, value) is read the same way (com.jaldanix.sdk.util.ViewInjector).
			Tag tag = field.getAnnotation(Tag.class);
			if (pay != null || tag != null) {
				String key = pay != null ? pay.key() : tag.name();
				try {
					String type = pay != null ? pay.value() : tag.value();
					field.setAccessible(true);
					field.set(targetActivity, source.findViewById(resources
							.getIdentifier(key, type, packageName)));
				} catch (Exception e) {
					// Any failure, such as a field of the wrong type, is rethrown naming the key.
					throw new RuntimeException(key + " map error!");
				}
			}
		}
	}

	public static void inject(Object targetActivity, Activity source) {

		Context context = source;

		Class<?> clazz = targetActivity.getClass();

		// The target class must carry @PayKey, whose key and value name the layout to inflate.
		PayKey pay = clazz.getAnnotation(PayKey.class);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(source.getResources().getIdentifier(
				pay.key(), pay.value(), source.getPackageName()), null);

		source.setContentView(view);

		inject(targetActivity, view);
	}

	public static View inflate(Object targetActivity, Context context) {
		return inflate(targetActivity, context, null, false);
	}

	public static View inflate(Object targetActivity, Context context,
			ViewGroup root, boolean attachToRoot) {

		Class<?> clazz = targetActivity.getClass();

		PayKey pay = clazz.getAnnotation(PayKey.class);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(context.getResources().getIdentifier(
				pay.key(), pay.value(), context.getPackageName()), root,
				attachToRoot);

		// With attachToRoot true and a root given, inflate returns the root, so fields are
		// searched from it.
		inject(targetActivity, view);
		return view;
	}

}
