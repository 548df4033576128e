/*
 * Forwards each call made on a reflective proxy to the wrapped target, logging the method name
 * except for methods declared by Object, such as toString.
 */
package com.lorsadex.mobile.http;

import com.lorsadex.mobile.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Interceptor: every call on the IHttpProcessor proxy passes here and goes on to the real
 * processor.
 */
public class DynamicProxy implements InvocationHandler {
    private final Object target;

    public DynamicProxy(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() != Object.class) {
            LogUtil.i("http " + method.getName());
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping lets callers see the target's own exception instead of
            // InvocationTargetException; the wrapper is rethrown only when it has no cause.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
