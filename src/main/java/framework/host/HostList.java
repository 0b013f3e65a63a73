/*
 * Contract for reading, adding and removing the HostAddress entries of a collection.
 */
package framework.host;

import java.util.List;

public interface HostList {
    public List<HostAddress> getHosts();
    public void addHost(HostAddress host);
    public void removeHost(HostAddress host);
}
