package com.jalnelix.android.lib.adaptee;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Generic types built at run time for parsing.
 */
public final class Types {

    private Types() {
    }

    /** The type ArrayList of the element type. */
    public static Type arrayList(final Type elementType) {
        return new ParameterizedType() {
            private final Type[] arguments = {elementType};

            @Override
            public Type[] getActualTypeArguments() {
                return arguments.clone();
            }

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public boolean equals(Object obj) {
                return obj instanceof ParameterizedType
                        && ArrayList.class.equals(((ParameterizedType) obj).getRawType())
                        && ((ParameterizedType) obj).getOwnerType() == null
                        && Arrays.equals(arguments, ((ParameterizedType) obj).getActualTypeArguments());
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(arguments) ^ ArrayList.class.hashCode();
            }

            @Override
            public String toString() {
                return "java.util.ArrayList<" + elementType.getTypeName() + ">";
            }
        };
    }
}
