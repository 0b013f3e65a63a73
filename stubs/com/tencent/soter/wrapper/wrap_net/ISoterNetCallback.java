// Stand-in for the Soter fingerprint SDK's network callback; the device part of fingerprint pay is not rebuilt here.
package com.tencent.soter.wrapper.wrap_net;

public interface ISoterNetCallback<T> {
    void onNetEnd(T result);
}
