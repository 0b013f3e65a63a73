/*
 * Orders a host list for connection attempts by ascending weight and adjusts weights to promote or
 * demote hosts. It keeps the caller's list itself, so getHosts sorts that shared list in place.
 */
package framework.host;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeightedServerSelector implements HostList {

    private List<HostAddress> servers;

    public WeightedServerSelector(List<HostAddress> servers) {
        this.servers = servers;
    }

    @Override
    public void addHost(HostAddress host) {
        // Does not insert the host; it sets weight to -1 so the next getHosts puts it ahead of
        // non-negative weights.
        host.connectCount = 2;
        host.weight = -1;
    }

    @Override
    public void removeHost(HostAddress host) {
        // Demotes the host one weight step per call up to 10, without removing it.
        if (host.weight < 10) {
            host.weight++;
        }
    }

    @Override
    public List<HostAddress> getHosts() {
        if (servers != null && servers.size() > 1) {
            //链接策略
            Collections.sort(servers, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareByWeight((HostAddress) arg0, (HostAddress) arg1);
                }

                public int compareByWeight(HostAddress first, HostAddress second) {
                    if (first.weight > second.weight) {
                        return 1;
                    } else if (first.weight < second.weight) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return servers;
    }
}
