// Stand-in for the Soter fingerprint SDK's process callback.
package com.tencent.soter.wrapper.wrap_callback;

public interface SoterProcessCallback<T> {
    void onResult(T result);
}
