package com.jalnelix.android.lib.client.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes a ready HttpClient. PROVIDER finds a factory by its class name, so a client whose
 * library is missing fails at that point and the caller can pick another.
 */
public interface HttpClientFactory {

    Provider PROVIDER = new Provider();

    HttpClient getHttpClient();

    /**
     * Creates factories by class name through their (Map envConfig) constructor, else their
     * no-argument one. Factories made without an env config are kept and reused.
     */
    final class Provider {
        private final Map<String, HttpClientFactory> factories = new HashMap<>();

        Provider() {
        }

        public HttpClientFactory getHttpClientFactory(String className, Map<String, Object> envConfig) {
            if (className == null) {
                throw new IllegalArgumentException("className == null");
            }
            if (envConfig == null) {
                synchronized (factories) {
                    HttpClientFactory cached = factories.get(className);
                    if (cached != null) {
                        return cached;
                    }
                    HttpClientFactory created = create(className, null);
                    factories.put(className, created);
                    return created;
                }
            }
            return create(className, envConfig);
        }

        private static HttpClientFactory create(String className, Map<String, Object> envConfig) {
            try {
                Class<?> clazz = Class.forName(className);
                if (!HttpClientFactory.class.isAssignableFrom(clazz)) {
                    throw new IllegalArgumentException(className + " is not a HttpClientFactory");
                }
                Constructor<?> constructor;
                try {
                    constructor = clazz.getConstructor(Map.class);
                    return (HttpClientFactory) constructor.newInstance(envConfig);
                } catch (NoSuchMethodException e) {
                    constructor = clazz.getConstructor();
                    return (HttpClientFactory) constructor.newInstance();
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException("can't create " + className, cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + className, e);
            }
        }
    }
}
