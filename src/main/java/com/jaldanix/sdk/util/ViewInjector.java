package com.jaldanix.sdk.util;

import android.view.View;

import com.jaldanix.sdk.annotation.Marked;

/**
 * Sets every @Tag field (com.jaldanix.sdk.annotation.Tag) to
 * root.findViewById(getIdentifier(name, value)). The lookup and the walk up the class chain are
 * those of com.jaldanix.pay.util.ViewInjector, which reads @Tag as well as @PayKey.
 */
public class ViewInjector {

    /**
     * Only the fields declared on the runtime class of target.
     */
    public static void injectViews(Object target, View root) {
        com.jaldanix.pay.util.ViewInjector.inject(target, root);
    }

    /**
     * depth classes, counting the runtime class: 2 is the class and its parent.
     */
    public static void injectViewsToDepth(Object target, View root, int depth) {
        com.jaldanix.pay.util.ViewInjector.inject(target, root, depth);
    }

    /**
     * The runtime class and its superclasses up to and including the first class marked @Marked.
     */
    public static void injectViewsToBase(Object target, View root) {
        int depth = 1;
        Class<?> clazz = target.getClass();
        while (!clazz.isAnnotationPresent(Marked.class)) {
            clazz = clazz.getSuperclass();
            depth++;
        }
        com.jaldanix.pay.util.ViewInjector.inject(target, root, depth);
    }
}
