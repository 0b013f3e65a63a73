// Stand-in for Cronet's host resolver hook (org.chromium.net), which no registry serves.
package org.chromium.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface i {
    List<InetAddress> a(String hostname) throws UnknownHostException;
}
