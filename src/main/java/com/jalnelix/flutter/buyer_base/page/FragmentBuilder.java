package com.jalnelix.flutter.buyer_base.page;

import android.os.Bundle;

import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.hybridrouter.page.HybridFlutterFragment;

/**
 * Builds a Flutter fragment of the given class for a route; extra arguments are kept beside the
 * route's own.
 */
public class FragmentBuilder<T extends FragmentBuilder<T>> {
    private final Class<? extends HybridFlutterFragment> fragmentClass;
    private FlutterRouteOptions routeOptions;
    private Bundle arguments;

    public FragmentBuilder(Class<? extends HybridFlutterFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    @SuppressWarnings("unchecked")
    public T route(FlutterRouteOptions routeOptions) {
        this.routeOptions = routeOptions;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T arguments(Bundle arguments) {
        this.arguments = arguments;
        return (T) this;
    }

    public HybridFlutterFragment build() {
        HybridFlutterFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + fragmentClass.getName(), e);
        }
        Bundle bundle = new Bundle();
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        if (routeOptions != null) {
            bundle.putAll(routeOptions.toBundle());
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
