/*
 * Turns calls on service interfaces into Thor requests through dynamic proxies. createProxy builds
 * one java.lang.reflect.Proxy per interface and caches it. Its handler looks up the method's
 * ThorApi through VapApiBridge. It then takes the synchronous path for ThorResult return types, or
 * the asynchronous path for Cancellable, void or Void, checking the declared exceptions on each
 * call. Arguments reach the request either as one object passed through unchanged or as a
 * name-to-value map that buildParamMap assembles from ThorParameter annotations, and isObjectType
 * decides which of the two a lone argument gets.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ThorApiProxy {
    /**
     * Keyed by interface alone, so the ClassLoader given to createProxy only matters the first
     * time an interface is requested. Later calls return the cached proxy whatever loader they
     * pass.
     */
    private static Map<Class<?>, Object> proxyCache = new ConcurrentHashMap<>();

    /**
     * Returns false for the eight primitive types, their eight wrapper classes and String, and
     * true for anything else, which the handler sends as-is as the request body. The handler
     * passes args[0].getClass(), and a primitive argument arrives boxed, so an int 5 shows up as
     * Integer.class and returns false through the wrapper checks. A List or a custom request class
     * returns true.
     */
    static boolean isObjectType(Class<?> returnType) {
        // 基本类型 short, byte, int, long, float, double, char, boolean 8 种类型
        if (Boolean.TYPE == returnType) {
            return false;
        }
        if (Byte.TYPE == returnType) {
            return false;
        }
        if (Character.TYPE == returnType) {
            return false;
        }
        if (Double.TYPE == returnType) {
            return false;
        }
        if (Float.TYPE == returnType) {
            return false;
        }
        if (Integer.TYPE == returnType) {
            return false;
        }
        if (Long.TYPE == returnType) {
            return false;
        }
        if (Short.TYPE == returnType) {
            return false;
        }
        // 装箱类型
        if (Boolean.class == returnType) {
            return false;
        }
        if (Byte.class == returnType) {
            return false;
        }
        if (Character.class == returnType) {
            return false;
        }
        if (Double.class == returnType) {
            return false;
        }
        if (Float.class == returnType) {
            return false;
        }
        if (Integer.class == returnType) {
            return false;
        }
        if (Long.class == returnType) {
            return false;
        }
        if (Short.class == returnType) {
            return false;
        }
        // String
        if (String.class == returnType) {
            return false;
        }
        return true;
    }

    static Map<String, Object> buildParamMap(Method method, Object[] args, ThorApi thorApi) throws ThorException {
        Annotation[][] annotations = method.getParameterAnnotations();
        int numParameters = annotations.length;
        Map<String, Object> params = null;
        // Parse ThorParameter.
        if (annotations != null && numParameters > 0) {
            params = new HashMap<>();
            for (int i = 0; i < numParameters; i++) {
                Annotation[] parramAnnotations = annotations[i];
                if (parramAnnotations != null && parramAnnotations.length > 0) {
                    boolean hasThorParameter = false;
                    for (Annotation annotation : parramAnnotations) {
                        if (annotation instanceof ThorParameter) {
                            params.put(((ThorParameter) annotation).value(), args[i]);
                            hasThorParameter = true;
                            break;
                        }
                    }
                    // 未声明ThorParameter注解的参数会被忽略
                    if (!hasThorParameter) {
                        if (ThorManager.getInstance().getAdapteeManager().isDebug()) {
                            ThorManager.getInstance().getAdapteeManager().log("find a paramter not annotated with ThorParameter");
                        }
                    }
                } else {
                    if (ThorManager.getInstance().getAdapteeManager().isDebug()) {
                        ThorManager.getInstance().getAdapteeManager().log("find a paramter not annotated with ThorParameter");
                    }
                }
            }
            // A method with no annotated parameter returns null rather than an empty map, and
            // every caller treats null as an unsupported signature.
            if (params.size() <= 0) {
                params = null;
            }
        } else {
            // 如果参数部分没有包含有效的ThorParameter, 则忽略整个类型的请求参数
            if (ThorManager.getInstance().getAdapteeManager().isDebug()) {
                ThorManager.getInstance().getAdapteeManager().log("find paramters not annotated with ThorParameter");
            }
        }
        return params;
    }

    /**
     * The declared type of an async method's last parameter (for example ThorCallback<Item>), so
     * a raw callback still gets its result converted; null when the method has no parameters.
     */
    static Type callbackType(Method method) {
        // When the last parameter is not a callback, as in (Req, int), the int type is returned
        // all the same. Every async path in the handler passes this value on.
        Type[] types = method.getGenericParameterTypes();
        return types.length > 0 ? types[types.length - 1] : null;
    }

    /**
     * Returns the cached proxy or builds a new one. All checks on declared exceptions and argument
     * shapes run inside invoke on each call, so a badly declared method fails only when it is
     * first called, not here. The IllegalArgumentExceptions thrown by invoke are unchecked, so the
     * proxy hands them to the caller unchanged.
     */
    static final <T> T createProxy(ClassLoader loader, final Class<T> service) {
        Object proxy = proxyCache.get(service);
        if (proxy == null) {
            // Proxy.newProxyInstance needs service to be an interface visible from loader; a class
            // makes it throw IllegalArgumentException.
            proxy = Proxy.newProxyInstance(loader, new Class[]{service}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                    // 如果一个方法没有声明注解@ThorApi并不会被认为是API方法。
                    // A vap service method (@Api) runs as the ThorApi of its scope, name and version.
                    final ThorApi thorApi = VapApiBridge.thorApiOf(method);
                    if (thorApi != null) {
                        VapApiBridge.bridgeCallback(thorApi, args);
                        Class<?> returnType = method.getReturnType();
                        if (returnType != null) {
                            // 同步请求
                            if (ThorResult.class.isAssignableFrom(returnType)) {
                                // 同步请求必须声明抛出异常
                                Class<?>[] exceptionTypes = method.getExceptionTypes();
                                // isAssignableFrom also lets a subclass of ThorException pass as
                                // the single declared exception.
                                if (exceptionTypes == null || exceptionTypes.length == 0) {
                                    throw new IllegalArgumentException("you must decalare throws ThorException on method");
                                }
                                // 同步请求只能声明一个异常
                                if (exceptionTypes.length != 1) {
                                    throw new IllegalArgumentException("you must decalare only one Exception named ThorException on method");
                                }
                                // 同步请求必须声明抛出异常为ThorException
                                if (!ThorException.class.isAssignableFrom(exceptionTypes[0])) {
                                    throw new IllegalArgumentException("you must decalare throws ThorException on method");
                                }
                                // 如果同步请求方法没有参数
                                if (args == null || args.length == 0) {
                                    // execute receives the generic return type, for example
                                    // ThorResult<User>, rather than the raw class.
                                    return ThorManager.getInstance().execute(method.getGenericReturnType(), thorApi, null);
                                }
                                // 如果同步请求只有一个参数
                                if (args.length == 1) {
                                    // 如果参数为基本类型或者String等object类型
                                    if (args[0] != null && !isObjectType(args[0].getClass())) {
                                        // 1个基本类型参数的同步方法必须声明请求参数ThorParameter
                                        Map<String, Object> params = buildParamMap(method, args, thorApi);
                                        // A lone boxed primitive or String can only be sent under
                                        // a key, so the map is required. For example, long id = 42
                                        // annotated @ThorParameter("id") becomes {id=42}, and the
                                        // same argument without the annotation throws. A null lone
                                        // argument skips this branch and goes out as null params.
                                        if (params != null) {
                                            return ThorManager.getInstance().execute(method.getGenericReturnType(), thorApi, params);
                                        } else {
                                            throw new IllegalArgumentException("not support for 1 primary type param with sync method without ThorParameter Annotation");
                                        }
                                    } else {
                                        // object 类型的请求参数
                                        return ThorManager.getInstance().execute(method.getGenericReturnType(), thorApi, args[0]);
                                    }
                                } else {
                                    // 同步请求有多于一个的参数, 必须声明ThorParameter
                                    Map<String, Object> params = buildParamMap(method, args, thorApi);
                                    // With two or more arguments, only the annotated ones reach
                                    // the map. The call throws only when none is annotated.
                                    if (params != null) {
                                        return ThorManager.getInstance().execute(method.getGenericReturnType(), thorApi, params);
                                    } else {
                                        throw new IllegalArgumentException("not support for more than 1 param with sync method without ThorParameter Annotation");
                                    }
                                }

                            } else if (Cancellable.class.isAssignableFrom(returnType) || void.class.isAssignableFrom(returnType) || Void.class.isAssignableFrom(returnType)) {
                                // 异步请求不能声明抛出异常
                                Class<?>[] exceptionTypes = method.getExceptionTypes();
                                // Each executeAsync call below passes callbackType(method). For a
                                // void method the proxy discards the returned Cancellable.
                                if (exceptionTypes != null && exceptionTypes.length > 0) {
                                    throw new IllegalArgumentException("you should not decalare throws ThorException on method");
                                }
                                // 如果异步请求方法没有参数
                                if (args == null || args.length == 0) {
                                    return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, null, null);
                                }
                                // 如有有且只有1一个参数
                                if (args.length == 1) {
                                    // A lone argument is tested as a callback first, so a
                                    // ThorCallback is never sent as a body. A null lone argument
                                    // fails both this test and the non-null check, so it is sent
                                    // as null params.
                                    if (args[0] instanceof ThorCallback) { // 回调
                                        return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, null, (ThorCallback<?>) args[0]);
                                    } else if (args[0] != null && !isObjectType(args[0].getClass())) { // 基本类型参数
                                        // Example: int page = 3 annotated @ThorParameter("page")
                                        // becomes {page=3}.
                                        Map<String, Object> params = buildParamMap(method, args, thorApi);
                                        if (params != null) { // 带请求参数注解的基本类型参数
                                            return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, params, null);
                                        } else { // 不带请求参数注解的基本类型参数，不支持
                                            throw new IllegalArgumentException("not support for 1 primary type param with async method without ThorParameter Annotation");
                                        }
                                    } else { // 使用object类型参数
                                        return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, args[0], null);
                                    }
                                } else if (args.length == 2) {
                                    // 如果最后一个参数为回调
                                    if (args[args.length - 1] instanceof ThorCallback) {
                                        // 使用object类型参数
                                        if (args[0] == null || isObjectType(args[0].getClass())) {
                                            // Two arguments ending in a callback: a null or object
                                            // first argument goes out as-is. A primitive or String
                                            // first argument needs its ThorParameter, and
                                            // buildParamMap skips the unannotated callback.
                                            return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, args[0], (ThorCallback<?>) args[args.length - 1]);
                                        } else {
                                            // 基本类型参数必须声明ThorParameter注解
                                            Map<String, Object> params = buildParamMap(method, args, thorApi);
                                            if (params != null) {
                                                return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, params, (ThorCallback<?>) args[args.length - 1]);
                                            } else {
                                                throw new IllegalArgumentException("not support for 1 primary type param with async method without ThorParameter Annotation");
                                            }
                                        }
                                    } else { // 有2个参数，但不包括回调
                                        // Two arguments with no callback last: annotated arguments
                                        // such as (@ThorParameter("a") String a,
                                        // @ThorParameter("b") int b) form the map.
                                        Map<String, Object> params = buildParamMap(method, args, thorApi);
                                        if (params != null) { // 能够成功组建一个Map则认为有效, 否则认为不支持
                                            return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, params, null);
                                        } else {
                                            // With no annotations, the only accepted shape is
                                            // (body, null). The null second argument is dropped
                                            // and args[0] is sent as object params with no
                                            // callback.
                                            if (args[args.length - 1] == null) {
                                                return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, args[0], null); // 最后传null, 可能使用了空回调, 这时候忽略第二个参数
                                            } else {
                                                throw new IllegalArgumentException("not support for 2 params with async method without ThorParameter Annotation");
                                            }
                                        }
                                    }
                                } else {
                                    // 有大于2个参数
                                    // 如果最后一个参数为回调
                                    if (args[args.length - 1] instanceof ThorCallback) {
                                        // 忽略最后一个回调，组成请求参数
                                        Map<String, Object> params = buildParamMap(method, args, thorApi);
                                        // The trailing callback stays out of the map unless it
                                        // also carries ThorParameter.
                                        if (params != null) { // 能够成功组建一个Map则认为有效, 否则认为不支持
                                            return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, params, (ThorCallback<?>) args[args.length - 1]);
                                        } else {
                                            // 不能组建Map则认为不支持
                                            throw new IllegalArgumentException("not support for more than 2 params with async method without ThorParameter Annotation");
                                        }
                                    } else {
                                        // 最后一个参数不是回调, 就是多个参数
                                        Map<String, Object> params = buildParamMap(method, args, thorApi);
                                        if (params != null) { // 能够成功组建一个Map则认为有效, 否则认为不支持
                                            return ThorManager.getInstance().executeAsync(callbackType(method), thorApi, params, null);
                                        } else {
                                            // 不能组建Map则认为不支持
                                            throw new IllegalArgumentException("not support for more than 2 params with async method without ThorParameter Annotation");
                                        }
                                    }
                                }
                            } else {
                                // Any other return type, such as String or a custom class, is
                                // rejected on every call.
                                throw new IllegalArgumentException("not support for return type " + returnType + " only support ThorResult, void and Cancellable");
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("you must decalare annotation ThorApi on method");
                    }
                    return null;
                }
            });
            // 按接口类型缓存代理对象
            proxyCache.put(service, proxy);
        }
        // The cast holds because the proxy implements only service.
        return (T) proxy;
    }
}
