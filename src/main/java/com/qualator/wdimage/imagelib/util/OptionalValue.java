/*
 * Wraps a result that may be absent: of(null) and empty() both return the one shared EMPTY
 * instance, get returns null rather than throwing when nothing is present, and orElse substitutes
 * the fallback.
 */
package com.qualator.wdimage.imagelib.util;

// optional，某种操作成功时返回一个结果，失败时返回一个空
public final class OptionalValue<T> {

    private static final OptionalValue<?> EMPTY = new OptionalValue();

    private final T value;

    private OptionalValue() {
        value = null;
    }

    private OptionalValue(T value) {
        if (value == null) {
            this.value = null;
        } else {
            this.value = value;
        }
    }

    public static <T> OptionalValue<T> empty() {
        return (OptionalValue<T>) EMPTY;
    }

    public static <T> OptionalValue<T> of(T value) {
        return value == null ? empty() : new OptionalValue<T>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

}
