package com.galtenor.kxqp.util;

import java.lang.reflect.Method;

/** Class loading and method calls by name; failures give null. */
public class ReflectUtil {
    /** The loader classes are looked up in (the app's, or one that also sees loaded jars). */
    public static ClassLoader classLoader;

    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, classLoader != null ? classLoader : ReflectUtil.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?>[] types, Object[] args, String name, Class<?> cls) {
        try {
            Method method = cls.getMethod(name, types);
            return method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Calls the static one-argument method {@code name} of {@code cls}. */
    public static Object invokeStatic(Class<?> type, Object arg, String name, Class<?> cls) {
        return invokeStaticMethod(new Class<?>[]{type}, new Object[]{arg}, name, cls);
    }

    public static Object invoke(Class<?>[] types, Object[] args, String name, Object target) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
