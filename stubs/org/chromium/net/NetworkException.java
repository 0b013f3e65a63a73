// Stand-in for Cronet's NetworkException (org.chromium.net), which no registry serves.
package org.chromium.net;

import java.io.IOException;

public abstract class NetworkException extends IOException {
    protected NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public abstract int getErrorCode();

    public abstract int getCronetInternalErrorCode();
}
