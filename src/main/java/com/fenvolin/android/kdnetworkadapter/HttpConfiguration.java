package com.fenvolin.android.kdnetworkadapter;

import android.content.Context;

import com.fenvolin.android.kdnetworkadapter.impl.DefaultNetworkHelper;
import com.fenvolin.android.kdnetworkadapter.impl.DefaultParamsProvider;
import com.qualator.framework.annotation.Export;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Settings of {@link HttpManager}: the engines' factories, the common params and headers, and
 * the tracer. Factories not set are looked up with {@link ServiceLoader} (a
 * META-INF/services entry naming the implementation); without an upload factory uploads fail with
 * an error.
 */
@Export
public class HttpConfiguration {

    /** Headers added to every request. */
    @Export
    public interface HeaderProvider {
        Map<String, String> getHeaders();
    }

    private final Context context;
    private final IHttpFactory httpFactory;
    private final IUploadFactory uploadFactory;
    private final INetworkHelper networkHelper;
    private final IParamsProvider paramsProvider;
    private final HeaderProvider headerProvider;
    private final ITracer tracer;
    private final Map<String, String> params;

    private HttpConfiguration(HttpConfigurationBuilder builder) {
        this.context = builder.context;
        this.httpFactory = builder.httpFactory != null ? builder.httpFactory : load(IHttpFactory.class);
        IUploadFactory upload = builder.uploadFactory != null ? builder.uploadFactory : load(IUploadFactory.class);
        this.uploadFactory = upload != null ? upload : new IUploadFactory() {
            @Override
            public IUploadService createUploadService() {
                return null;
            }
        };
        this.networkHelper = builder.networkHelper != null ? builder.networkHelper : new DefaultNetworkHelper();
        this.paramsProvider = builder.paramsProvider != null ? builder.paramsProvider : new DefaultParamsProvider();
        this.headerProvider = builder.headerProvider;
        this.tracer = builder.tracer;
        this.params = Collections.unmodifiableMap(new HashMap<String, String>(builder.params));
    }

    private static <S> S load(Class<S> type) {
        try {
            Iterator<S> it = ServiceLoader.load(type, type.getClassLoader()).iterator();
            return it.hasNext() ? it.next() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    public IHttpFactory getHttpFactory() {
        return httpFactory;
    }

    /** Never null; its service may be. */
    public IUploadFactory getUploadFactory() {
        return uploadFactory;
    }

    public INetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    public IParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    public ITracer getTracer() {
        return tracer;
    }

    /** The fixed params added with {@link HttpConfigurationBuilder#addParam}. */
    public Map<String, String> getParams() {
        return params;
    }

    @Export
    public static final class HttpConfigurationBuilder {
        private Context context;
        private IHttpFactory httpFactory;
        private IUploadFactory uploadFactory;
        private INetworkHelper networkHelper;
        private IParamsProvider paramsProvider;
        private HeaderProvider headerProvider;
        private ITracer tracer;
        private final Map<String, String> params = new HashMap<String, String>();

        public HttpConfigurationBuilder context(Context context) {
            this.context = context == null ? null
                    : context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return this;
        }

        public HttpConfigurationBuilder httpFactory(IHttpFactory factory) {
            this.httpFactory = factory;
            return this;
        }

        public HttpConfigurationBuilder uploadFactory(IUploadFactory factory) {
            this.uploadFactory = factory;
            return this;
        }

        public HttpConfigurationBuilder networkHelper(INetworkHelper helper) {
            this.networkHelper = helper;
            return this;
        }

        public HttpConfigurationBuilder paramsProvider(IParamsProvider provider) {
            this.paramsProvider = provider;
            return this;
        }

        public HttpConfigurationBuilder headerProvider(HeaderProvider provider) {
            this.headerProvider = provider;
            return this;
        }

        public HttpConfigurationBuilder tracer(ITracer tracer) {
            this.tracer = tracer;
            return this;
        }

        /** A param sent with every request, e.g. ("kid", "1.1.0"). */
        public HttpConfigurationBuilder addParam(String key, String value) {
            if (key != null) {
                params.put(key, value);
            }
            return this;
        }

        public HttpConfiguration build() {
            return new HttpConfiguration(this);
        }
    }
}
