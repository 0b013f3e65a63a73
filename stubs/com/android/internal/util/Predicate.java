// Stand-in for Android's hidden com.android.internal.util.Predicate, absent from the android-all jar (callers only name Predicate.class).
package com.android.internal.util;

public interface Predicate<T> {
}
