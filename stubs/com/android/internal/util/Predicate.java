// Stand-in for the platform's hidden com.android.internal.util.Predicate, gone from current SDKs; the app only names the class.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
