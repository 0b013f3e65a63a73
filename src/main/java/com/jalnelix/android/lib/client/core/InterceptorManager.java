package com.jalnelix.android.lib.client.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * URL rewriters and header interceptors an HttpClient runs, either for every request (global) or
 * only for requests whose URL path equals a given path.
 */
public class InterceptorManager {

    private final List<UrlConverter> globalUrlRewriters = new CopyOnWriteArrayList<>();
    private final List<RequestHeaderInterceptor> globalRequestHeaderInterceptors = new CopyOnWriteArrayList<>();
    private final List<ResponseHeaderInterceptor> globalResponseHeaderInterceptors = new CopyOnWriteArrayList<>();
    private final Map<String, List<UrlConverter>> urlRewriters = new HashMap<>();
    private final Map<String, List<RequestHeaderInterceptor>> requestHeaderInterceptors = new HashMap<>();
    private final Map<String, List<ResponseHeaderInterceptor>> responseHeaderInterceptors = new HashMap<>();

    private static <T> void add(Map<String, List<T>> map, String path, T item) {
        if (path == null || item == null) {
            return;
        }
        synchronized (map) {
            List<T> list = map.get(path);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                map.put(path, list);
            }
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    private static <T> void remove(Map<String, List<T>> map, String path, T item) {
        if (path == null) {
            return;
        }
        synchronized (map) {
            List<T> list = map.get(path);
            if (list != null) {
                list.remove(item);
                if (list.isEmpty()) {
                    map.remove(path);
                }
            }
        }
    }

    private static <T> List<T> get(Map<String, List<T>> map, String path) {
        if (path == null) {
            return Collections.emptyList();
        }
        synchronized (map) {
            List<T> list = map.get(path);
            return list == null ? Collections.<T>emptyList() : new ArrayList<>(list);
        }
    }

    private static <T> void addGlobal(List<T> list, T item) {
        if (item == null) {
            return;
        }
        synchronized (list) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    public void addUrlRewriter(String path, UrlConverter rewriter) {
        add(urlRewriters, path, rewriter);
    }

    public void removeUrlRewriter(String path, UrlConverter rewriter) {
        remove(urlRewriters, path, rewriter);
    }

    public boolean hasUrlRewriters(String path) {
        return !get(urlRewriters, path).isEmpty();
    }

    public List<UrlConverter> getAllUrlRewriters(String path) {
        return get(urlRewriters, path);
    }

    public void addGlobalUrlRewriter(UrlConverter rewriter) {
        addGlobal(globalUrlRewriters, rewriter);
    }

    public void removeGlobalUrlRewriter(UrlConverter rewriter) {
        globalUrlRewriters.remove(rewriter);
    }

    public boolean hasGlobalUrlRewriters() {
        return !globalUrlRewriters.isEmpty();
    }

    public List<UrlConverter> getAllGlobalUrlRewriters() {
        return new ArrayList<>(globalUrlRewriters);
    }

    public void addRequestHeaderInterceptor(String path, RequestHeaderInterceptor interceptor) {
        add(requestHeaderInterceptors, path, interceptor);
    }

    public void removeRequestHeaderInterceptor(String path, RequestHeaderInterceptor interceptor) {
        remove(requestHeaderInterceptors, path, interceptor);
    }

    public boolean hasRequestHeaderInterceptors(String path) {
        return !get(requestHeaderInterceptors, path).isEmpty();
    }

    public List<RequestHeaderInterceptor> getAllRequestHeaderInterceptors(String path) {
        return get(requestHeaderInterceptors, path);
    }

    public void addGlobalRequestHeaderInterceptor(RequestHeaderInterceptor interceptor) {
        addGlobal(globalRequestHeaderInterceptors, interceptor);
    }

    public void removeGlobalRequestHeaderInterceptor(RequestHeaderInterceptor interceptor) {
        globalRequestHeaderInterceptors.remove(interceptor);
    }

    public boolean hasGlobalRequestHeaderInterceptors() {
        return !globalRequestHeaderInterceptors.isEmpty();
    }

    public List<RequestHeaderInterceptor> getAllGlobalRequestHeaderInterceptors() {
        return new ArrayList<>(globalRequestHeaderInterceptors);
    }

    public void addResponseHeaderInterceptor(String path, ResponseHeaderInterceptor interceptor) {
        add(responseHeaderInterceptors, path, interceptor);
    }

    public void removeResponseHeaderInterceptor(String path, ResponseHeaderInterceptor interceptor) {
        remove(responseHeaderInterceptors, path, interceptor);
    }

    public boolean hasResponseHeaderInterceptors(String path) {
        return !get(responseHeaderInterceptors, path).isEmpty();
    }

    public List<ResponseHeaderInterceptor> getAllResponseHeaderInterceptors(String path) {
        return get(responseHeaderInterceptors, path);
    }

    public void addGlobalResponseHeaderInterceptor(ResponseHeaderInterceptor interceptor) {
        addGlobal(globalResponseHeaderInterceptors, interceptor);
    }

    public void removeGlobalResponseHeaderInterceptor(ResponseHeaderInterceptor interceptor) {
        globalResponseHeaderInterceptors.remove(interceptor);
    }

    public boolean hasGlobalResponseHeaderInterceptors() {
        return !globalResponseHeaderInterceptors.isEmpty();
    }

    public List<ResponseHeaderInterceptor> getAllGlobalResponseHeaderInterceptors() {
        return new ArrayList<>(globalResponseHeaderInterceptors);
    }
}
