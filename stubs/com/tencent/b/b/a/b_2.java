// Stand-in for the fingerprint (Soter) SDK's result callback.
package com.tencent.b.b.a;

public interface b_2<T> {
    void a(T result);
}
