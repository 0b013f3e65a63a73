package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the actual type argument a class gives to a generic supertype, e.g. for
 * {@code class C implements Callback.CommonCallback<List<Item>>} the argument 0 of CommonCallback
 * is {@code List<Item>}. Type variables bound further down the hierarchy are resolved; an
 * argument left unbound comes back as Object.
 */
@Export
public final class TypeUtils {

    private TypeUtils() {
    }

    public static Type getTypeArgument(Class<?> clazz, Class<?> genericSuper, int index) {
        Type found = find(clazz, genericSuper, index, new HashMap<TypeVariable<?>, Type>());
        return found == null ? Object.class : found;
    }

    private static Type find(Type type, Class<?> target, int index, Map<TypeVariable<?>, Type> bindings) {
        Class<?> raw = rawType(type);
        if (raw == null) {
            return null;
        }
        Map<TypeVariable<?>, Type> local = new HashMap<TypeVariable<?>, Type>(bindings);
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            for (int i = 0; i < vars.length && i < args.length; i++) {
                local.put(vars[i], resolve(args[i], bindings));
            }
        }
        if (raw == target) {
            TypeVariable<?>[] vars = raw.getTypeParameters();
            if (index < 0 || index >= vars.length) {
                return null;
            }
            Type bound = local.get(vars[index]);
            return bound instanceof TypeVariable ? null : bound;
        }
        for (Type itf : raw.getGenericInterfaces()) {
            Type r = find(itf, target, index, local);
            if (r != null) {
                return r;
            }
        }
        Type sup = raw.getGenericSuperclass();
        return sup == null ? null : find(sup, target, index, local);
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable && bindings.containsKey(type)) {
            return bindings.get(type);
        }
        return type;
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        return null;
    }
}
