package com.jalnelix.android.lib.protocol.upload;

/**
 * A way to tell whether two objects are the same. identity() says so only for the same
 * instance. wrap() gives a key whose equals and hashCode follow this equivalence.
 */
abstract class Equivalence<T> {

    private static final Equivalence<Object> IDENTITY = new Equivalence<Object>() {
        @Override
        protected boolean doEquivalent(Object a, Object b) {
            return a == b;
        }

        @Override
        protected int doHash(Object o) {
            return System.identityHashCode(o);
        }
    };

    static Equivalence<Object> identity() {
        return IDENTITY;
    }

    protected abstract boolean doEquivalent(T a, T b);

    protected abstract int doHash(T t);

    final boolean equivalent(T a, T b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return doEquivalent(a, b);
    }

    final int hash(T t) {
        return t == null ? 0 : doHash(t);
    }

    final <S extends T> Wrapper<S> wrap(S reference) {
        return new Wrapper<S>(this, reference);
    }

    static final class Wrapper<T> {
        private final Equivalence<? super T> equivalence;
        private final T reference;

        private Wrapper(Equivalence<? super T> equivalence, T reference) {
            this.equivalence = equivalence;
            this.reference = reference;
        }

        T get() {
            return reference;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Wrapper)) {
                return false;
            }
            Wrapper<?> that = (Wrapper<?>) obj;
            if (!equivalence.equals(that.equivalence)) {
                return false;
            }
            return ((Equivalence<Object>) equivalence).equivalent(reference, that.reference);
        }

        @SuppressWarnings("unchecked")
        @Override
        public int hashCode() {
            return ((Equivalence<Object>) equivalence).hash(reference);
        }

        @Override
        public String toString() {
            return "Wrapper(" + reference + ")";
        }
    }
}
